/*
 * Static string helpers: blank checks, a test for primitive type names, truncation to a width
 * budget where a Chinese character weighs one and other characters weigh a half, emoticon names
 * rendered as inline images through FaceUtils and Html.fromHtml, and relative time labels for
 * "yyyy-MM-dd HH:mm:ss" strings. getSubStringIfCountOut takes its weights from getTextCount,
 * getFaceCs uses getCharSequence to turn names into img tags whose src is a drawable id, and
 * getFormatDate1 uses getDayMillis to find calendar-day boundaries. The class keeps no mutable
 * state.
 */
package cn.com.melnovia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.core.utils.LogUtils;

import java.util.Calendar;

@SuppressWarnings("unused")
public class StringUtils {
    /**
     ** boolean
     */
    public final static String CLASSNAME_BOOLEAN = "boolean";
    /**
     * int
     */
    public final static String CLASSNAME_INT = "int";
    /**
     * long
     */
    public final static String CLASSNAME_LONG = "long";
    /**
     * string
     */
    public final static String CLASSNAME_STRING = "java.lang.String";
    /**
     * byte
     */
    public final static String CLASSNAME_BYTE = "byte";
    /**
     * char
     */
    public final static String CLASSNAME_CHAR = "char";
    /**
     * double
     */
    public final static String CLASSNAME_DOUBLE = "double";
    /**
     * float
     */
    public final static String CLASSNAME_FLOAT = "float";
    /**
     * array
     */
    public final static String CLASSNAME_ARRAY = "java.util.ArrayList";
	
		/**
	     * isNotBlank 判断字符串不为空true为空false
	     *
	     * @param string 字符串
	     * @return boolean true：不为空  false:为null或""
	     */
	    public static boolean isNotBlank(String string) {
	    	// trim() makes whitespace-only input count as blank, so "  " gives false.
	    	return (string != null && !"".equals(string.trim()));
	    }

		
		/**
		 * Stops at the first blank argument. With no arguments at all, flag keeps its starting
		 * true, so isNotBlank() with an empty array returns true.
		 */
		public static boolean isNotBlank(String... mString){
            boolean flag = true;
			for(String str : mString){
				if(!isNotBlank(str)){
					flag = false;
					break;
				}else{
					flag = true;
				}
			}
            return flag;
		}
	
		/**
	     * isEmpty 判断字符串为空true
	     *
	     * @param string 字符串
	     * @return boolean  false：不为空  true:为null或""
	     */
	
		public static boolean isEmpty(String string){
			// Exact negation of the single-argument isNotBlank, so whitespace-only strings are
			// empty here too.
			return string == null || "".equals(string.trim()) ;
		}

		/**
		 * Matches exactly eight names: seven primitive names plus "java.lang.String".
		 * CLASSNAME_ARRAY is not among them, and the match is case-sensitive.
		 */
		public static boolean isBaseDataType(String className){  
			return 
			       (CLASSNAME_BOOLEAN.equals( className ) ||   
			        CLASSNAME_INT.equals( className ) ||   
			        CLASSNAME_LONG.equals( className ) ||   
			        CLASSNAME_STRING.equals( className ) ||   
			        CLASSNAME_BYTE.equals( className ) ||   
			        CLASSNAME_CHAR.equals( className ) ||   
			        CLASSNAME_DOUBLE.equals( className ) ||   
			        CLASSNAME_FLOAT.equals( className ) );   
		}

		 /**
         * getSubStringIfCountOut 根据总数获取文本
         * 
         * @param fullText
         *            全文本 countOutFlag 总数
         * @return 小于该总数的文本(基于中文字节)
         */
        public static String getSubStringIfCountOut(String fullText,
                        int countOutFlag) {
                // The loop takes a slice [start, end) sized to the remaining budget, weighs it,
                // and either appends it and moves on or trims it and stops. Trace "abcdef" with
                // budget 2: "ab" weighs 1, then "c" weighs 0.5, then end = 3 + round(0.5) = 4, so
                // "d" weighs 0.5 and exactly fills the budget. The result is "abcd".
                int start = 0;
                int end = countOutFlag;
                String newCaptchText = "";
                float caculatedCountOut = 0;
                float countOutDelta = countOutFlag - caculatedCountOut;
                while (caculatedCountOut < countOutFlag) {
                        // If fullText is lighter than the budget, end passes its length and
                        // substring throws StringIndexOutOfBoundsException.
                        String subText = fullText.substring(start, end);
                        float thisCountDelta = getTextCount(subText);
                        // The slice overshoots the remaining budget, which can happen once Chinese
                        // characters are involved. Only round(delta) - 1 leading characters of it
                        // are kept, and the loop ends.
                        if (thisCountDelta > countOutDelta) {
                                int newEnd = Math.round(countOutDelta);
                                newCaptchText += subText.substring(0, newEnd - 1);
                                break;
                        } else if (thisCountDelta == countOutDelta) {
                                newCaptchText += subText;
                                // An exact fit makes caculatedCountOut equal countOutFlag, so the
                                // while condition ends the loop without moving start or end.
                                caculatedCountOut += thisCountDelta;
                                countOutDelta = countOutFlag - caculatedCountOut;
                                
                        } else {
                                newCaptchText += subText;
                                caculatedCountOut += thisCountDelta;
                                countOutDelta = countOutFlag - caculatedCountOut;
                                start = end;
                                // The next slice has one character per remaining unit of budget,
                                // which is the most it can hold if every character weighs a full
                                // unit.
                                end = start + Math.round(countOutDelta);
                        }
                }
                return newCaptchText;
        }

    /**
     * getTextCount 取得文本数一个汉字算两个
     *
     * @param text 文本内容
     * @return 文本数的一半 一个汉字的百分之百或两个字母的百分之百
     */

    public static float getTextCount( String text ) {
        // With the UTF-8 default charset, a Chinese character takes three bytes, so each adds two
        // extra bytes. Halving the excess counts them. Example: "ab中" has 5 bytes and 3 chars, so
        // chineseCount = 1, englishCount = 2, and the result is 1 + 2/2 = 2.
        int chineseCount = ( text.getBytes().length - text.length() ) / 2;
        int englishCount = text.length() - chineseCount;
        return chineseCount + (float) englishCount / 2;
    }

    /**
     * 将表情符号转换为图片
     */
    public static CharSequence getFaceCs( String content, final Context context ) {
        return  getFaceCs(content, context, true);

    }


    /**
     * 将表情符号转换为图片
     * @param isChange 是否先将表情名称替换为图片标签
     */
    public static CharSequence getFaceCs( String content, final Context context , boolean isChange) {
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable( String source ) {
                Drawable drawable = null;
                // The img src written by getCharSequence is a drawable resource id, so it is
                // parsed straight back to an int.
                int id =Integer.parseInt( source );
                drawable = context.getResources().getDrawable(id);

                int w,h;
                // Faces whose position in FaceUtils.getFaceResource() is below 56 are drawn at
                // half size, and the rest at 1.5 times size. For example, a 40px drawable becomes
                // 20px or 60px.
                if(FaceUtils.getFaceResource().indexOf(id)<56)
                {
                    w= drawable.getIntrinsicWidth()/2;
                    h= drawable.getIntrinsicHeight()/2;
                }
                else
                {
                    w= (int)(drawable.getIntrinsicWidth()*1.5);
                    h= (int)(drawable.getIntrinsicHeight()*1.5);
                }
                drawable.setBounds(0, 0, w, h);
                return drawable;

            }
        };
        // Pass isChange = false when content already holds img tags, so names are not converted a
        // second time.
        content = isChange ? getCharSequence( content ) : content;
        return Html.fromHtml(content, imgGetter, null);

    }

    /**
     * 将文本中的表情名称（类似[微笑]）替换为图片标签
     *
     * @param charSequence 文本内容
     * @return String 替换后的文本，为空时返回""
     */
    public static String getCharSequence(String charSequence){
        if(StringUtils.isNotBlank(charSequence)){
            int start= -1,end= -1;
            int imgId = -1;
            while(true){
                // start and end move forward independently, so the next bracket pair is searched
                // for after the previous positions.
                start =charSequence.indexOf("[", start+1);
                end =charSequence.indexOf("]", end+1);
                if(start==-1){
                    return charSequence;
                }
                // A "]" that comes before the current "[" cannot close it, so the search for the
                // closing bracket restarts from start.
                if(end<start){
                    end =charSequence.indexOf("]",start);
                }
                if(end==-1){
                    return charSequence;
                }else{
                    try{
                        String method = charSequence.substring(start,end+1);  //[微笑]
                        int index = FaceUtils.getFaceNameResource().indexOf(method);   //在表情资源文件中的下标
                        if(index != -1){

                            imgId = FaceUtils.getFaceResource().get(index);       //在图片资源中的id
                            // String.replace swaps every occurrence of this name, not just the one
                            // found. The scan then continues over the rewritten string, whose
                            // indices have shifted.
                            String cs = charSequence.replace(method, "<img src='" + imgId + "'/>");
                            charSequence = cs;
                        }
                    }catch(Exception e){
                        LogUtils.logInfo("错误:"+charSequence);
                        logThrowable(e);
                    }
                }
            }
        }else{
            return "";
        }
    }

    /**
     * getFormatDate 根据时间差距得到文本内容
     *
     * @param strDate 字符串日期
     * @return 返回时间差文本
     */

    public static String getFormatDate( String strDate ) {
        try {
            // Expects "date time" separated by a single space, with "-" inside the date and ":"
            // inside the time. Any other shape throws, the exception is logged, and the input is
            // returned unchanged.
            String[] tempDate = strDate.split(" ");
            String[] date = tempDate[0].split("-");
            int year = Integer.parseInt(date[0]);
            // Calendar months are zero-based, so a month of "03" becomes 2.
            int month = Integer.parseInt(date[1]) - 1;
            int day = Integer.parseInt(date[2]);
            date = tempDate[1].split(":");
            int hour = Integer.parseInt(date[0]);
            int minute = Integer.parseInt(date[1]);
            int second = Integer.parseInt(date[2]);

            Calendar calendar = Calendar.getInstance();
            int nowHour = calendar.get( Calendar.HOUR_OF_DAY);
			System.out.println("hour:"+hour);
			System.out.println("nowHour:"+nowHour);
            calendar.set(year, month, day, hour, minute, second);

            long nowState = System.currentTimeMillis();
            long itemState = calendar.getTimeInMillis();
            long disTime = nowState-itemState;
            // A time in the future gives a negative difference, which falls into this branch and
            // shows as 0 seconds.
            if(disTime < 60000 ){
                int miaoshu =(int) (disTime / (1000L) );
                if(miaoshu<0){
                    miaoshu=0;
                }
                strDate = miaoshu + "秒前";
            }else if(disTime < 3600000 ){
                int fenzhong =(int) (disTime / (60000L) );
                strDate = fenzhong + "分钟前";
            }else if(disTime < 86400000 ){
                int xiaoshi =(int) (disTime / (3600000L) );
                strDate = xiaoshi + "小时前";
            }
        }catch(Exception exception){
            logThrowable(exception);
        }

        // A difference of a day or more matches no branch, so the original string is returned.
        return strDate;
    }



    /**
     * getFormatDate1 根据时间差距得到文本内容
     *
     * @param strDate 字符串日期
     * @return 返回时间差文本
     */

    public static String getFormatDate1( String strDate ) {
    	try {
            String[] tempDate = strDate.split(" ");
            String[] date = tempDate[0].split("-");
            int year = Integer.parseInt(date[0]);
            int month = Integer.parseInt(date[1]) - 1;
            int day = Integer.parseInt(date[2]);
            date = tempDate[1].split(":");
            int hour = Integer.parseInt(date[0]);
            int minute = Integer.parseInt(date[1]);
            int second = Integer.parseInt(date[2]);

            Calendar calendar = Calendar.getInstance();
            int nowHour = calendar.get( Calendar.HOUR_OF_DAY);
			System.out.println("hour:"+hour);
			System.out.println("nowHour:"+nowHour);
            calendar.set(year, month, day, hour, minute, second);

            long nowState = System.currentTimeMillis();
            long itemState = calendar.getTimeInMillis();
            long disTime = nowState-itemState;
            // Same parsing and thresholds as getFormatDate, but the seconds and minutes labels
            // drop the "前" suffix, and extra branches extend the range up to seven days.
            if(disTime < 60000 ){
                int miaoshu =(int) (disTime / (1000L) );
                if(miaoshu<0){
                    miaoshu=0;
                }
                strDate = miaoshu + "秒";
            }else if(disTime < 3600000 ){
                int fenzhong =(int) (disTime / (60000L) );
                strDate = fenzhong + "分钟";
            }else if(disTime < 86400000 ){
                int xiaoshi =(int) (disTime / (3600000L) );
                strDate = xiaoshi + "小时前";
            }else if(disTime < 172800000){
            	// nowState - getDayMillis(1) is the time elapsed since midnight at the start of
            	// yesterday. Example at 10:00: that is 34h, so a 30h difference gives "昨天" and a
            	// 40h difference gives "前天".
            	if(disTime < (nowState - getDayMillis(1))){
            		strDate = "昨天";
            	}else {
            		strDate = "前天";
				}
            }else if(disTime < 259200000){
            	if(disTime < (nowState - getDayMillis(2))){
            		strDate = "前天";
            	}else {
            		strDate = "2天前";
				}
			}else if(disTime < 604800000){
				// Between 3 and 7 days the label uses the whole number of 24-hour periods, for
				// example 100h gives "4天前". Anything older returns the input unchanged, and parse
				// errors are swallowed without logging.
				int computeTime = (int) (disTime / (24*3600000l));
				strDate = computeTime +"天前";
			}
        }catch(Exception exception){
        }
        
        return strDate;
    }

    
	
	
	/**
	 * Returns local midnight (hour, minute and second set to 0) of the date preDay days before
	 * today. Calendar.add handles month and year rollover.
	 */
	private static long getDayMillis(int preDay){
		long preMillis = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -preDay);
		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		calendar.set(year, month, day, 0, 0, 0);
		preMillis = calendar.getTimeInMillis();
	
		
		return preMillis;
	}
	
	
	private static void logThrowable(Throwable tr){
		LogUtils.logThrowable(tr);
	}
}

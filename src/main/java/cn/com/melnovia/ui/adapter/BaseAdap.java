/*
 * Provides the shared base for list adapters: most layout, view-lookup, logging and text calls are
 * forwarded to a lazily built AdapImpl delegate returned by getAdap(). The class adds its own
 * helpers on top. They turn post text into clickable @mention, #topic# and URL spans that report
 * taps to a TextTagListener, and load images from a URL through xUtils BitmapUtils. Sizes are
 * scaled from design units to screen pixels, or an image view is resized to keep a downloaded
 * picture's aspect ratio. getContext() is not implemented here, so the concrete subclass must
 * supply it.
 */
package cn.com.melnovia.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.chouxiang.AdapImpl;
import cn.com.melnovia.enumparams.TagType;
import cn.com.melnovia.jiekou.Adap;
import cn.com.melnovia.listener.TextTagListener;
import cn.com.melnovia.utils.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.ImageCallBack;
import com.sellatro.baby.core.ui.utils.ConfigsUitls;
import com.sellatro.baby.core.ui.utils.ViewUtils;
import com.sellatro.core.bean.WH;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseAdap extends BaseAdapter implements Adap{
	
	/**
	 * Delegate created on first use by getAdap(); every forwarding method below reaches it only
	 * through getAdap().
	 */
	private Adap adap;
	
	/**
	 * 设置表情文字
	 * @param tv
	 * @param text
	 */
	protected void setFaceText(TextView tv, String text){
		CharSequence ss=StringUtils.getFaceCs(text, getContext());
		tv.setText(ss);
	}
	
	/**
	 * True only for a non-null collection with at least one element; null and empty both give
	 * false.
	 */
	protected boolean collectionIsNotBlank(Collection collection){
		if(collection!=null && collection.size()>0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * @param tv
	 * @param text
	 * @param listener
	 * 设置可点击的标签
	 */
	protected void setText(TextView tv, String text, TextTagListener listener){
		tv.setText(getClickableTags(text, listener));
		// Without LinkMovementMethod the TextView ignores taps on the ClickableSpans, so no
		// listener would be called.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * @param tText
	 * @param listener
	 * 获取可以点击的标签
	 */
	protected SpannableString getClickableTags(String tText, TextTagListener listener){
		// Null or empty text returns null, which setText then puts into the TextView as is.
		if(tText==null||tText.length()<=0){
			return null;
		}
		CharSequence cs=StringUtils.getFaceCs(tText,getContext());;
		SpannableString ss = new SpannableString(cs);
		// Offsets are searched in this plain string and then used on ss; both come from the same
		// converted text, so their positions line up.
		String sText=ss.toString();
		//@功能
		int leftPoint=sText.indexOf("@");
		int rightPoint=-1;
		// Each mention runs from '@' up to, not including, the next space, or to the end of the
		// text. For "hi @tom and @amy" the spans cover "@tom" (reporting "tom") and "@amy"
		// (reporting "amy").
		while(leftPoint>=0){
				rightPoint=sText.indexOf(" ", leftPoint);
				int textLength=sText.length();
				if(rightPoint<0){
					ss.setSpan(new AtClickable(ss.subSequence(leftPoint+1, textLength), listener), leftPoint, textLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					break;
				}
				ss.setSpan(new AtClickable(ss.subSequence(leftPoint+1, rightPoint), listener), leftPoint, rightPoint, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The next search starts at the space that closed the previous mention.
			leftPoint=sText.indexOf("@", rightPoint);
		}
		//话题功能
		leftPoint=sText.indexOf("#");
		rightPoint=-1;
		// Topics pair up consecutive '#' marks. For "#a# x #b" only "#a#" becomes a span,
		// reporting "a"; the unmatched trailing '#' ends the loop.
		while(leftPoint>=0){
			rightPoint=sText.indexOf("#",leftPoint+1);
			if(rightPoint<0){
				break;
			}
			// The end index rightPoint+1 makes the span include the closing '#'.
			ss.setSpan(new JingClickable(ss.subSequence(leftPoint+1, rightPoint), listener), leftPoint, rightPoint+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			leftPoint=sText.indexOf("#", rightPoint+1);
		}
		//URL外部跳转功能
		
		ClickableSpan[] urlSpans = ss.getSpans(0, ss.length(), ClickableSpan.class);//直接查找已有的URL
		for(ClickableSpan span:urlSpans){
			String className=span.getClass().getName();
			// The exact class name is compared, so only plain URLSpan objects are replaced and
			// subclasses of it are left alone.
			if(className.equals("android.text.style.URLSpan")){
				URLSpan span2=(URLSpan)span;
				int sStart = ss.getSpanStart(span);
				int sEnd = ss.getSpanEnd(span);
				// Removing the URLSpan means a tap on that range reaches the listener, not
				// URLSpan's own link opening.
				ss.removeSpan(span);
				ss.setSpan(new URLClickable(span2.getURL(), listener), sStart, sEnd,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		
		String matchStr="[h][t][t][p][s]?[:][/]{2}[a-zA-Z_.0-9/\\-?=&]+";
		Pattern p=Pattern.compile(matchStr);
		Matcher m = p.matcher(sText);
		while (m.find()) {
			String url = m.group();
			int sStart = m.start();
			int sEnd = m.end();
			ss.setSpan(new URLClickable(url, listener), sStart, sEnd,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		return ss;
	}
	
	/**
	 * Reports the mention text, without the leading '@', with TagType.at when tapped.
	 */
	class AtClickable extends ClickableSpan{
		
		CharSequence cs;
		TextTagListener listener;

		public AtClickable(CharSequence cs, TextTagListener listener) {
			this.cs = cs;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			listener.back(cs, TagType.at);
		}

	}
	
	
	/**
	 * Reports the topic text between the two '#' marks with TagType.jinghao.
	 */
	class JingClickable extends ClickableSpan{
		
		CharSequence cs;
		TextTagListener listener;

		public JingClickable(CharSequence cs, TextTagListener listener) {
			this.cs = cs;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			listener.back(cs, TagType.jinghao);
		}

	}
	
	/**
	 * Reports the whole URL string with TagType.url.
	 */
	class URLClickable extends ClickableSpan{
		
		CharSequence cs;
		TextTagListener listener;

		public URLClickable(CharSequence cs, TextTagListener listener) {
			this.cs = cs;
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			listener.back(cs,TagType.url);
		}

	}
	
	/**
	 * Builds the AdapImpl delegate once. If the delegate reports no adapter, this adapter is set
	 * on it before it is returned.
	 */
	@Override
	public Adap getAdap() {
		if(adap == null){
			adap = new AdapImpl(this, getContext());
		}
		if(adap.getAdap() == null){
			adap.setAdap(this);
		}
		return adap;
	}
	/**
	 * Adapters of the earlier screens name no activity; AdapImpl's answer then makes inflate use
	 * the context.
	 */
	public Activity getAdapActivity() {
		return getAdap().getAdapActivity();
	}
	@Override
	public void setAdap(Adap adap) {
		
	}
	@Override
	public void setContext(Context context) {
		
	}
	@Override
	public int getScreenWidth() {
		// This and the other one-line overrides below pass their arguments unchanged to the
		// delegate and return its result.
		return getAdap().getScreenWidth();
	}
	@Override
	public int getScreenHight() {
		return getAdap().getScreenHight();
	}
	@Override
	public int getDesignWidth() {
		return getAdap().getDesignWidth();
	}
	@Override
	public float getDensity() {
		return getAdap().getDensity();
	}
	@Override
	public void viewShowOrHidden(View v) {
		getAdap().viewShowOrHidden(v);
	}
	@Override
	public boolean isVisible(View v) {
		return getAdap().isVisible(v);
	}
	@Override
	public void viewVisible(View v, boolean isVisible) {
		getAdap().viewVisible(v, isVisible);
	}
	@Override
	public void viewVisible(View item, int resId, boolean isVisible) {
		getAdap().viewVisible(item, resId, isVisible);
	}
	@Override
	public void viewShow(int resId, View item) {
		getAdap().viewShow(resId, item);
	}
	@Override
	public void viewShow(View v) {
		getAdap().viewShow(v);
	}
	@Override
	public void viewGone(int resId, View item) {
		getAdap().viewGone(resId, item);
	}
	@Override
	public void viewGone(View v) {
		getAdap().viewGone(v);
	}
	@Override
	public LinearLayout findLinearLayoutById(int viewId, View item) {
		return getAdap().findLinearLayoutById(viewId, item);
	}
	@Override
	public ListView findListViewById(int viewId, View item) {
		return getAdap().findListViewById(viewId, item);
	}
	@Override
	public Button findButtonById(int viewId, View item) {
		return getAdap().findButtonById(viewId, item);
	}
	@Override
	public ProgressBar findProgressBarById(int viewId, View item) {
		return getAdap().findProgressBarById(viewId, item);
	}
	@Override
	public ImageView findImageViewById(int viewId, View item) {
		return getAdap().findImageViewById(viewId, item);
	}
	@Override
	public RelativeLayout findRelativeLayoutById(int viewId, View item) {
		return getAdap().findRelativeLayoutById(viewId, item);
	}
	@Override
	public TextView findTextViewById(int viewId, View item) {
		return getAdap().findTextViewById(viewId, item);
	}
	@Override
	public CheckBox findCheckBoxById(int viewId, View item) {
		return getAdap().findCheckBoxById(viewId, item);
	}
	@Override
	public FrameLayout findFrameLayoutById(int viewId, View item) {
		return getAdap().findFrameLayoutById(viewId, item);
	}
	@Override
	public ImageButton findImageButtonById(int viewId, View item) {
		return getAdap().findImageButtonById(viewId, item);
	}
	@Override
	public EditText findEditTextById(int viewId, View item) {
		return getAdap().findEditTextById(viewId, item);
	}
	@Override
	public View inflate(int resLayoutId) {
		// Inflation goes through ViewUtils with both the delegate's activity and this adapter's
		// context, rather than through the delegate.
		return ViewUtils.inflate(getAdapActivity(), getContext(), resLayoutId);
	}
	@Override
	public void layoutSetting(ViewGroup ll) {
		getAdap().layoutSetting(ll);
	}
	@Override
	public void measureView(View v) {
		getAdap().measureView(v);
	}
	@Override
	public void adjustTextView(TextView tv) {
		getAdap().adjustTextView(tv);
	}
	@Override
	public void setImageView(ImageView imgView, String url, int defaultId) {
		getAdap().setImageView(imgView, url, defaultId);
	}
	
	/**
	 * A null view is ignored and a blank URL shows the default resource at once. Otherwise the
	 * image loads asynchronously and becomes the background only when a drawable arrives, so on
	 * failure the previous background stays.
	 */
	public void setImageViewBg(final ImageView imageView, String url, final int defaultId) {
		if(imageView==null){
			return ;
		}
		if(StringUtils.isNotBlank(url)){
			getBitmapUtils().display(imageView, url, new ImageCallBack() {
				@Override
				public void onLoad(long total, long current) {
				}
				@Override
				public void backDrawable(Drawable drawable) {
					if(drawable!=null){
						imageView.setBackgroundDrawable(drawable);
					}
				}
			});
		}else{
			imageView.setBackgroundResource(defaultId);
		}
	};
	
	/**
	 * Same flow as setImageViewBg, but sets the image content instead of the background.
	 */
	public void setImageViewSrc(final ImageView imageView, String url, final int defaultId) {
		if(imageView==null){
			return ;
		}
		if(StringUtils.isNotBlank(url)){
			getBitmapUtils().display(imageView, url, new ImageCallBack() {
				@Override
				public void onLoad(long total, long current) {
				}
				@Override
				public void backDrawable(Drawable drawable) {
					if(drawable!=null){
						imageView.setImageDrawable(drawable);
					}
				}
			});
		}else{
			imageView.setImageResource(defaultId);
		}
	};
	
	/**
	 * A blank URL leaves the view untouched. On load, both of the drawable's intrinsic dimensions
	 * are scaled by designWidthToAdaptiveWidth and applied to the view before the drawable is set.
	 */
	public void setImageView(final ImageView imageView, String url, final boolean isBack) {
		if(imageView==null){
			return;
		}
		if(StringUtils.isNotBlank(url)){
			getBitmapUtils().display(imageView, url, new ImageCallBack() {
				
				@Override
				public void onLoad(long total, long current) {
				}
				
				@Override
				public void backDrawable(Drawable drawable) {
					if(drawable!=null){
						WH wh=getAdaptiveH(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
						// The cast requires the view's layout params to be MarginLayoutParams.
						ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
						lp.width=wh.getW();
						lp.height=wh.getH();
						imageView.setLayoutParams(lp);
						if(isBack){
							imageView.setBackgroundDrawable(drawable);
						}else{
							imageView.setImageDrawable(drawable);
						}
					}
				}
			});
		}
	};
	
	/**
	 * With isW true, length is a design width and the height follows the drawable's aspect ratio.
	 * With isW false, length is a design height and the width follows.
	 */
	public void setImageView(final ImageView imageView, String url, final boolean isBack, final boolean isW, final int length) {
		if(imageView==null){
			return;
		}
		if(StringUtils.isNotBlank(url)){
			getBitmapUtils().display(imageView, url, new ImageCallBack() {
				
				@Override
				public void onLoad(long total, long current) {
				}
				
				@Override
				public void backDrawable(Drawable drawable) {
					if(drawable!=null){
						WH wh=null;
						if(isW){
							wh=getAdaptiveH(length, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						}else{
							wh=getAdaptiveW(length, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						}
						ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams)imageView.getLayoutParams();
						lp.width=wh.getW();
						lp.height=wh.getH();
						imageView.setLayoutParams(lp);
						if(isBack){
							imageView.setBackgroundDrawable(drawable);
						}else{
							imageView.setImageDrawable(drawable);
						}
					}
				}
			});
		}
	};
	
	/**
	 * Scales each dimension by the screen/design ratio. On a 720 px screen with design width 640,
	 * a 320x160 source becomes 360x180.
	 */
	public WH getAdaptiveH(int srcW,int srcH){
		WH wh = new WH();
		int destW=designWidthToAdaptiveWidth(srcW);
		int destH=designWidthToAdaptiveWidth(srcH);
		wh.setW(destW);
		wh.setH(destH);
		return wh;
	}
	
	/**
	 * Only the requested width is scaled, and the height keeps the source ratio. With destW 200 on
	 * the 720/640 screen, width is 225; for a 400x300 source the height is 225*300/400 = 168,
	 * truncated.
	 */
	public WH getAdaptiveH(int destW,int srcW,int srcH){
		WH wh=new WH();
		int tmpDesW=designWidthToAdaptiveWidth(destW);
		wh.setW(tmpDesW);
		wh.setH(tmpDesW*srcH/srcW);
		return wh;
	}
	
	/**
	 * Mirror of the three-argument getAdaptiveH: the height is scaled and the width is derived
	 * from the source ratio.
	 */
	public WH getAdaptiveW(int destH,int srcW,int srcH){
		WH wh=new WH();
		int tmpDesH=designWidthToAdaptiveWidth(destH);
		wh.setW(tmpDesH*srcW/srcH);
		wh.setH(tmpDesH);
		return wh;
	}
	
	/**
	 * 根据设计的尺寸与当前设备获取实际尺寸
	 * @param w  设计尺寸
	 * @return 实际尺寸
	 */
	public int designWidthToAdaptiveWidth(int w){
		// Multiplies before dividing so integer division loses less precision. With screen 720 and
		// design 640, w = 100 gives 72000/640 = 112.
		return getScreenWidth() * w / getDesignWidth();
	}
	
	public BitmapUtils getBitmapUtils() {
		// A new BitmapUtils instance, pointed at the configured image cache directory, is created
		// on every call.
		return new BitmapUtils(getContext(), ConfigsUitls.getImageCacheDir());
	}
	
	@Override
	public int layoutAdjustSize(int getW) {
		return getAdap().layoutAdjustSize(getW);
	}
	@Override
	public Float layoutAdjustSize(Float getW) {
		return getAdap().layoutAdjustSize(getW);
	}
	@Override
	public int adjustSize(int ori) {
		return getAdap().adjustSize(ori);
	}
	@Override
	public void logInfo(String msg) {
		getAdap().logInfo(msg);
	}
	@Override
	public void logInfo(Object msg) {
		getAdap().logInfo(msg);
	}
	@Override
	public void isNull(String msg, Object obj) {
		getAdap().isNull(msg, obj);;
	}
	@Override
	public void logThrowable(Throwable e) {
		getAdap().logThrowable(e);;
	}
	@Override
	public void setText(TextView tv, String str) {
		getAdap().setText(tv, str);
	}
	@Override
	public void setText(TextView tv, Object obj) {
		getAdap().setText(tv, obj);
	}
	
}

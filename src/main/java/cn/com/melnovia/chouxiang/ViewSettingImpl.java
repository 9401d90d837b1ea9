/*
 * Provides view helpers bound to a Context: inflating layouts, scaling layout trees and sizes from
 * a design width to the real screen, measuring views, loading images into view backgrounds,
 * toggling visibility, casting findViewById results, logging and setting text. Every scaling
 * method derives its factor from getScreenWidth, getDesignWidth and getDensity, which ask
 * ManageApp using the current context, so setContext changes what later calls compute. The image
 * loader is created on first use and then reused by every later setImageView call.
 */
package cn.com.melnovia.chouxiang;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import cn.com.melnovia.http.net.Image;
import cn.com.melnovia.http.net.ImageLoader;
import cn.com.melnovia.jiekou.ViewSetting;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.core.utils.LogUtils;

public class ViewSettingImpl implements ViewSetting {
	private Context context ;
	/**
	 * Stays null until setImageView first gets a non-blank path and calls getImageLoader.
	 */
	private ImageLoader imageLoader ;
	public ViewSettingImpl(Context context){
		this.context = context;
	}
	@Override
	public Context getContext() {
		return this.context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;

	}

	@Override
	public View inflate(int resource) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A null root means the layout_ attributes of the inflated root are not applied, so that
		// root may have no LayoutParams; measureView tolerates this.
		return inflater.inflate(resource, null);
	}

	@Override
	public void layoutSetting(ViewGroup viewGroup) {
	    ViewGroup.MarginLayoutParams layoutParam = null ;
	    // Descends depth-first, so nested children are scaled before their parent's own params are
	    // touched; running it twice on the same tree scales everything twice.
	    for(int i = 0 ; i < viewGroup.getChildCount() ; i++){
	       View view = viewGroup.getChildAt(i);
	       if(view instanceof ViewGroup){
	           this.layoutSetting((ViewGroup)view);
	       }
	       // Every child must carry MarginLayoutParams, since the cast is unconditional.
	       layoutParam = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	       // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass
	       // through. With screen 1080, design 720 and density 3, a width of 300 becomes
	       // 1080*300/(720*3) = 150.
	       if(layoutParam.width>0) layoutParam.width = layoutAdjustSize(layoutParam.width);
	       if(layoutParam.height>0) layoutParam.height = layoutAdjustSize(layoutParam.height);
	       
	       layoutParam.topMargin = layoutAdjustSize(layoutParam.topMargin);
           layoutParam.leftMargin = layoutAdjustSize(layoutParam.leftMargin);
           layoutParam.rightMargin = layoutAdjustSize(layoutParam.rightMargin);
           layoutParam.bottomMargin = layoutAdjustSize(layoutParam.bottomMargin);
           if(view instanceof TextView){
        	   TextView textView = (TextView)view ;
        	   // The text size is read in pixels, scaled with the float overload and set back in
        	   // pixels, so density is not applied a second time.
        	   textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutAdjustSize(textView.getTextSize()));
        	   textView.setPadding(this.layoutAdjustSize(textView.getPaddingLeft()), 
			        			   this.layoutAdjustSize(textView.getPaddingTop()), 
			        			   this.layoutAdjustSize(textView.getPaddingRight()), 
			        			   this.layoutAdjustSize(textView.getPaddingBottom()));
           }
           // Setting the params again makes the view pick up the changed sizes on its next layout.
           view.setLayoutParams(layoutParam);
	    }

	}
    /**
     * 测量给定view 大小
     * @param child 给定view需要测量  view.getWidth(),view.getHeight() 在onMeasure 调用后才有默认值
     */
    @Override
    public void measureView(View child) {
    	ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // With an unspecified parent spec of size 0, a positive width becomes an EXACTLY spec,
        // while MATCH_PARENT and WRAP_CONTENT leave the width unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int childHeightSpec;
        // A fixed height is honoured exactly; otherwise the view reports its natural content
        // height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
       
    }
    /**
     * 按测量高度与字号之差的一半上移 topMargin
     */
    @Override
    public void adjustTextView(TextView textView) {
        measureView(textView);
        Float textSize = textView.getTextSize();
        // For a measured height of 60 and a text size of 40, cha is 10 and topMargin drops by 10;
        // the int cast truncates. Each call shifts the margin again.
        int cha = (int) ((textView.getMeasuredHeight() - textSize) / 2);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        layoutParams.topMargin -= cha;
        textView.setLayoutParams(layoutParams);

    }
	@Override
	public void setImageView(final ImageView imageView,String path, final int defaultId) {
		if(StringUtils.isNotBlank(path)){
			Image image = new Image(path);
			// A drawable returned at once is shown immediately; when null, the default resource is
			// shown until the callback supplies the image, or the default again if it delivers
			// null.
			Drawable drawable = this.getImageLoader().loadDrawable(
					 this.getContext(), image, new ImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									imageView.setBackgroundDrawable(imageDrawable);
								} else {
									imageView
											.setBackgroundResource(defaultId);
								}
							}
						});
			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
			} else {
				imageView.setBackgroundResource(defaultId);
			}
		}else{
			imageView.setBackgroundResource(defaultId);
		}
	}

	private ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader();
		}
		return imageLoader;
	}

	@Override
	public int layoutAdjustSize(int getW) {
		// The product screenWidth*getW is computed in int, then divided by the float
		// (designWidth*density) and truncated. This treats getW as pixels at design density: 300
		// on a 1080 screen, 720 design, density 3 gives 150.
		return (int) (this.getScreenWidth() * getW / ( this.getDesignWidth () * this.getDensity()));
	}
	@Override
	public Float layoutAdjustSize(Float getW) {
		// Same factor as the int overload but without truncation, for text sizes.
		return  getW * getScreenWidth() / ( getDesignWidth () * getDensity() );
	}
	@Override
	public int adjustSize(int ori) {
		// Uses no density and only integer arithmetic, multiplying before dividing: 100 on a 1080
		// screen with design 720 gives 150.
		return this.getScreenWidth()*ori/this.getDesignWidth();
	}

	@Override
	public int getScreenWidth() {
		return ManageApp.getSreenWidth(getContext());
	}

	@Override
	public int getScreenHight() {
		return ManageApp.getScreenHight(getContext());
	}

	@Override
	public int getDesignWidth() {

		return ManageApp.getDesignWidth();
	}

	@Override
	public float getDensity() {

		return ManageApp.getDensity(getContext());
	}

	@Override
	public void viewShowOrHidden(View view) {
		// INVISIBLE counts as not visible, so toggling from INVISIBLE shows the view, and toggling
		// from VISIBLE hides it with GONE.
		this.viewVisible(view,!this.isVisible(view));
	}

	@Override
	public boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@Override
	public void viewVisible(View itemView, int id,boolean visible) {
		this.viewVisible(itemView.findViewById(id),visible);
		
	}

	@Override
	public void viewVisible(View view, boolean visible) {

	  // Hiding uses GONE, so the view also gives up its layout space.
	  view.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	@Override
	public void viewShow(int id,View itemView) {
	   this.viewShow(itemView.findViewById(id));
	}

	@Override
	public void viewShow(View view) {
		this.viewVisible(view,true);
	}

	@Override
	public void viewGone(int id,View itemView) {
		this.viewGone(itemView.findViewById(id));
		
	}

	@Override
	public void viewGone(View view) {
		this.viewVisible(view, false);
		
	}

	/**
	 * Each finder casts findViewById directly: an id that matches no view gives null, and one
	 * naming a view of another type throws ClassCastException.
	 */
	@Override
	public LinearLayout findLinearLayoutById(int id,View view) {
		return (LinearLayout)view.findViewById(id);
	}
	
	@Override
	public ListView findListViewById(int id, View view) {
		return (ListView)view.findViewById(id);
	}

	@Override
	public Button findButtonById(int id, View itemView) {
		return (Button)itemView.findViewById(id);
	}

	@Override
	public ProgressBar findProgressBarById(int id, View view) {
		return (ProgressBar)view.findViewById(id);
	}

	@Override
	public ImageView findImageViewById(int id, View view) {
		return (ImageView)view.findViewById(id);
	}

	@Override
	public RelativeLayout findRelativeLayoutById(int id, View view) {
		return (RelativeLayout)view.findViewById(id);
	}

	@Override
	public TextView findTextViewById(int id, View view) {
		return (TextView)view.findViewById(id);
	}

	@Override
	public CheckBox findCheckBoxById(int id, View view) {
		return (CheckBox)view.findViewById(id);
	}

	@Override
	public FrameLayout findFrameLayoutById(int id, View view) {
		return (FrameLayout)view.findViewById(id);
	}

	@Override
	public ImageButton findImageButtonById(int id, View view) {
		return (ImageButton)view.findViewById(id);
	}

	@Override
	public EditText findEditTextById(int id, View view) {
		return (EditText)view.findViewById(id);
	}

	@Override
	public void logInfo(String msg) {
		LogUtils.logInfo(msg);
		
	}

	@Override
	public void logInfo(Object msg) {
		LogUtils.logInfo(msg);
		
	}

	@Override
	public void isNull(String targetName,Object value) {
		// Logs, for example, "user==null:true".
		this.logInfo(targetName+"==null:"+(value==null));
	}

	@Override
	public void logThrowable(Throwable e) {
		LogUtils.logThrowable(e);
		
	}

	@Override
	public void setText(TextView textView, String value) {
		// Any value StringUtils.isEmpty accepts is shown as empty text.
		if(StringUtils.isEmpty(value)){
			textView.setText("");
		}else{
			textView.setText(value);
		}
	}

	@Override
	public void setText(TextView textView, Object obj) {
		// String.valueOf turns a null object into the text "null", which is not empty and so is
		// displayed.
		this.setText(textView, String.valueOf(obj));
		
	}
	
	
}

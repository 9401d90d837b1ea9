/*
 * Shared view helpers for Act and Adap: layout and size scaling against screen width, density and
 * a design width, visibility toggles, typed finders searching inside a given parent View, text
 * setting, inflation, logging and image loading. Only signatures are declared; implementations
 * supply the measurements and lookups.
 */
package cn.com.melnovia.jiekou;

import android.content.Context;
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

public interface ViewSetting {

	/**
	 * Applies the implementation's size adjustment to a whole layout.
	 */
	public void layoutSetting(ViewGroup layout);

	public void logInfo(Object info); // 调试使用

	public void logInfo(String info); // 调试使用

	public void logThrowable(Throwable e); // 调试使用

	public void measureView(View view);

	/**
	 * getScreenHight is spelled this way, and implementations must match it exactly.
	 */
	public int getScreenWidth();

	public int getScreenHight();

	public float getDensity();

	public int getDesignWidth();

	public Context getContext();

	public void setContext(Context context);

	public boolean isVisible(View view);

	/**
	 * Overloads for int and Float sizes, the Float form returning a boxed value.
	 */
	public int layoutAdjustSize(int size);

	public Float layoutAdjustSize(Float size);

	/**
	 * Switches a view between shown and hidden in one call.
	 */
	public void viewShowOrHidden(View view);

	public void viewVisible(View view, boolean visible);

	/**
	 * Finds the view with the given id in itemView and makes it VISIBLE or GONE.
	 */
	public void viewVisible(View itemView, int id, boolean visible);

	/**
	 * Each finder searches within the given view rather than the activity root.
	 */
	public EditText findEditTextById(int id, View view);

	public ImageView findImageViewById(int id, View view);
	
	public ImageButton findImageButtonById(int id, View view);

	public TextView findTextViewById(int id, View view);

	public Button findButtonById(int id, View view);

	public CheckBox findCheckBoxById(int id, View view);

	public LinearLayout findLinearLayoutById(int id, View view);

	public RelativeLayout findRelativeLayoutById(int id, View view);

	public FrameLayout findFrameLayoutById(int id, View view);
	
	public ListView findListViewById(int id, View view);
	
	public ProgressBar findProgressBarById(int id, View view);

	public int adjustSize(int size);

	public void viewShow(View view);

	public void viewGone(View view);

	public View inflate(int inflateLayoutId);

	public void adjustTextView(TextView textView);

	/**
	 * Takes a name string alongside the object it checks.
	 */
	public void isNull(String nameToStr, Object object);

	public void setText(TextView textView, String text);

	/**
	 * Object overload for values that are not already strings.
	 */
	public void setText(TextView textView, Object object);

	public void viewShow(int id, View view);

	public void viewGone(int id, View view);

	/**
	 * Takes a URL and an int id alongside the target ImageView.
	 */
	public void setImageView(ImageView imageView, String url, int id);

}

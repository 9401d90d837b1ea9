/*
 * Inflates layouts and rescales them from a 640-pixel-wide design to the real screen. inflate
 * sends every descendant through layoutSetting, which converts positive widths and heights, all
 * margins, and, for TextViews, the text size and padding, using layoutAdaptiveSize. Screen width,
 * height and density are read once from the default display and kept in static fields for the life
 * of the process.
 */
package com.sellatro.baby.core.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.sellatro.baby.core.utils.LogUtils;

/**
 * @scene: 当前布局辅助类
 */
public class ViewUtils {

	/**
	 * A negative value means not yet read. The getters fill these fields on first call and never
	 * refresh them.
	 */
	private static int screenWidth = -1;
	private static int screenHight = -1;
	private static float density = -1;

	public static View inflate(Activity act, Context context, int resource) {
		// 加载布局

		View view = null;
		if (act != null) {
			view = act.getLayoutInflater().inflate(resource, null);
		} else {
			view = LayoutInflater.from(context).inflate(resource, null);
		}
		// Only descendants of the root are rescaled; the root view itself is never passed to the
		// adjustments.
		if (view instanceof ViewGroup) {
			// 如果此类型是ViewGroup循环设置子视图
			layoutSetting(context, (ViewGroup) view);
		}

		return view;
	}

	/**
	 * 设置实际布局和适配的布局
	 * 
	 * @param context
	 * @param viewGroup
	 */
	private static void layoutSetting(Context context, ViewGroup viewGroup) {

		for (int index = 0; index < viewGroup.getChildCount(); index++) {
			View view = viewGroup.getChildAt(index);

			String tag = (String) view.getTag();

			/* 如果此视图拥有子视图，则直接递归调用 */
			if (view instanceof ViewGroup) {

				layoutSetting(context, (ViewGroup) view);
			}
			MarginLayoutParams layoutParams;
			try {
				// A view whose parameters are not MarginLayoutParams throws here and is skipped
				// entirely, including its text size and padding. Its own children were already
				// handled by the recursion above.
				layoutParams = (MarginLayoutParams) view.getLayoutParams();
			} catch (Exception e) {
				LogUtils.logThrowable(e);
				continue;
			}
			/*******************************************************************
			 * 
			 * 此处设置宽度
			 * 
			 ***************************************************************************/
			if (layoutParams.width > 0) {
				layoutParams.width = layoutAdaptiveSize(context,
						layoutParams.width);
			}
			/*******************************************************************
			 * 
			 * 此处设置高度
			 * 
			 ***************************************************************************/
			if (layoutParams.height > 0) {
				layoutParams.height = layoutAdaptiveSize(context,
						layoutParams.height);
			}
			/*******************************************************************
			 * 
			 * 此处设置外边距
			 * 
			 ***************************************************************************/
			// 设置顶部边距
			layoutParams.topMargin = layoutAdaptiveSize(context,
					layoutParams.topMargin);
			// 设置左边边距
			layoutParams.leftMargin = layoutAdaptiveSize(context,
					layoutParams.leftMargin);
			// 设置右边边距
			layoutParams.rightMargin = layoutAdaptiveSize(context,
					layoutParams.rightMargin);
			// 设置底部边距
			layoutParams.bottomMargin = layoutAdaptiveSize(context,
					layoutParams.bottomMargin);

			// Text size is in pixels, so it goes through the float overload and is set back with
			// COMPLEX_UNIT_PX so that it is not scaled by density a second time.
			if (view instanceof TextView) {
				TextView t = (TextView) view;
				/*******************************************************************
				 * 
				 * 此处设置字体大小大小
				 * 
				 ***************************************************************************/
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						layoutAdaptiveSize(context, t.getTextSize()));
				/*******************************************************************
				 * 
				 * 此处设置内边距
				 * 
				 ***************************************************************************/
				t.setPadding(layoutAdaptiveSize(context, t.getPaddingLeft()),
						layoutAdaptiveSize(context, t.getPaddingTop()),
						layoutAdaptiveSize(context, t.getPaddingRight()),
						layoutAdaptiveSize(context, t.getPaddingBottom()));
			}
			/* 此处动态赋值 */
			view.setLayoutParams(layoutParams);
		}

	}

	/*****************************************
	 * 适配一个整数值
	 ******************************************/
	public static int layoutAdaptiveSize(Context context, int getW) {
		// W*A/B=X X=W*A/B
		int a = ViewUtils.getScreenWidth(context);
		// The scale factor is screen width over design width in pixels. For example, 1080 px at
		// density 3.0 gives b = 640 × 3 = 1920, so 100 becomes 100 × 1080 / 1920 = 56.25.
		float b = getDesignWidth() * getDensity(context);
		// getW * a is an int product before the float divide, and the cast truncates toward zero,
		// so 56.25 becomes 56.
		int x = (int) (getW * a / b);
		return x;
	}
	
	/**
	 * Uses the same formula but stays in float, so nothing is truncated; this overload serves text
	 * sizes.
	 */
	public static Float layoutAdaptiveSize(Context context, Float getW) {
		// W*A/B=X X=W*A/B
		float a = (float)ViewUtils.getScreenWidth(context);
		float b = getDesignWidth() * getDensity(context);
		float x = getW * a / b;
		return x;
	}

	/**
	 * 获取编写布局时按照的制式宽度
	 * 
	 * @return
	 */
	private static float getDesignWidth() {
		return ConfigsUitls.getDesignWidth();
	}

	public static int getScreenWidth(Context context) {
		if(screenWidth <0){
			screenWidth = getDm(context).widthPixels;
		}
		return screenWidth;
	}

	public static int getScreenHight(Context context) {
		if(screenHight < 0){
			screenHight = getDm(context).heightPixels;
		}
		return screenHight;
	}

	public static float getDensity(Context context) {
		if(density < 0){
			density = getDm(context).density;
		}
		return density;
	}

	private static DisplayMetrics getDm(Context context) {
		// A fresh DisplayMetrics is filled from the window manager's default display on each call;
		// the getters cache only the field each one needs.
		DisplayMetrics dm = new DisplayMetrics();
		ManagerUitls.getWindowManager(context).getDefaultDisplay()
				.getMetrics(dm);
		return dm;
	}
}

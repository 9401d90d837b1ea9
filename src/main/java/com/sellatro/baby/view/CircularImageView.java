package com.sellatro.baby.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.melnovia.compenent.CircularImage;

/**
 * The round image under the name the current screens use; all drawing is in CircularImage.
 */
public class CircularImageView extends CircularImage {

	public CircularImageView(Context context) {
		super(context);
	}

	/**
	 * Used when inflated from XML. Each constructor only passes on to CircularImage.
	 */
	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

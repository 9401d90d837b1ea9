/*
 * Listener receiving image-load progress counts and then the loaded Drawable.
 */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.drawable.Drawable;

public interface  ImageCallBack {
    public void onLoad(long total, long current);
    public void backDrawable(Drawable drawable);
}

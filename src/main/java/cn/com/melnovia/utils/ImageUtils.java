package cn.com.melnovia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.com.melnovia.manage.ManageApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera file names and the avatar choice are kept in preferences, so a screen rebuilt while the
 * camera was in front can read them back.
 */
public class ImageUtils {
	private static final String PREFS = "image_utils";
	private static final String KEY_LAST_PHOTO = "last_photo";
	private static final String KEY_IS_AVATAR = "is_avatar";
	/** Longest side, in pixels, of a picture after revitionImageSize. */
	private static final int MAX_SIDE = 1024;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * A new name from the current time, e.g. IMG_20140305_101500.jpg, remembered as the last one.
	 */
	public static String getPhotoFileName(Context context) {
		String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		prefs(context).edit().putString(KEY_LAST_PHOTO, name).commit();
		return name;
	}

	public static String getLastPhotoFileName(Context context) {
		return prefs(context).getString(KEY_LAST_PHOTO, "");
	}

	/**
	 * Whether the picture being taken is the user's own avatar (else the baby's).
	 */
	public static void storeIsAvatar(Context context, boolean isAvatar) {
		prefs(context).edit().putBoolean(KEY_IS_AVATAR, isAvatar).commit();
	}

	public static boolean isAvatar(Context context) {
		return prefs(context).getBoolean(KEY_IS_AVATAR, true);
	}

	/**
	 * The bitmap a camera or picker result carries in its "data" extra, else the one its Uri
	 * points to; null when it has neither.
	 */
	public static Bitmap getPickedBitmap(Context context, Intent data) {
		Bundle extras = data.getExtras();
		Bitmap bitmap = extras != null ? (Bitmap) extras.get("data") : null;
		if (bitmap == null && data.getData() != null) {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
			} catch (Exception e) {
				LogUtils.exception(e);
			}
		}
		return bitmap;
	}

	/**
	 * Returns the file itself when its longest side is at most MAX_SIDE, else a copy scaled down
	 * by a power of two, written as JPEG into the image folder.
	 */
	public static File revitionImageSize(Context context, File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not a picture: " + file);
		}
		int scale = 1;
		while (Math.max(options.outWidth, options.outHeight) / scale > MAX_SIDE) {
			scale *= 2;
		}
		if (scale == 1) {
			return file;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + file);
		}
		File dir = new File(ManageApp.getImageFileDir(context));
		dir.mkdirs();
		File out = new File(dir, "small_" + file.getName());
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} finally {
			fos.close();
			bitmap.recycle();
		}
		return out;
	}
}

/*
 * Loads an image file passed in the launching intent's "file" extra and shows it. The user can
 * rotate it by 90 degrees either way or mirror it horizontally or vertically. Each transform
 * replaces the held bitmap with a transformed copy through dealBitmap, which also refreshes the
 * cached width and height that the next transform reads. Saving writes the current bitmap as PNG
 * into the cache directory and returns that file to the caller as the activity result.
 */
package com.sellatro.baby.act.shequ;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ActImageDealOld extends BaseActivity {

	@InjectView(R.id.deal_image_iv)
	private ImageView imageView;

	/**
	 * The current, already transformed image; every edit reads from it and replaces it.
	 */
	Bitmap bitmap;
	int rotate = 0;
	/**
	 * Cached dimensions of bitmap, kept in step by onCreateAct and dealBitmap because createBitmap
	 * is given them as the source region.
	 */
	int bmpWidth;
	int bmpHeight;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.deal_image);
		File file = (File) getIntent().getSerializableExtra("file");
		BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable.createFromPath(file.getAbsolutePath());
		bitmap = bitmapDrawable.getBitmap();

		isNull("bitmap", bitmap);

		imageView.setImageBitmap(bitmap);

		bmpHeight = bitmap.getHeight();
		bmpWidth = bitmap.getWidth();
	}

	@ClickMethod(2131296299)
	protected void clickBack(View view) {
		this.closeAct();
	}

	@ClickMethod(2131296298)
	protected void clickSave(View view) {
		File bitmap2Bytes = Bitmap2Bytes(bitmap);
		Intent intent = new Intent();
		intent.putExtra("file", bitmap2Bytes);
		// -1 is the value of Activity.RESULT_OK; the extra is null when writing the cache file
		// failed.
		this.closeActForOldAndResult(intent, -1);

	}

	/**
	 * Bitmap写入缓存文件，失败时返回null
	 * 
	 * @param bm
	 * @return 缓存文件
	 */
	private File Bitmap2Bytes(Bitmap bm) {
		File file = null;
		try {
			// The fixed name means each save overwrites the previous cache file.
			file = new File(this.getCacheDir(), "temp");
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			file = null;
		}

		return file;
	}

	/**
	 * 左旋
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.i_edit_image_ll_left90)
	protected void clickZuoXuan(View view) {
		this.turnLeft();
	}

	/**
	 * 右旋
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.i_edit_image_ll_right90)
	protected void clickYouXuan(View view) {
		this.turnRight();
	}

	/**
	 * 左右
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.i_edit_image_ll_leftright)
	protected void clickZuoYou(View view) {
		this.zuoyou();
	}

	private void dealBitmap(Matrix matrix) {
		// createBitmap applies the matrix to the whole current image, and with filtering on the
		// result is smoothed.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

		// A quarter turn swaps the dimensions, e.g. 400x300 becomes 300x400, so both are read
		// again for the next transform.
		bmpHeight = bitmap.getHeight();
		bmpWidth = bitmap.getWidth();

		imageView.setImageBitmap(bitmap);
	}

	public void turnRight() {
		try {
			// 翻转90度
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			dealBitmap(matrix);
		} catch (Exception e) {
			this.logThrowable(e);
		}
	}

	public void turnLeft() {
		try {
			// 旋转90度
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			dealBitmap(matrix);
		} catch (Exception e) {
			this.logThrowable(e);
		}
	}

	public void zuoyou() {
		try {
			// 左右翻转
			Matrix matrix = new Matrix();
			// A scale of -1 on x mirrors the image left to right.
			matrix.setScale(-1, 1);
			matrix.postTranslate(bitmap.getWidth() * 2, 0);
			dealBitmap(matrix);
		} catch (Exception e) {
			this.logThrowable(e);
		}
	}

	/**
	 * 上下
	 * 
	 * @param view
	 */
	@ClickMethod(R.id.i_edit_image_ll_updown)
	protected void clickShangXia(View view) {
		try {
			// 上下翻转
			Matrix matrix = new Matrix();
			// A scale of -1 on y mirrors the image top to bottom.
			matrix.setScale(1, -1);
			matrix.postTranslate(0, bitmap.getHeight() * 2);
			dealBitmap(matrix);
		} catch (Exception e) {
			this.logThrowable(e);
		}
	}

}

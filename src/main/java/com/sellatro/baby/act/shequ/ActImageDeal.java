/*
 * Shows the picture file passed in the "file" extra and lets the user rotate it left or right by
 * 90 degrees or mirror it horizontally or vertically. Each step builds a new bitmap from the
 * current one through dealBitmap. Saving writes the current bitmap as a PNG to "temp" in the cache
 * directory and returns that file in the "file" extra with RESULT_OK.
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

/**
 * 图片处理：旋转、翻转后保存
 */

public class ActImageDeal extends BaseActivity {

	@InjectView(R.id.deal_image_iv)
	private ImageView imageView;

	/**
	 * The current edited bitmap, replaced by each transform; bmpWidth and bmpHeight track its size
	 * for the next one.
	 */
	Bitmap bitmap;

	int bmpWidth;

	int bmpHeight;

	int rotate = 0;


	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.deal_image);
		File file = (File) getIntent().getSerializableExtra("file");
		BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable
				.createFromPath(file.getAbsolutePath());
		bitmap = bitmapDrawable.getBitmap();
		isNull("bitmap", bitmap);
		imageView.setImageBitmap(bitmap);
		bmpHeight = bitmap.getHeight();
		bmpWidth = bitmap.getWidth();
	}

	@ClickMethod(R.id.i_title_bar_ib_back_left)
	protected void clickBack(View v) {
		closeAct();
	}

	@ClickMethod(R.id.clickSave)
	protected void clickSave(View v) {
		File file = Bitmap2Bytes(bitmap);
		Intent intent = new Intent();
		intent.putExtra("file", file);
		closeActForOldAndResult(intent, RESULT_OK);

	}

	/**
	 * Returns null when writing fails, and each save reuses the same cache path.
	 */
	private File Bitmap2Bytes(Bitmap bm) {
		File tempFile = null;
		try {
			tempFile = new File(getCacheDir(), "temp");
			FileOutputStream fos = new FileOutputStream(tempFile);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			tempFile = null;
		}
		return tempFile;
	}

	@ClickMethod(R.id.clickZuoXuan)
	protected void clickZuoXuan(View v) {
		turnLeft();
	}

	@ClickMethod(R.id.clickYouXuan)
	protected void clickYouXuan(View v) {
		turnRight();
	}

	@ClickMethod(R.id.clickZuoYou)
	protected void clickZuoYou(View v) {
		zuoyou();
	}

	
	private void dealBitmap(Matrix matrix) {
		// A 90-degree turn swaps the sides, so the size is read again afterwards, e.g. 400x300
		// becomes 300x400.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
		bmpHeight = bitmap.getHeight();
		bmpWidth = bitmap.getWidth();
		imageView.setImageBitmap(bitmap);
	}

	public void turnRight() {
		try {
			 Matrix matrix = new Matrix();   
			  matrix.postRotate(90);
			  dealBitmap(matrix);
		} catch (Exception e) {
			logThrowable(e);
		}

	}

	public void turnLeft() {
		try {
			 Matrix matrix = new Matrix();   
			  matrix.postRotate(-90);
			  dealBitmap(matrix);
		} catch (Exception e) {
			logThrowable(e);
		}

	}

	public void zuoyou() {
		try {
			Matrix matrix = new Matrix();
	        // A horizontal mirror; createBitmap places the result at the origin.
	        matrix.setScale(-1,1);
	        matrix.postTranslate(bitmap.getWidth() * 2,0);
	          dealBitmap(matrix);
		} catch (Exception e) {
			logThrowable(e);
		}

	}

	
	@ClickMethod(R.id.clickShangXia)
	protected void clickShangXia(View v) {
		try {
			Matrix matrix = new Matrix();
	        // A vertical mirror, built the same way as zuoyou but on the y axis.
	        matrix.setScale(1,-1);
	        matrix.postTranslate(0,bitmap.getHeight()*2);
	          dealBitmap(matrix);
		} catch (Exception e) {
			logThrowable(e);
		}

	}

	
}

/*
 * Shows the image from the "file" extra and lets the user rotate it 90 degrees either way or
 * mirror it horizontally or vertically. Each change builds a new bitmap in dealBitmap, which also
 * updates the stored size. Saving writes the current bitmap as a PNG to "temp" in the cache dir
 * and returns that file as "file" with RESULT_OK.
 */
package cn.com.melnovia.ui.shequ;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.ui.base.BaseAct;

import com.sellatro.baby.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDealAct extends BaseAct {
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton leftIb;
	@InjectView(R.id.deal_image_iv)
	private ImageView imageView;

	Bitmap bitmap;
	/**
	 * The size of the current bitmap. dealBitmap reads it as the source rectangle and refreshes it
	 * after every change, because a rotation swaps the sides: 400x300 becomes 300x400.
	 */
	int bmpWidth;
	int bmpHeight;
	int rotate = 0;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.deal_image);
		File file = (File) getIntent().getSerializableExtra("file");
		BitmapDrawable createFromPath = (BitmapDrawable) BitmapDrawable
				.createFromPath(file.getAbsolutePath());
		bitmap = createFromPath.getBitmap();
		isNull("bitmap", bitmap);
		imageView.setImageBitmap(bitmap);
		bmpHeight = bitmap.getHeight();
		bmpWidth = bitmap.getWidth();
		onInitView();
	}

	private void onInitView() {
		setText(titleTv, "图片预览");
		leftIb.setBackgroundResource(R.drawable.i_title_bt_return);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_save);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View view) {
		closeAct();
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void clickSave(View view) {
		File file = Bitmap2Bytes(bitmap);
		Intent intent = new Intent();
		intent.putExtra("file", file);
		closeActForOldAndResult(intent, RESULT_OK);
	}

	/**
	 * Every save writes the same cache file, "temp", so each save overwrites the one before. Any
	 * exception makes it return null, and that null is what the caller passes back.
	 */
	private File Bitmap2Bytes(Bitmap bm) {
		File file = null;
		try {
			file = new File(getCacheDir(), "temp");
			FileOutputStream outputStream = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
		} catch (Exception e) {
			file = null;
		}
		return file;
	}

	@ClickMethod(R.id.deal_image_bt_left_xuan)
	protected void clickZuoXuan(View view) {
		turnLeft();
	}

	@ClickMethod(R.id.deal_image_bt_right_xuan)
	protected void clickYouXuan(View view) {
		turnRight();
	}

	@ClickMethod(R.id.deal_image_bt_zuoyou)
	protected void clickZuoYou(View view) {
		zuoyou();
	}
	/**
	 * Builds a new bitmap from the whole current one through the matrix with filtering on, then
	 * refreshes the stored size and the view.
	 */
	private void dealBitmap(Matrix matrix) {
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix,
				true);
		// 设置成新的图片
		bmpHeight = bitmap.getHeight();
		bmpWidth = bitmap.getWidth();
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 顺时针方向旋转
	 */
	public void turnRight() {
		try {
			Matrix matrix = new Matrix();
			// A positive 90 turns the image clockwise, and turnLeft uses -90 for
			// counter-clockwise.
			matrix.postRotate(90);
			dealBitmap(matrix);
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * 逆时针方向旋转
	 */
	public void turnLeft() {
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			dealBitmap(matrix);
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * 左右翻转
	 */
	public void zuoyou() {
		try {
			Matrix matrix = new Matrix();
			// 参数为1和-1，左右上下位置改变，但是倾斜角度不变
			matrix.setScale(-1, 1);
			matrix.postTranslate(bitmap.getWidth() * 2, 0);
			dealBitmap(matrix);
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * 上下翻转
	 */
	@ClickMethod(R.id.deal_image_bt_shangxia)
	protected void clickShangXia(View view) {
		try {
			Matrix matrix = new Matrix();
			// A scale of -1 on y mirrors the image top to bottom.
			matrix.setScale(1, -1);
			matrix.postTranslate(0, bitmap.getHeight() * 2);
			dealBitmap(matrix);
		} catch (Exception e) {
			exception(e);
		}
	}
}

/*
 * Shows a crash passed in the launching intent under the "exception" extra: the throwable's text,
 * then one line per stack frame. The left title button closes the screen. The right one draws the
 * whole window into a bitmap and writes it to the app's screenshot folder when external storage is
 * mounted.
 */
package cn.com.melnovia.ui.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.manage.ManageApp;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

public class CrashCatchAct extends BaseActivity {

	private String exInfoStr;

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton returnIb;
	@InjectView(R.id.crash_catch_tv_exception_info)
	private TextView exceptionInfoTv;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton takePicIb;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.crash_catch);
		returnIb.setBackgroundResource(R.drawable.i_title_bt_return);
		takePicIb.setBackgroundResource(R.drawable.i_title_bt_take_pic);
		setText(titleTv, "崩溃信息");
		// The extra must be present. The cause line uses toString, so it holds the throwable's
		// class name and message.
		Throwable ex = (Throwable) getIntent().getSerializableExtra("exception");
		StringBuffer sb = new StringBuffer();
		sb.append("崩溃信息:\n\r");
		sb.append("Caused by:" + ex.toString() + "\n\r");
		StackTraceElement[] stackArray = ex.getStackTrace();
		for (StackTraceElement stackTraceElement : stackArray) {
			sb.append(stackTraceElement.toString() + "\n\r");
		}
		exInfoStr = sb.toString();
		exceptionInfoTv.setText(exInfoStr);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickReturn(View view) {
		finish();
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void clickTakePic(View view) {
		// The window is drawn before the storage check, so the bitmap is made even when it cannot
		// be saved.
		Bitmap bitmap = captureScreen(getActivity());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String screenshotFileDir = ManageApp.getScreenshotFileDir(getContext());
			savePic(bitmap, screenshotFileDir);
		} else {
			toast("没有Sd卡。无法保存");
		}
	}

	private Bitmap captureScreen(Activity context) {
		View cv = context.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(cv.getWidth(), cv.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		cv.draw(canvas);
		return bmp;
	}

	private void savePic(Bitmap b, String fileDir) {
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Files are named by the current time in milliseconds, so each save gets a new name unless
		// two saves land in the same millisecond.
		File out = new File(file, System.currentTimeMillis() + ".jpg");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(out);
			if (fos != null) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
			toast("保存成功 图片地址:"+out.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			toast("截图保存失败");
		}
	}
}

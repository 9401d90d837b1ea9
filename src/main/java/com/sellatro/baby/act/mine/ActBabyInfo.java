/*
 * Edits a baby's avatar, nickname, gender and birthday and hands the values back to the calling
 * activity instead of saving them. onCreate fills the fields from the current user's first baby.
 * The avatar comes from the camera or the gallery via startActivityForResult: a camera shot goes
 * through a system crop, and the returned bitmap is written to a JPEG file and shown. The birthday
 * is picked on three wheel views built on first use; their listeners keep the day list matched to
 * the year and month and write the date into birthdayTv. clickSave checks the nickname and the
 * birthday text, then returns everything in the result intent.
 */
package com.sellatro.baby.act.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.compenent.wheelview.ArrayWheelAdapter;
import cn.com.melnovia.compenent.wheelview.OnWheelChangedListener;
import cn.com.melnovia.compenent.wheelview.WheelView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.DateUtils;
import cn.com.melnovia.utils.ImageUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.core.utils.DateUtilsNew;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActBabyInfo extends BaseActivity {

	@InjectView(R.id.avatarIv)
	private ImageView avatarIv;
	// =====昵称========
	@InjectView(R.id.nicknameEt)
	private EditText nicknameEt;
	// =====性别========
	@InjectView(R.id.genderTv)
	private TextView genderTv;
	@InjectView(R.id.genderIv)
	private ImageView genderIv;
	// ====生日=========
	@InjectView(R.id.birthdayTv)
	private TextView birthdayTv;

	// 数据
	// 头像
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Set to the camera output file by getPicFromCapture, then replaced by the saved
	 * babyAvatar.jpg once a bitmap comes back; clickSave returns whatever it holds as "avatar",
	 * which is null if no photo was taken or picked.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	// 性别
	private User user;
	/**
	 * True for any stored gender other than 1; toggled by clickGender and returned by clickSave.
	 */
	private boolean isGirl;

	/**
	 * Guards initWheelDate so the wheels are built only on the first clickBirthday.
	 */
	private boolean isInitDate;

	@InjectView(R.id.register_first_ll_wheel_date)
	private LinearLayout register_first_ll_wheel_date;

	@InjectView(R.id.yearDateWv)
	private WheelView yearDateWv;
	@InjectView(R.id.monthDateWv)
	private WheelView monthDateWv;
	@InjectView(R.id.dayDateWv)
	private WheelView dayDateWv;

	@InjectView(R.id.dateLl)
	private LinearLayout dateLl;

	/**
	 * initYearDateItem is also used directly as an index into the year array, so it must be below
	 * that array's length; the month and day defaults are overwritten from today's date in
	 * initWheelDate.
	 */
	private int initYearDateItem = 50;
	private int initMonthItem = 5;
	private int initDayItem = 14;
	private int visibleItems = 5;

	/**
	 * Track the wheel positions so the year and month listeners can rebuild and clamp the day
	 * list.
	 */
	private int currentYearDateItem = initYearDateItem;
	private int currentMonthDateItem = initMonthItem;
	private int currentDayDateItem = initDayItem;

	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_baby_info);

		user = AccountManager.getInstance().getNowUser(getContext());
		try {
			if (user != null) {
				// Any exception here, such as an empty baby list, is swallowed and leaves the
				// fields as the layout defines them.
				Baby baby = user.getBabaies().get(0);
				String faceUrl = baby.getFaceUrl();
				if (StringUtils.isNotBlank(faceUrl)) {
					setImageViewBg(avatarIv, faceUrl);
				}
				String nickname = baby.getName();
				if (StringUtils.isNotBlank(nickname)) {
					CharSequence faceCs = StringUtils
							.getFaceCs(nickname, this);
					nicknameEt.setText(faceCs);
					// The nickname goes through StringUtils.getFaceCs, and the cursor is placed at
					// the end of the converted text.
					nicknameEt.setSelection(faceCs.length());
				}
				// Gender 1 shows as boy ("男") and every other value, 0 included, as girl ("女").
				isGirl = baby.getGender() != 1;
				setText(genderTv, isGirl ? "女" : "男");
				setImageViewBg(genderIv,
						isGirl ? R.drawable.icon_baby_girl
								: R.drawable.icon_baby_boy);

				String birthday = baby.getBirthday();
				setText(birthdayTv, birthday);
			}
		} catch (Exception e) {
		}
	}

	public void clickBack(View view) {
		closeAct();
	}

	public void clickAvatar(View view) {
		new AlertDialog.Builder(this)
				.setTitle("选择相片")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(new String[] { "拍照选取", "从相册选取" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 of the dialog opens the camera and item 1 opens the
								// gallery.
								switch (which) {
								case 0:
									getPicFromCapture();
									break;
								case 1:
									getPicFromContent();
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	// 启动拍照
	private void getPicFromCapture() {
		// The camera path needs mounted external storage because the photo is written under
		// PHOTO_DIR; EXTRA_OUTPUT tells the camera app to write the full image to
		// mCurrentPhotoFile.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri u = Uri.fromFile(mCurrentPhotoFile);
			u.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	// 启动照片选取
	private void getPicFromContent() {
		// Starting the picker can throw when no app handles the intent, so a toast is shown
		// instead.
		try {
			Intent intentFromGallery = getPhotoPickIntent();
			startActivityForResult(intentFromGallery, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(ActBabyInfo.this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册中取图片
	 */
	public static Intent getPhotoPickIntent() {
		// The crop extras ask the picker for a square 200x200 crop, and "return-data" asks for the
		// bitmap in the "data" extra; onActivityResult checks that extra, so pickers that ignore
		// these extras leave the avatar unchanged.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 获取SD下的文件名
	 */
	private String getPhotoFileName() {
		return ImageUtils.getPhotoFileName(getContext());
	}

	/**
	 * 裁剪图片，未传入文件时使用最近一次拍照的文件
	 * 
	 * @param f
	 */
	protected void doCropPhoto(File f) {
		try {
			// With no file given, the last photo name from ImageUtils under PHOTO_DIR is cropped.
			if (f == null) {
				f = new File(PHOTO_DIR, ImageUtils
						.getLastPhotoFileName(getContext()));
			}
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			// The crop result reuses PHOTO_PICKED_WITH_DATA, so both the gallery flow and the
			// camera flow end in the same bitmap branch of onActivityResult.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(ActBabyInfo.this, "失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 调用系统组件裁剪图片
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// If no app handles this crop action, startActivityForResult throws and doCropPhoto shows
		// its failure toast.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");// 发送裁剪信号
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	public void clickGender(View view) {
		// This only changes local state; the new gender leaves the screen through clickSave.
		isGirl = !isGirl;
		setText(genderTv, isGirl ? "女" : "男");
		setImageViewBg(genderIv, isGirl ? R.drawable.icon_baby_girl
				: R.drawable.icon_baby_boy);
	}

	public void clickBirthday(View view) {
		viewShow(dateLl);
		inputHidden(nicknameEt);
		// The keyboard is hidden so it does not cover the picker, and the wheels are built only
		// once, so later opens keep the last choice.
		if (!isInitDate) {
			isInitDate = !isInitDate;
			initWheelDate();
		}
	}

	// 生日
	private void initWheelDate() {
		Calendar calendar = Calendar.getInstance();
		// The month index is Calendar's 0-based month and the day index is the day minus one, so
		// 15 March gives month item 2 and day item 14; the year stays at index 50.
		initMonthItem = calendar.get(Calendar.MONTH);
		initDayItem = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		/* 设置dateWheel滑动的个数 */
		yearDateWv.setVisibleItems(visibleItems);
		monthDateWv.setVisibleItems(visibleItems);
		dayDateWv.setVisibleItems(visibleItems);
		/* 处理日期的低层逻辑 */
		String[] yearArray = DateUtils.getEdcYearArray();
		yearDateWv.setAdapter(new ArrayWheelAdapter<String>(yearArray));
		yearDateWv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 处理闰月返回基础值
				if (currentMonthDateItem == Calendar.FEBRUARY) {
					String nowYear = getWvItem(yearDateWv);
					// 获取日期的字符串集合
					String[] dayArray = DateUtilsNew.getDayArray(nowYear,
							currentMonthDateItem);
					dayDateWv
							.setAdapter(new ArrayWheelAdapter<String>(dayArray));
					// 处理滚动天数
					if (currentDayDateItem >= dayArray.length) {
						currentDayDateItem = dayArray.length - 1;
					}
					dayDateWv.setCurrentItem(currentDayDateItem);
				}
				currentYearDateItem = newValue;
				setDateTv();
			}
		});
		yearDateWv.setCurrentItem(initYearDateItem);
		/* 处理日期的低层逻辑-end */
		/* 处理日期的低层逻辑 */
		monthDateWv
				.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew.getMonthArray()));
		monthDateWv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The month always changes the day count, so the day list is rebuilt every time;
				// moving from index 30 (the 31st) to a 30-entry month clamps the index to 29.
				currentMonthDateItem = newValue;
				String nowYear = getWvItem(yearDateWv);
				// 获取当前月份的总天数字符串集合
				String[] dayArray = DateUtilsNew.getDayArray(nowYear,
						currentMonthDateItem);
				// 处理滚动天数
				dayDateWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
				if (currentDayDateItem >= dayArray.length) {
					currentDayDateItem = dayArray.length - 1;
				}
				dayDateWv.setCurrentItem(currentDayDateItem);
				setDateTv();
			}
		});
		monthDateWv.setCurrentItem(initMonthItem);
		/* 处理日期的低层逻辑-end */
		/* 处理日期的低层逻辑 */
		dayDateWv.setAdapter(new ArrayWheelAdapter<String>(DateUtilsNew
				.getDayArray(yearArray[initYearDateItem], initMonthItem)));
		dayDateWv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				currentDayDateItem = newValue;
				setDateTv();
			}
		});
		dayDateWv.setCurrentItem(initDayItem);
		/* 处理日期的低层逻辑-end */
	}

	/**
	 * Returns "" when the wheel has no adapter or its index has no item, so an unset part makes
	 * the date text fail to parse at save.
	 */
	private String getWvItem(WheelView wv) {
		String item = "";
		try {
			item = wv.getAdapter().getItem(wv.getCurrentItem());
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * 设置出生日期文本的值
	 */
	protected void setDateTv() {
		setText(birthdayTv, getYmd1());
	}

	// 获取日期
	private String getYmd1() {
		// Joins the three wheel labels with '-', for example "2015", "03" and "14" become
		// "2015-03-14"; the exact format depends on the arrays' labels.
		return new StringBuilder().append(getWvItem(yearDateWv)).append("-")
				.append(getWvItem(monthDateWv)).append("-")
				.append(getWvItem(dayDateWv)).toString();
	}

	public void clickShadow(View view) {
		// Hiding the picker keeps the date already written into birthdayTv.
		viewGone(dateLl);
	}

	public void clickSave(View view) {
		/* 昵称 */
		String nickname = nicknameEt.getText().toString();
		// An empty nickname stops the save with a toast.
		if (StringUtils.isEmpty(nickname)) {
			toast("还没有设置姓名");
			return;
		}
		/* 生日 */
		String ymd = birthdayTv.getText().toString();
		// Only whether the text parses as yyyy-MM-dd is checked; the original text, not a
		// reformatted date, is sent back.
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			simpleDateFormat.parse(ymd);
		} catch (ParseException e) {
			toast("还没有选择宝宝生日");
			return;
		}

		// The result is passed to the caller and nothing is saved here; "avatar" carries the File
		// itself, or null.
		Intent intent = new Intent();
		intent.putExtra("avatar", mCurrentPhotoFile);
		intent.putExtra("nickname", nickname);
		intent.putExtra("gender", isGirl);
		intent.putExtra("birthday", ymd);
		closeActForResultOk(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker, camera and crop results are ignored.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so that file is sent on
			// to the crop.
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA:
			Bundle extras = data != null ? data.getExtras() : null;
			// Without a Bitmap in "data" the avatar stays as it was.
			if (extras == null || !(extras.get("data") instanceof Bitmap)) {
				break;
			}
			// 取得SDCard图片路径做显示
			String path = ManageApp.getImageFileDir(getContext());
			bitmap = (Bitmap) extras.get("data");

			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			int quality = 100;
			OutputStream stream = null;

			// The fixed file name means each new avatar overwrites the last one, and
			// mCurrentPhotoFile now points here, so clickSave returns the cropped image.
			mCurrentPhotoFile = new File(path, "babyAvatar.jpg");
			try {
				if (!mCurrentPhotoFile.exists()) {
					mCurrentPhotoFile.createNewFile();
				}
				stream = new FileOutputStream(mCurrentPhotoFile);
			} catch (Exception e) {
				logThrowable(e);
			}
			// Compress only when the stream was opened.
			if (stream != null) {
				bitmap.compress(format, quality, stream);
				try {
					stream.close();
				} catch (IOException e) {
					logThrowable(e);
				}
			}

			// The bitmap is shown even if writing the file failed.
			avatarIv.setImageBitmap(bitmap);

			break;
		}
	}

}

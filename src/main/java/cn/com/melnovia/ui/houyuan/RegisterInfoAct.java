/*
 * Lets a user complete or edit a profile and the first baby's details, then submits everything in
 * one HttpParam request. onCreateAct reads the register flag and the User passed in the Intent,
 * and initView copies that user's avatar, nickname, gender, location, introduction and baby state
 * into the form and into mirror fields (nickname, province, city, introduce, status, ymd). Click
 * handlers open wheel dialogs, a camera or gallery crop flow, and child screens whose results come
 * back through onActivityResult and update those same fields. saveClick validates and packs them,
 * and registerInfoHttp stores the returned user and closes the screen with RESULT_OK.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.compenent.wheelview.ArrayWheelAdapter;
import cn.com.melnovia.compenent.wheelview.OnWheelChangedListener;
import cn.com.melnovia.compenent.wheelview.WheelView;
import cn.com.melnovia.config.Citys;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.DateUtils;
import cn.com.melnovia.utils.ImageUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * [注册,完善个人信息]<br/>
 */
public class RegisterInfoAct extends BaseAct {
	/** [拍照标识符] **/
	private static final int CAMERA_WITH_DATA = 0;
	/** [PICKED标识符] **/
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	/** [拍照存储目录] **/
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/** [AlertDialog] */
	private AlertDialog alertDialog;
	/** [拍照文件] */
	private File mCurrentPhotoFile;// 最新拍照文件
	/** [APP中头像] **/
	private Bitmap myBitmap;
	/** [宝宝头像] **/
	private Bitmap babyBitmap;
	/** [标题bar右边的pass] */
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton passIb;// 完成
	/** [标题栏,标题] **/
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	/** [apptitle],[编辑个人信息],[注册个人信息] **/
	private final String TITLE_REGISTER = "完善个人信息";// 完善个人信息
	/**
	 * Chosen over TITLE_REGISTER when the register_info extra is false or absent.
	 */
	private final String TITLE_EDIT = "编辑个人信息";// 编辑个人信息
	/** [是否从注册流程进入] **/
	private boolean isRegisterInfo;
	/** [当前用户] **/
	private User user;

	/** [address province city] */
	private String province, city;
	/** [nickname introduce] **/
	private String nickname, introduce;
	/** [宝宝状态] **/
	private int status;// 宝宝状态
	@InjectView(R.id.i_edit_info_iv_avatar)
	private ImageView avatarIv;// 头像
	@InjectView(R.id.i_edit_info_et_nickname)
	private EditText nicknameEt;// 昵称
	@InjectView(R.id.i_edit_info_rb_mama)
	private RadioButton mamaRb;// 妈妈
	@InjectView(R.id.i_edit_info_rb_baba)
	private RadioButton babaRb;// 爸爸
	@InjectView(R.id.i_edit_info_rg_parent)
	private RadioGroup parentRg;// 性别
	/**
	 * Kept in step with parentRg by the listener set in initView; saveClick sends true as gender
	 * "0" and false as "1".
	 */
	private boolean isMama = true;
	/** [宝宝性别],[RG] **/
	@InjectView(R.id.i_edit_info_rb_boy)
	private RadioButton boyRb;// 男
	@InjectView(R.id.i_edit_info_rb_girl)
	private RadioButton girlRb;// 女
	@InjectView(R.id.i_edit_info_rg_baby_gendar)
	private RadioGroup babyRg;
	/**
	 * Changed by the babyRg listener, which initView attaches only when the loaded baby is already
	 * born; saveClick sends true as baby_gender "1" and false as "0".
	 */
	private boolean isBoy = true;
	/** [简介请求码] **/
	private final int REQUEST_CODE_INTRODUCE = 2;// 简介
	@InjectView(R.id.i_edit_info_ll_edc)
	private LinearLayout edcLl;// 预产期
	@InjectView(R.id.i_edit_info_ll_baby)
	private LinearLayout babyLl;// 宝宝信息
	@InjectView(R.id.i_edit_info_tv_status)
	private TextView statusTv;// 状态信息
	@InjectView(R.id.i_edit_info_tv_edc)
	private TextView edcTv;// [预产期]
	/**
	 * Built by the due-date dialog as year, month and day wheel items joined with hyphens;
	 * saveClick parses it with the pattern yyyy-MM-dd and sends it as baby_birthday when status is
	 * 1.
	 */
	private String edcYmd;// [预产期]
	@InjectView(R.id.i_edit_info_tv_position)
	private TextView positionTv;// [所在地]
	@InjectView(R.id.i_edit_info_tv_introduce)
	private TextView introduceTv;// [简介]
	/** [宝宝信息] **/
	@InjectView(R.id.i_edit_info_iv_avatar_baby)
	private ImageView babyAvatarIv;// 头像
	@InjectView(R.id.i_edit_info_tv_baby_birthday)
	private TextView babyBirthdayTv;// 宝宝生日
	@InjectView(R.id.i_edit_info_et_baby_name)
	private EditText babyNameEt;// 宝宝昵称
	/**
	 * Set from the date part of the stored birthday in initView or by babyBirthdayClick; sent as
	 * baby_birthday when status is 2.
	 */
	private String ymd;// [宝宝生日]
	/**
	 * The request codes 0 to 3 are all distinct, so the switch in onActivityResult can tell each
	 * returning screen apart.
	 */
	private final int REQUEST_CODE_PHONE = 3;// 手机
	/** [选择图片,拍照文件,fileName,file] **/
	private boolean isMyAvatar;// true 我的头像,false 宝宝头像
	/**
	 * Written in onActivityResult with the cropped bitmap as JPEG; saveClick attaches each one
	 * only if its file exists on disk.
	 */
	private File myfile,// APP中存储的头像
			babyfile;// 宝宝头像存在文件
	/** [显示条数] **/
	private int visibleItems = 5;// 条目显示5条

	/*
	 * [oncreat]
	 */
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_edit_info);
		// Defaults to false, so callers that leave out the extra get the edit title.
		isRegisterInfo = getIntent().getBooleanExtra(
				"register_info", false);
		// initView dereferences this user at once, so the launching Intent must carry a User under
		// "user".
		user = (User) getIntent().getSerializableExtra("user");
		onInitView();
	}

	/** [初始化标题,背景,图片] **/
	protected void onInitView() {
		if (!isRegisterInfo) {
			// 如果不是从注册界面进入
			setText(titleTv, TITLE_EDIT);// 填充标题
		} else {
			setText(titleTv, TITLE_REGISTER);// 填充标题
		}
		viewGone(R.id.i_title_bar_ib_left);
		viewGone(R.id.i_title_bar_ib_right);
		// Restyles the same right button that was hidden on the line above.
		passIb.setBackgroundResource(R.drawable.i_title_bt_pass);
		initView();
	}

	/** [ui初始化] **/
	private void initView() {
		// 初始化不经常改变的数据
		int mobileCheck = user.getMobileCheck();
		// A mobileCheck of 0 shows the phone verification row and its divider; any other value
		// hides both.
		if (mobileCheck == 0) {
			// 未认证
			viewShow(R.id.i_edit_info_ll_phone);// 手机认证
			viewShow(R.id.i_edit_info_ll_phone_divider);
		} else {
			viewGone(R.id.i_edit_info_ll_phone);// 手机认证
			viewGone(R.id.i_edit_info_ll_phone_divider);
		}
		// 我的头像
		String faceUrl = user.getFaceUrl();
		if (StringUtils.isNotBlank(faceUrl)) {
			// The default avatar drawable is passed along with the URL; when the URL is blank the
			// view keeps its layout image.
			setImageView(avatarIv, faceUrl, R.drawable.i_default_avatar);
		}
		// [填充昵称]
		String nickname = user.getNickname();
		if (StringUtils.isNotBlank(nickname)) {
			// getFaceCs renders face codes as images; saveClick reverses this with getStringFace
			// before sending the nickname.
			nicknameEt.setText(StringUtils.getFaceCs(nickname, this));
			this.nickname = nickname;
		}
		// [用户性别]
		isMama = user.getGender() != 1;
		mamaRb.setChecked(isMama);
		babaRb.setChecked(!isMama);
		parentRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// true 妈妈 false 爸爸

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				isMama = checkedId == R.id.i_edit_info_rb_mama;
			}
		});

		// [所在地] 居住地
		String province = user.getProvince();
		String city = user.getCity();
		// The location is shown only when both parts are non-blank; otherwise province and city
		// stay null, and saveClick refuses to submit until the wheel dialog fills them.
		if (StringUtils.isNotBlank(province, city)) {
			setText(positionTv, new StringBuilder(String.valueOf(province)).append(" ").append(
					city).toString());
			this.province = province;
			this.city = city;
		}
		// [简介] 编辑
		String info = user.getInfo();
		if (StringUtils.isNotBlank(info)) {
			introduceTv.setText(StringUtils.getFaceCs(info, this));
			introduce = info;
		}
		// [状态]
		ArrayList<Baby> babaies = user.getBabaies();
		// Only the first baby in the list is used; the rest are ignored by this screen.
		if (babaies != null && babaies.size() > 0) {
			Baby baby = babaies.get(0);
			String birthday = baby.getBirthday();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(birthday);
				long time = date.getTime();
				// A birthday later than now is read as a due date (status 1); now or earlier means
				// the baby is born (status 2). A value one day ahead gives 1.
				if (time > System.currentTimeMillis()) {
					// 怀孕,预产期
					status = 1;
				} else {
					// 已经出生的宝宝
					status = 2;
				}
			} catch (Exception e) {
				// On a parse failure status keeps its prior value, which is 0 on a fresh screen.
				exception(e);
			}
			// status doubles as an index into arrayFruit: 0 preparing, 1 pregnant, 2 born.
			statusTv.setText(arrayFruit[status]);

			// Only the born case fills and shows the baby section; for status 1 nothing else is
			// shown here and edcYmd stays null.
			if (status == 2) {
				viewShow(babyLl);
				// 已经有宝宝了
				// 宝宝头像
				String babyFaceUrl = baby.getFaceUrl();
				if (StringUtils.isNotBlank(babyFaceUrl)) {
					setImageView(babyAvatarIv, babyFaceUrl,
							R.drawable.i_default_avatar);
				}
				// 宝宝昵称
				String name = baby.getName();
				if (StringUtils.isNotBlank(name)) {
					babyNameEt.setText(StringUtils.getFaceCs(name, this));
				}
				// 宝宝性别
				isBoy = baby.getGender() == 1;
				boyRb.setChecked(isBoy);
				girlRb.setChecked(!isBoy);
				babyRg
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								isBoy = checkedId == R.id.i_edit_info_rb_boy;
							}
						});
				// 宝宝生日
				birthday = birthday.split(" ")[0];
				if (StringUtils.isNotBlank(birthday)) {
					babyBirthdayTv.setText(birthday);
					ymd = birthday;
				}

			}
		} else {
			// With no babies, status stays at 0 and the label shows the first arrayFruit entry.
			statusTv.setText(arrayFruit[0]);
		}

	}

	/*
	 * [pass]
	 */
	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void rightClick(View view) {
		// The pass button closes the screen without sending anything.
		closeActForOld();
	}

	/*
	 * [手机认证]
	 */
	@ClickMethod({ R.id.i_edit_info_ll_phone })
	protected void phoneClick(View view) {
		Intent intent = new Intent(this, RegisterPhone.class);
		// An OK result under this code hides the phone row in onActivityResult.
		openActForNewAndResult(intent, REQUEST_CODE_PHONE);
	}

	/*
	 * [头像]
	 */
	@ClickMethod({ R.id.i_edit_info_ll_avatar, R.id.i_edit_info_ll_baby_avatar })
	protected void avatarClick(View view) {
		// Which row was tapped decides whether the picked image becomes the user's or the baby's
		// avatar.
		if (view.getId() == R.id.i_edit_info_ll_avatar) {
			// my
			isMyAvatar = true;
		} else {
			// baby
			isMyAvatar = false;
		}
		// [储存状态]
		ImageUtils.storeIsAvatar(getContext(), isMyAvatar);
		// Index 0 starts the camera and index 1 the gallery, matching the switch below.
		final String[] goodsDistributorType = new String[] { "拍照选取", "从相册选取" };
		new AlertDialog.Builder(this).setTitle("选择相片").setIcon(
				android.R.drawable.ic_dialog_info).setItems(
				goodsDistributorType, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 从照相机选取
							getPicFromCapture();
							break;
						case 1: // 从相册选取
							getPicFromContent();
							break;
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * [拍照]
	 */
	private void getPicFromCapture() {
		// The camera path needs mounted external storage because the photo is written under
		// PHOTO_DIR.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
			// Kept so onActivityResult can hand this exact file to the crop step.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			uri.toString();

			// The "output" extra asks the camera app to write the photo to this file instead of
			// returning it in the result.
			intent.putExtra("output", Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	/**
	 * [生成拍照图片文件名]
	 */
	private String getPhotoFileName() {
		return ImageUtils.getPhotoFileName(getContext());
	}

	/**
	 * [本地相册选择]
	 */
	private void getPicFromContent() {

		try {
			Intent intent = getPhotoPickIntent();
			// If no app can take the intent, a toast is shown instead.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * [从相册选取并剪辑图片的Intent]
	 */
	public static Intent getPhotoPickIntent() {
		// The crop extras ask for a square 1:1 crop scaled to 200 by 200 and returned inside the
		// result data, where ImageUtils.getPickedBitmap reads it; getCropImageIntent uses the same
		// extras.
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
	 * [选择所在地]
	 */
	@ClickMethod(R.id.i_edit_info_ll_selete_position)
	protected void positionClick(View view) {
		// 滚轮列表
		View layout = inflate(R.layout.i_position);
		final WheelView province_wv = (WheelView) layout.findViewById(R.id.i_position_province);
		final WheelView city_wv = (WheelView) layout.findViewById(R.id.i_position_city);
		province_wv.setVisibleItems(visibleItems);
		province_wv.setAdapter(new ArrayWheelAdapter<String>(Citys.PROVINCES));
		city_wv.setVisibleItems(visibleItems);
		// Each province change rebuilds the city wheel from the matching row of Citys.CITIES and
		// centres it, so PROVINCES and CITIES must share the same order and length.
		province_wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				city_wv.setAdapter(new ArrayWheelAdapter<String>(
						Citys.CITIES[newValue]));
				// Centres on the middle city: a province with 11 cities starts at index 5.
				city_wv.setCurrentItem(Citys.CITIES[newValue].length / 2);
			}
		});

		// The dialog opens on the middle province, e.g. index 17 when there are 34 provinces.
		int item = Citys.PROVINCES.length / 2;
		province_wv.setCurrentItem(item);// 设置默认显示的对象
		// Fills the city wheel directly for the starting province so it has items before any
		// province change.
		city_wv.setAdapter(new ArrayWheelAdapter<String>(Citys.CITIES[item]));
		city_wv.setCurrentItem(Citys.CITIES[item].length / 2);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("所在地：");
		ab.setView(layout);
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The shared fields change only on OK; cancel keeps the earlier location.
				province = province_wv.getAdapter().getItem(
						province_wv.getCurrentItem());
				city = city_wv.getAdapter().getItem(city_wv.getCurrentItem());
				setText(positionTv, new StringBuilder(String.valueOf(province)).append(" ")
						.append(city).toString());
			}
		});
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}

	/**
	 * [状态]
	 */
	final String[] arrayFruit = new String[] { "备孕", // 备孕
		"怀孕", // 怀孕
		"宝宝已出生" };// 宝宝已出生

	/**
	 * Choosing a status switches the sections: 0 hides both, 1 shows only the due-date row, 2
	 * shows only the baby section. The chosen index is stored in status and sent as baby_status.
	 */
	@ClickMethod(R.id.i_edit_info_ll_status)
	protected void statusClick(View view) {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("状态信息")
				.setItems(arrayFruit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							viewGone(edcLl);
							viewGone(babyLl);
							break;
						case 1:
							viewShow(edcLl);
							viewGone(babyLl);
							break;
						case 2:
							viewShow(babyLl);
							viewGone(edcLl);
							break;
						}
						statusTv.setText(arrayFruit[which]);
						status = which;
					}
				}).setNegativeButton("取消", null).create();
		alertDialog.show();
	}

	/**
	 * [预产期]
	 */
	@ClickMethod(R.id.i_edit_info_ll_edc)
	protected void edcLlClick(View view) {
		// 滚轮列表
		View layout = inflate(R.layout.i_ymd);
		final WheelView yearWv = (WheelView) layout
				.findViewById(R.id.i_ymd_year);
		final WheelView monthWv = (WheelView) layout
				.findViewById(R.id.i_ymd_month);
		final WheelView dayWv = (WheelView) layout.findViewById(R.id.i_ymd_day);
		yearWv.setVisibleItems(visibleItems);
		yearWv.setAdapter(new ArrayWheelAdapter<String>(DateUtils
				.getEdcYearArray()));
		// Any year change reloads the month wheel and centres it, e.g. index 6 of 12 months.
		yearWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] monthArray = DateUtils.getMonthArray();
				monthWv.setAdapter(new ArrayWheelAdapter<String>(monthArray));
				monthWv.setCurrentItem(monthArray.length / 2);
			}
		});

		// A month change rebuilds the day list from the current year index and the new month
		// index, so the day count follows the chosen month, then centres the day wheel.
		monthWv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String[] dayArray = DateUtils.getDayArray(yearWv
						.getCurrentItem(), newValue);
				dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
				dayWv.setCurrentItem(dayArray.length / 2);
			}
		});

		monthWv.setVisibleItems(visibleItems);
		dayWv.setVisibleItems(visibleItems);

		// The year wheel opens at index 50, so getEdcYearArray must return more than 50 items.
		// Month and day wheels get adapters only through the listeners above.
		yearWv.setCurrentItem(50);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("预产期：");
		ab.setView(layout);
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// On OK the chosen items become both the display text with 年/月/日 markers and the
				// hyphenated edcYmd that saveClick parses.
				String year = yearWv.getAdapter().getItem(
						yearWv.getCurrentItem());
				String month = monthWv.getAdapter().getItem(
						monthWv.getCurrentItem());
				String day = dayWv.getAdapter().getItem(dayWv.getCurrentItem());
				setText(edcTv, new StringBuilder(String.valueOf(year)).append("年").append(month)
						.append("月").append(day).append("日").toString());
				edcYmd = new StringBuilder(String.valueOf(year)).append("-").append(month)
						.append("-").append(day).toString();
			}
		});
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}

	/*
	 * [介绍]
	 */
	@ClickMethod(R.id.i_edit_info_ll_introduce)
	protected void introduceClick(View view) {
		Intent intent = new Intent(this, WriteIntroduceAct.class);
		// The current introduction is passed so the editor starts with it; the new text comes back
		// under the same "introduce" key.
		intent.putExtra("introduce", introduce);
		openActForNewAndResult(intent, REQUEST_CODE_INTRODUCE);
	}

	/*
	 * [宝宝生日],
	 */
	@ClickMethod(R.id.i_edit_info_ll_baby_birthday)
	protected void babyBirthdayClick(View view) {
		// Any failure while building the dialog is logged instead of surfacing.
		try {
			// 滚轮列表
			View layout = inflate(R.layout.i_ymd);
			final WheelView yearWv = (WheelView) layout
					.findViewById(R.id.i_ymd_year);
			final WheelView monthWv = (WheelView) layout
					.findViewById(R.id.i_ymd_month);
			final WheelView dayWv = (WheelView) layout
					.findViewById(R.id.i_ymd_day);
			yearWv.setVisibleItems(visibleItems);
			yearWv.setAdapter(new ArrayWheelAdapter<String>(DateUtils
					.getBabyYearArray()));
			// Registered before the month adapter is set, so the day wheel follows month changes;
			// the year wheel has no listener, so a year change leaves the day list as it was.
			monthWv.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					String[] dayArray = DateUtils.getDayArray(yearWv
							.getCurrentItem(), newValue);
					dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
					dayWv.setCurrentItem(dayArray.length / 2);
				}
			});

			// Filled and centred here, e.g. index 6 of 12 months, because no year listener does it
			// in this dialog.
			monthWv.setAdapter(new ArrayWheelAdapter<String>(DateUtils.getMonthArray()));
			monthWv.setCurrentItem(DateUtils.getMonthArray().length / 2);
			monthWv.setVisibleItems(visibleItems);
			dayWv.setVisibleItems(visibleItems);

			// 定位在最后一项
			yearWv.setCurrentItem(DateUtils.getBabyYearArray().length - 1);

			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("宝宝生日：");
			ab.setView(layout);
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String year = yearWv.getAdapter().getItem(
							yearWv.getCurrentItem());
					String month = monthWv.getAdapter().getItem(
							monthWv.getCurrentItem());
					String day = dayWv.getAdapter().getItem(
							dayWv.getCurrentItem());
					setText(babyBirthdayTv, new StringBuilder(String.valueOf(year)).append("年")
							.append(month).append("月").append(day).append("日")
							.toString());
					ymd = new StringBuilder(String.valueOf(year)).append("-").append(month)
							.append("-").append(day).toString();
				}
			});
			ab.setNegativeButton("取消", null);
			ab.create().show();
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Only RESULT_OK is handled; a cancelled child screen leaves every field as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// The camera result goes to cropping, whose result returns under
				// PHOTO_PICKED_WITH_DATA, so camera and gallery both end in the branch below.
				doCropPhoto(mCurrentPhotoFile);
				break;
			case PHOTO_PICKED_WITH_DATA:
				// 剪辑后返回的图片
				logInfo("<-----------------PHOTO_PICKED_WITH_DATA---------------------->");
				Bundle extras = data.getExtras();
				String imageFileDir = ManageApp.getImageFileDir(getContext());
				// The target is read back from ImageUtils, where avatarClick stored it, rather
				// than taken from the field.
				isMyAvatar = ImageUtils.isAvatar(getContext());
				if (isMyAvatar) {
					myBitmap = ImageUtils.getPickedBitmap(getContext(), data);
					isNull("<------------------myBitmap---------------->", myBitmap);
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					int quality = 100;
					OutputStream stream = null;
					// A fixed file name, so each new pick overwrites the previous avatar file.
					myfile = new File(imageFileDir, "myAvatar.jpg");
					try {
						if (!myfile.exists()) {
							myfile.createNewFile();
						}
						stream = new FileOutputStream(myfile);
					} catch (Exception e) {
						exception(e);
					}
					// The bitmap is written as JPEG at quality 100 only if the stream opened; a
					// failure is logged and the image still appears on screen.
					if (stream != null) {
						myBitmap.compress(format, quality, stream);
					}
					avatarIv.setImageBitmap(myBitmap);
				} else {
					babyBitmap = ImageUtils.getPickedBitmap(getContext(), data);
					Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
					int quality = 100;
					OutputStream stream = null;
					// Same steps as the user's avatar, with the baby's fixed file and image view.
					babyfile = new File(imageFileDir, "babyAvatar.jpg");
					try {
						if (!babyfile.exists()) {
							babyfile.createNewFile();
						}
						stream = new FileOutputStream(babyfile);
					} catch (Exception e) {
						exception(e);
					}
					if (stream != null) {
						babyBitmap.compress(format, quality, stream);
					}
					babyAvatarIv.setImageBitmap(babyBitmap);
				}

				break;
			case REQUEST_CODE_INTRODUCE:
				// 写简介
				introduce = data.getStringExtra("introduce");
				if (StringUtils.isNotBlank(introduce)) {
					setText(introduceTv, introduce);
				} else {
					setText(introduceTv, "让别人认识自己");
				}
				break;
			// Any OK result from the phone screen counts as verified, and the row is hidden.
			case REQUEST_CODE_PHONE:
				// [手机认证 or 更换手机号码]
				viewGone(R.id.i_edit_info_ll_phone);
				viewGone(R.id.i_edit_info_ll_phone_divider);
				break;
			}
		}
	}

	/**
	 * [剪切图片]
	 */
	protected void doCropPhoto(File f) {
		try {
			// With no current photo file, the last file name recorded by ImageUtils is looked up
			// in PHOTO_DIR.
			if (f == null) {
				f = new File(PHOTO_DIR, ImageUtils.getLastPhotoFileName(
						getContext()));
			}
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Reusing PHOTO_PICKED_WITH_DATA sends the cropped bitmap through the same save path
			// as a gallery pick.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// Starts the camera's crop action on the given image with the same 1:1, 200 by 200
		// return-data extras as getPhotoPickIntent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	/*
	 * [完成编辑资料]
	 */
	@ClickMethod(R.id.i_edit_info_btn_save)
	protected void saveClick(View view) {
		// 1.昵称,头像,
		nickname = getStringFace(nicknameEt.getText());
		// The nickname is read with image spans turned back into face text; an empty result stops
		// the save before any dialog opens.
		if (StringUtils.isEmpty(nickname)) {
			toast("请填写一下昵称");
			return;
		}
		// A location is required, and these checks run before the progress dialog is created.
		if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)) {
			toast("请选择您所在的省市");
			return;
		}
		// The progress dialog opens here, and every later early return, the catch block and
		// registerInfoHttp dismiss it.
		alertDialog = getAlertDialog();
		try {
			// 后台服务
			HttpParam httpParam = new HttpParam(true);
			// The avatar is attached only after a pick has written the file.
			if (myfile != null && myfile.exists()) {
				httpParam.add("imgfile", myfile);
			}
			httpParam.add("nickname", nickname);
			httpParam.add("gender", isMama ? "0" : "1");
			if (StringUtils.isNotBlank(province) && StringUtils.isNotBlank(city)) {
				httpParam.add("province", province);
				httpParam.add("city", city);
			}
			if (StringUtils.isNotBlank(introduce)) {
				httpParam.add("info", introduce);
			}
			// Sent for every status; the birthday fields below depend on it.
			httpParam.add("baby_status", status + "");
			// A due date must be later than now. Parsing gives midnight of that day, so picking
			// today fails because midnight is not after the current time.
			if (status == 1) {
				String date;
				if (StringUtils.isNotBlank(edcYmd)) {
					date = edcYmd;
					try {
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
						long time = d.getTime();
						if (time <= System.currentTimeMillis()) {
							toast("预产期不能小于现在的时间");
							dialogCancel(alertDialog);
							return;
						}
					} catch (Exception e) {
						exception(e);
					}
				} else {
					// When no due date was picked, tomorrow's date is sent.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// Calendar.MONTH is zero-based, hence the pre-increment. The date is first
					// moved one day ahead. For example, March 14 gives "<year>-3-15".
					// Neither part is zero-padded.
					date = year + "-" + (++month) + "-" + (day);
				}
				httpParam.add("baby_birthday", date);
			}
			String date;
			// A birthday must be earlier than now; today passes, because its midnight is earlier
			// than the current time.
			if (status == 2) {
				if (StringUtils.isNotBlank(ymd)) {
					date = ymd;
					try {
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
						long time = d.getTime();
						if (time >= System.currentTimeMillis()) {
							toast("宝宝生日不能大于现在的时间");
							dialogCancel(alertDialog);
							return;
						}
					} catch (Exception e) {
						exception(e);
					}
				} else {
					// When no birthday was picked, today's date is sent in the same unpadded form.
					Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					date = year + "-" + (++month) + "-" + (day);
				}
				httpParam.add("baby_birthday", date);
				// Baby image, name and gender are sent only for status 2; the name is read as
				// plain text without face conversion.
				if (babyfile != null && babyfile.exists()) {
					httpParam.add("baby_imgfile", babyfile);
				}
				String name = babyNameEt.getText().toString();
				if (StringUtils.isNotBlank(name)) {
					httpParam.add("baby_name", name);
				}
				httpParam.add("baby_gender", isBoy ? "1" : "0");
			}
			// The reply arrives in registerInfoHttp, which carries the TS_REGISTER_INFO
			// annotation.
			new UserAPI(getContext()).registerInfo(httpParam, getHttpCallBack());
		} catch (Exception e) {
			// Any failure while building or sending shows a toast and dismisses the dialog so the
			// user can retry.
			exception(e);
			toast("提交失败");
			dialogCancel(alertDialog);
		}

	}

	/**
	 * Handles the reply to saveClick; the dialog is dismissed first so it closes on success, error
	 * code and parse failure alike.
	 */
	@HttpMethod(TaskType.TS_REGISTER_INFO)
	protected void registerInfoHttp(String data, int code) {
		dialogCancel(alertDialog);
		try {
			JSONObject jo = new JSONObject(data);
			Status status = resultStatus(jo);
			// A code of 0 means success; any other code shows the server's description and keeps
			// the screen open.
			if (status.getCode() == 0) {
				// The new user is built from the returned data, then the login flag from the
				// launching user and this screen's baby status are copied onto it.
				User user = BeanUtils.nowBean(User.class, resultReturnDataObj(jo));
				user.setOpenLogin(this.user.isOpenLogin());
				user.setBabyStatus(this.status);
				// The user is stored in three places: the account manager, the global UID and
				// COOKIE values, and the account cache as JSON.
				AccountManager.getInstance().setNowUser(getContext(), user);
				UserParameters.UID = user.getId() + "";
				UserParameters.COOKIE = user.getCookie();
				logInfo(user);
				AccountCache accountCache = new AccountCache(getContext());
				accountCache.setNowUser(BeanUtils.nowJson(user).toString());
				// The caller gets RESULT_OK only after all the stores above.
				closeActForOldAndResult(RESULT_OK);
			} else {
				toast(status.getDesc());
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * Turns face image spans back into face text. Start and end are read from the builder for each
	 * span, so offsets stay right as earlier replacements change the length.
	 */
	private String getStringFace(CharSequence cs) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String source = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			// Each span's source must be an integer string; Integer.valueOf throws otherwise.
			String face = FaceUtils.getStringFace(Integer.valueOf(source));
			ssb.replace(start, end, face);
		}
		// Drops any spans left after replacement so only plain text is returned.
		ssb.clearSpans();
		return ssb.toString();
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab";
	 * IO errors are swallowed, and whatever was read before the error is returned.
	 */
	private static String read(InputStream input) {
		BufferedReader br = null;
		StringBuilder sb = null;
		try {
			br = new BufferedReader(new InputStreamReader(input));
			sb = new StringBuilder();
			String str;
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
		} catch (IOException e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return sb != null ? sb.toString() : "";
	}

}

/*
 * Shows a profile form and sends it to the server, both to complete a new registration and to edit
 * an existing profile; the intent extra "register_info" picks the mode. initView fills the form
 * from the User passed in the intent, and then click handlers, wheel-picker dialogs and child
 * screens write their choices into fields such as province, city, status, edcYmd, ymd and the two
 * avatar files. Camera shots go to a crop screen, and both the crop and gallery routes come back
 * as PHOTO_PICKED_WITH_DATA, where the bitmap is shown and written to a JPEG. clickSave checks the
 * fields, builds an HttpParam and calls UserAPI.registerInfo. registerInfoHttp, tagged with the
 * matching task type, parses the reply, stores the new user in the account stores and closes with
 * RESULT_OK.
 */
package com.sellatro.baby.act.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.DateUtils;
import cn.com.melnovia.utils.ImageUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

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
 * The fields below the views hold the values clickSave actually sends; the views only mirror them,
 * apart from the nickname, which is read from its EditText at save time.
 */
public class ActRegisterInfo extends BaseActivity {

    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    /**
     * onInitView picks one of these two titles from isRegisterInfo.
     */
    private final String TITLE_REGISTER = "完善个人信息";
    private final String TITLE_EDIT = "编辑个人信息";

    @InjectView(R.id.i_edit_info_et_nickname)
    private EditText nicknameEt;

    @InjectView(R.id.parentIv)
    private ImageView parentIv;

    @InjectView(R.id.parentTv)
    private TextView parentTv;

    /**
     * Sent as gender "0" when true and "1" when false; initView treats any gender other than 1 as
     * mama.
     */
    private boolean isMama = true;

    @InjectView(R.id.i_edit_info_tv_position)
    private TextView positionTv;

    @InjectView(R.id.i_edit_info_tv_status)
    private TextView statusTv;

    @InjectView(R.id.i_edit_info_tv_edc)
    private TextView edcTv;

    @InjectView(R.id.i_edit_info_tv_baby_birthday)
    private TextView babyBirthdayTv;

    @InjectView(R.id.i_edit_info_iv_avatar)
    private ImageView avatarIv;

    @InjectView(R.id.i_edit_info_tv_introduce)
    private TextView introduceTv;

    @InjectView(R.id.i_edit_info_rg_parent)
    private RadioGroup parentRg;

    @InjectView(R.id.i_edit_info_rg_baby_gendar)
    private RadioGroup babyRg;

    @InjectView(R.id.i_edit_info_iv_avatar_baby)
    private ImageView babyAvatarIv;

    @InjectView(R.id.i_edit_info_rb_boy)
    private RadioButton boyRb;

    @InjectView(R.id.i_edit_info_rb_girl)
    private RadioButton girlRb;

    @InjectView(R.id.i_edit_info_et_baby_name)
    private EditText babyNameEt;

    @InjectView(R.id.i_title_bar_ib_right)
    private ImageButton passIb;

    /**
     * Read from the "user" intent extra and dereferenced at once by initView, so the caller must
     * supply it; registerInfoHttp also copies its open-login flag onto the new user.
     */
    private User user;

    /**
     * Set by clickAvatar, but onActivityResult reloads it from ImageUtils rather than trusting
     * this field.
     */
    private boolean isMyAvatar;
    private Bitmap myBitmap;
    private Bitmap babyBitmap;
    /**
     * Sent as baby_gender "1" for a boy and "0" otherwise; ActBabyInfo's result sets it to the
     * inverse of its "gender" flag.
     */
    private boolean isBoy = true;
    /**
     * Also makes onKeyDown swallow the back key and hides the title bar's left button, so the only
     * way out is a successful save.
     */
    private boolean isRegisterInfo;// 是注册信息
    /**
     * Only uploaded if the file exists at save time; it is rewritten on every picked own-avatar
     * image.
     */
    private File myfile;
    /**
     * Set either from a picked image or from the File returned by ActBabyInfo; uploaded only when
     * status is STATUS_HAS_BABY.
     */
    private File babyfile;

    /**
     * Stays null until both province and city are known; clickSave refuses to submit while either
     * is empty.
     */
    private String province;
    private String city;
    /**
     * One of the STATUS_ constants; used both as the index into arrayFruit and as the baby_status
     * value.
     */
    private int status;
    /**
     * Due date as "year-month-day" text from the wheel picker or from ActPregnentInfo; clickSave
     * parses it with "yyyy-MM-dd".
     */
    private String edcYmd;
    /**
     * Baby birthday in the same "year-month-day" form, from the birthday picker or ActBabyInfo.
     */
    private String ymd;
    private String introduce;
    private String nickname;
    private String babyName;

    /**
     * These request codes must differ from CAMERA_WITH_DATA (0) and PHOTO_PICKED_WITH_DATA (1),
     * because one switch in onActivityResult routes all of them.
     */
    private final int REQUEST_CODE_INTRODUCE = 2;
    private final int REQUEST_CODE_PHONE = 3;
    private final int REQUEST_CODE_PREGNENT_INFO = 4;
    private final int REQUEST_CODE_BABY_INFO = 5;

    /**
     * Built once when the class loads, from external storage plus DCIM/Camera; getPicFromCapture
     * creates it before use.
     */
    private final static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM" + "/Camera");
    private static final int CAMERA_WITH_DATA = 0;
    private static final int PHOTO_PICKED_WITH_DATA = 1;

    /**
     * An instance field, so it is lost if the activity is recreated while the camera runs;
     * doCropPhoto then rebuilds the path from ImageUtils.getLastPhotoFileName.
     */
    private File mCurrentPhotoFile;

    private static final int STATUS_BEIYUN = 0;// 备孕
    private static final int STATUS_HUAIYUN = 1;// 有身孕中
    private static final int STATUS_HAS_BABY = 2;//有宝宝了

    /**
     * Shared by every wheel in the region and date dialogs.
     */
    private int visibleItems = 5;// 滚轮显示的item个数

    /**
     * Indexes match the STATUS_ constants 0, 1 and 2, so arrayFruit[status] gives the label for
     * the current status.
     */
    final String[] arrayFruit = new String[] { "备孕", "怀孕", "宝宝已出生" };

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        // The layout is set before onInitView, and the intent extras are read before it, because
        // initView needs both the views and user.
        setContentView(R.layout.a_act_register_info);

        // Defaults to false, so a caller that omits the extra opens the edit mode.
        isRegisterInfo = getIntent().getBooleanExtra("register_info", false);
        user = (User) getIntent().getSerializableExtra("user");

        onInitView();
    }

    protected void onInitView() {
        if (isRegisterInfo) {
            setText(titleTv, TITLE_REGISTER);

            // Hiding the left button goes with onKeyDown's blocking of back, keeping a new user on
            // this screen until the save succeeds.
            viewGone(R.id.i_title_bar_ib_left);
        } else {
            setText(titleTv, TITLE_EDIT);
        }

        initView();
    }

    private void initView() {

        String faceUrl = user.getFaceUrl();
        if (StringUtils.isNotBlank(faceUrl)) {
            setImageViewBg(avatarIv, faceUrl);
        }

        String nickname = user.getNickname();
        if (StringUtils.isNotBlank(nickname)) {
            nicknameEt.setText(StringUtils.getFaceCs(nickname, this));
            this.nickname = nickname;
        }

        // Gender 1 shows father; 0 or any other value shows mother, and that choice is sent back
        // as "0".
        isMama = user.getGender() != 1;
        setText(parentTv, isMama ? "妈妈" : "爸爸");
        setImageViewBg(parentIv, (isMama ? R.drawable.icon_user_info_mama : R.drawable.icon_user_info_baba));

        String province = user.getProvince();
        String city = user.getCity();
        // Both parts must be non-blank; otherwise the fields stay null and the user has to pick a
        // region before saving.
        if (StringUtils.isNotBlank(province, city)) {
            setText(positionTv, new StringBuilder(province).append(" ").append(city).toString());

            this.province = province;
            this.city = city;
        }

        String info = user.getInfo();
        if (StringUtils.isNotBlank(info)) {
            introduceTv.setText(StringUtils.getFaceCs(info, this));
            introduce = info;
        }

        // Only the first baby in the list drives the status shown here.
        ArrayList<Baby> babaies = user.getBabaies();

        if (babaies != null && babaies.size() > 0) {
            Baby baby = babaies.get(0);

            String birthday = baby.getBirthday();

            // Stored birthdays carry a time part, unlike the "yyyy-MM-dd" text used on save; if
            // parsing fails, status keeps its previous value, 0 on a fresh screen, and that label
            // is still shown.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date parse = sdf.parse(birthday);
                long time = parse.getTime();
                // A birthday after now is read as a due date, giving pregnant; a birthday today or
                // earlier means the baby has been born.
                if (time > System.currentTimeMillis()) {
                    status = STATUS_HUAIYUN;
                } else {
                    status = STATUS_HAS_BABY;
                }
            } catch (Exception e) {
                logThrowable(e);
            }
            statusTv.setText(arrayFruit[status]);
        } else {
            statusTv.setText(arrayFruit[STATUS_BEIYUN]);
        }
    }

    // 我的关系
    public void clickParent(View v) {

        // Each click flips the choice; nothing is sent until clickSave.
        isMama = !isMama;
        setText(parentTv, isMama ? "妈妈" : "爸爸");
        setImageViewBg(parentIv, (isMama ? R.drawable.icon_user_info_mama : R.drawable.icon_user_info_baba));
    }

    public void clickBack(View v) {
        closeAct();
    }

    public void clickPhone(View v) {
        Intent intent = new Intent(this, ActRegisterPhone.class);
        // When the phone screen returns RESULT_OK, onActivityResult hides the phone row and its
        // divider.
        openActForNewAndResult(intent, REQUEST_CODE_PHONE);
    }

    // 更换头像
    public void clickAvatar(View v) {

        // Only the view i_edit_info_ll_avatar counts as the user's own avatar; any other view
        // wired to this handler means the baby avatar.
        if (v.getId() == R.id.i_edit_info_ll_avatar) {
            isMyAvatar = true;
        } else {
            isMyAvatar = false;
        }

        // onActivityResult reads the target back from this stored value, not from the field.
        ImageUtils.storeIsAvatar(getContext(), isMyAvatar);

        new AlertDialog.Builder(this).setTitle("选择相片").setIcon(
                android.R.drawable.ic_dialog_info).setItems(new String[] { "拍照选取", "从相册选取" },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the item order: 0 opens the camera and 1 the gallery
                        // picker.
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

    private void getPicFromCapture() {
        // The camera is started only when external storage is mounted, since the photo is written
        // under PHOTO_DIR.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fromFile = Uri.fromFile(mCurrentPhotoFile);
            fromFile.toString();
            // With EXTRA_OUTPUT the camera writes the full image to mCurrentPhotoFile; the
            // CAMERA_WITH_DATA result then sends that file on to cropping.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } else {
            toast("没有sd卡");
        }
    }

    private String getPhotoFileName() {
        return ImageUtils.getPhotoFileName(getContext());
    }

    private void getPicFromContent() {

        // A failure to start the picker, such as no app handling the intent, is caught and shown
        // as a toast instead of crashing.
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for a 1:1 crop at 200 by 200 with the bitmap returned in the result; it carries the
     * same extras as getCropImageIntent, so both image routes are handled alike under
     * PHOTO_PICKED_WITH_DATA.
     */
    public static Intent getPhotoPickIntent() {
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

    // 选择地区
    public void clickCity(View v) {

        View positionView = inflate(R.layout.i_position);
        final WheelView provinceWv = (WheelView) positionView.findViewById(R.id.i_position_province);
        final WheelView cityWv = (WheelView) positionView.findViewById(R.id.i_position_city);

        provinceWv.setVisibleItems(visibleItems);
        provinceWv.setAdapter(new ArrayWheelAdapter<String>(Citys.PROVINCES));

        cityWv.setVisibleItems(visibleItems);

        // Each province change replaces the city list with Citys.CITIES at the same index, so the
        // two arrays must stay aligned.
        provinceWv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                cityWv.setAdapter(new ArrayWheelAdapter<String>(Citys.CITIES[newValue]));
                // Starts on the middle city: with 11 cities, 11 / 2 = 5.
                cityWv.setCurrentItem(Citys.CITIES[newValue].length / 2);
            }
        });

        // The dialog opens on the middle province, e.g. index 17 for a list of 34; the city wheel
        // is also filled directly below, so its first contents do not rely on the listener firing.
        int initItem = Citys.PROVINCES.length / 2;
        provinceWv.setCurrentItem(initItem);
        cityWv.setAdapter(new ArrayWheelAdapter<String>(Citys.CITIES[initItem]));
        cityWv.setCurrentItem(Citys.CITIES[initItem].length / 2);

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("所在地：");
        ab.setView(positionView);
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values are read only when the dialog is confirmed; cancel leaves the earlier
                // province and city untouched.
                ActRegisterInfo.this.province = provinceWv.getAdapter().getItem(provinceWv.getCurrentItem());
                ActRegisterInfo.this.city = cityWv.getAdapter().getItem(cityWv.getCurrentItem());

                setText(positionTv, new StringBuilder(String.valueOf(ActRegisterInfo.this.province)).append(" ")
                        .append(ActRegisterInfo.this.city).toString());

            }
        });
        ab.setNegativeButton("取消", null);
        ab.create().show();
    }

    // 点击状态信息
    public void clickStatus(View v) {

        Dialog alertDialog = new AlertDialog.Builder(this).setTitle("状态信息").setItems(arrayFruit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the first option takes effect at once; the other two open a child
                        // screen, and status changes only when that screen returns RESULT_OK, so
                        // cancelling keeps the old status.
                        switch (which) {
                            case STATUS_BEIYUN:
                                statusTv.setText(arrayFruit[which]);
                                status = STATUS_BEIYUN;
                                break;
                            case STATUS_HUAIYUN:
                                openActForResult(ActPregnentInfo.class, REQUEST_CODE_PREGNENT_INFO);
                                break;

                            case STATUS_HAS_BABY:
                                openActForResult(ActBabyInfo.class, REQUEST_CODE_BABY_INFO);
                                break;
                        }

                    }
                }).setNegativeButton("取消", null).create();

        alertDialog.show();
    }

    // 点击预产期
    @ClickMethod(R.id.i_edit_info_ll_edc)
    protected void edcLlClick(View v) {

        View positionView = inflate(R.layout.i_ymd);
        final WheelView yearWv = (WheelView) positionView.findViewById(R.id.i_ymd_year);
        final WheelView monthWv = (WheelView) positionView.findViewById(R.id.i_ymd_month);
        final WheelView dayWv = (WheelView) positionView.findViewById(R.id.i_ymd_day);

        yearWv.setVisibleItems(visibleItems);
        yearWv.setAdapter(new ArrayWheelAdapter<String>(DateUtils.getEdcYearArray()));

        // Changing the year resets the month list to its middle entry, which in turn refreshes the
        // days through the month listener.
        yearWv.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String[] monthArray = DateUtils.getMonthArray();
                monthWv.setAdapter(new ArrayWheelAdapter<String>(monthArray));
                monthWv.setCurrentItem(monthArray.length / 2);
            }
        });

        monthWv.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // The year and month wheel indexes are passed, not their displayed values, so
                // DateUtils must read them against the same arrays the wheels use.
                String[] dayArray = DateUtils.getDayArray(yearWv.getCurrentItem(), newValue);

                dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
                dayWv.setCurrentItem(dayArray.length / 2);

            }
        });

        monthWv.setVisibleItems(visibleItems);
        dayWv.setVisibleItems(visibleItems);
        // The month and day wheels get adapters only inside the listeners above, so the year is
        // positioned after both are registered.
        yearWv.setCurrentItem(50);

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("预产期：");
        ab.setView(positionView);
        ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String year = yearWv.getAdapter().getItem(yearWv.getCurrentItem());
                String month = monthWv.getAdapter().getItem(monthWv.getCurrentItem());
                String day = dayWv.getAdapter().getItem(dayWv.getCurrentItem());

                // The label uses the year, month and day characters, while edcYmd keeps a dash
                // form for parsing; year y, month 5 and day 9 give y-5-9.
                setText(edcTv, new StringBuilder(String.valueOf(year)).append("年").append(month).append("月")
                        .append(day).append("日").toString());
                edcYmd = new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(day)
                        .toString();

            }
        });
        ab.setNegativeButton("取消", null);
        ab.create().show();
    }

    // 个人介绍
    public void clickIntroduce(View v) {

        Intent intent = new Intent(this, ActWriteIntroduce.class);

        // The editor starts from the user's saved info, not from any text edited earlier on this
        // screen.
        intent.putExtra("introduce", user.getInfo());

        openActForNewAndResult(intent, REQUEST_CODE_INTRODUCE);
    }

    // 点击宝宝生日
    @ClickMethod(R.id.i_edit_info_ll_baby_birthday)
    protected void babyBirthdayClick(View v) {

        // Any failure while building the dialog is logged, and no dialog is shown.
        try {
            View positionView = inflate(R.layout.i_ymd);
            final WheelView yearWv = (WheelView) positionView.findViewById(R.id.i_ymd_year);
            final WheelView monthWv = (WheelView) positionView.findViewById(R.id.i_ymd_month);
            final WheelView dayWv = (WheelView) positionView.findViewById(R.id.i_ymd_day);

            yearWv.setVisibleItems(visibleItems);
            yearWv.setAdapter(new ArrayWheelAdapter<String>(DateUtils.getBabyYearArray()));

            // Registered before the month adapter and item are set, so that setting the month can
            // fill the day wheel.
            monthWv.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {

                    String[] dayArray = DateUtils.getDayArray(yearWv.getCurrentItem(), newValue);

                    dayWv.setAdapter(new ArrayWheelAdapter<String>(dayArray));
                    dayWv.setCurrentItem(dayArray.length / 2);

                }
            });

            monthWv.setAdapter(new ArrayWheelAdapter<String>(DateUtils.getMonthArray()));
            monthWv.setCurrentItem(DateUtils.getMonthArray().length / 2);

            monthWv.setVisibleItems(visibleItems);
            dayWv.setVisibleItems(visibleItems);

            // The year wheel opens on the last entry of the baby year array.
            yearWv.setCurrentItem(DateUtils.getBabyYearArray().length - 1);

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage("宝宝生日：");
            ab.setView(positionView);
            ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String year = yearWv.getAdapter().getItem(yearWv.getCurrentItem());
                    String month = monthWv.getAdapter().getItem(monthWv.getCurrentItem());
                    String day = dayWv.getAdapter().getItem(dayWv.getCurrentItem());

                    setText(babyBirthdayTv, new StringBuilder(String.valueOf(year)).append("年").append(month)
                            .append("月").append(day).append("日").toString());
                    // Stored as dash-separated text, the form clickSave parses with "yyyy-MM-dd".
                    ymd = new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(day)
                            .toString();
                }
            });
            ab.setNegativeButton("取消", null);
            ab.create().show();
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so every field keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // 拍照
                case CAMERA_WITH_DATA:
                    // The captured photo goes to cropping, whose result arrives as
                    // PHOTO_PICKED_WITH_DATA and is handled in the branch below.
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                // PHOTO_PICKED
                case PHOTO_PICKED_WITH_DATA:
                    logInfo("<-----------------PHOTO_PICKED_WITH_DATA---------------------->");
                    Bundle extras = data.getExtras();
                    // Both avatars are saved in this directory under fixed names, so each new pick
                    // overwrites the previous file.
                    final String imageFileDir = ManageApp.getImageFileDir(getContext());

                    // The choice stored in clickAvatar, which outlives this activity instance,
                    // selects whether the image becomes the user's own avatar or the baby avatar.
                    isMyAvatar = ImageUtils.isAvatar(getContext());

                    if (isMyAvatar) {
                        myBitmap = ImageUtils.getPickedBitmap(getContext(), data);
                        isNull("<------------------myBitmap---------------->", myBitmap);
                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                        // JPEG quality 100 is the highest setting, so the 200 by 200 crop loses as
                        // little as possible.
                        int quality = 100;
                        OutputStream stream = null;
                        myfile = new File(imageFileDir, "myAvatar.jpg");
                        try {
                            // The file is created only if missing; FileOutputStream truncates an
                            // existing one before the new image is written.
                            if (!myfile.exists()) {
                                myfile.createNewFile();
                            }
                            stream = new FileOutputStream(myfile);
                        } catch (Exception e) {
                            logThrowable(e);
                        }
                        // If the stream could not be opened, the image is still shown but no new
                        // content is written to the file.
                        if (stream != null) {
                            myBitmap.compress(format, quality, stream);
                        }
                        avatarIv.setImageBitmap(myBitmap);
                    } else {
                        babyBitmap = ImageUtils.getPickedBitmap(getContext(), data);
                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                        int quality = 100;
                        OutputStream stream = null;
                        babyfile = new File(imageFileDir, "babyAvatar.jpg");
                        try {
                            if (!babyfile.exists()) {
                                babyfile.createNewFile();
                            }
                            stream = new FileOutputStream(babyfile);
                        } catch (Exception e) {
                            logThrowable(e);
                        }
                        if (stream != null) {
                            babyBitmap.compress(format, quality, stream);
                        }
                        babyAvatarIv.setImageBitmap(babyBitmap);

                    }
                    break;

                case REQUEST_CODE_INTRODUCE:
                    introduce = data.getStringExtra("introduce");
                    // A blank result puts back the placeholder text, and clickSave then sends no
                    // info field.
                    if (StringUtils.isNotBlank(introduce)) {
                        setText(introduceTv, introduce);
                    } else {
                        setText(introduceTv, "让别人认识自己");
                    }
                    break;

                case REQUEST_CODE_PHONE:
                    // A successful phone step hides the phone row and its divider.
                    viewGone(R.id.i_edit_info_ll_phone);
                    viewGone(R.id.i_edit_info_ll_phone_divider);
                    break;

                case REQUEST_CODE_PREGNENT_INFO:
                    // The due date from ActPregnentInfo replaces any wheel choice, and the status
                    // switches to pregnant only here.
                    edcYmd = data.getStringExtra("edc_ymd");
                    logInfo("edcYmd:" + edcYmd);
                    statusTv.setText(arrayFruit[STATUS_HUAIYUN]);
                    status = STATUS_HUAIYUN;
                    break;

                case REQUEST_CODE_BABY_INFO:
                    // ActBabyInfo returns the avatar file, name, gender flag and birthday; a true
                    // "gender" flag means a girl here, and a missing one defaults to a boy.
                    babyfile = (File) data.getSerializableExtra("avatar");
                    babyName = data.getStringExtra("nickname");
                    isBoy = !data.getBooleanExtra("gender", false);
                    ymd = data.getStringExtra("birthday");
                    statusTv.setText(arrayFruit[STATUS_HAS_BABY]);
                    status = STATUS_HAS_BABY;
                    break;
            }

        }

    }

    /**
     * A null file, as after recreation, falls back to the last stored photo name; the crop result
     * comes back as PHOTO_PICKED_WITH_DATA, and a failure to start cropping shows a toast.
     */
    protected void doCropPhoto(File f) {
        try {
            if (f == null) {
                f = new File(PHOTO_DIR, ImageUtils.getLastPhotoFileName(getContext()));
            }
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
        }

    }

    public static Intent getCropImageIntent(Uri photoUri) {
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

    // 保存用户信息
    public void clickSave(View v) {

        // Read from the EditText on every save, with any face ImageSpans turned back into text.
        nickname = getStringFace(nicknameEt.getText());

        if (StringUtils.isEmpty(nickname)) {
            toast("请填写一下昵称");
            return;
        }

        if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)) {
            toast("请选择您所在的省市");
            return;
        }

        // Kept in a field so that registerInfoHttp can dismiss it; every early return after this
        // point cancels it first.
        alertDialog = getAlertDialog();

        try {
            HttpParam httpParam = new HttpParam(true);

            if (myfile != null && myfile.exists()) {
                httpParam.add("imgfile", myfile);
            }

            httpParam.add("nickname", nickname);

            // "0" for mother and "1" for father, matching how initView reads gender.
            String gender = isMama ? "0" : "1";
            httpParam.add("gender", gender);

            if (StringUtils.isNotBlank(province, city)) {
                httpParam.add("province", province);
                httpParam.add("city", city);
            }

            if (StringUtils.isNotBlank(introduce)) {
                httpParam.add("info", introduce);
            }

            // Sent as the number text "0", "1" or "2".
            httpParam.add("baby_status", status + "");

            // When pregnant, baby_birthday carries the due date.
            if (status == STATUS_HUAIYUN) {
                String edc;
                if (StringUtils.isNotBlank(edcYmd)) {
                    edc = edcYmd;
                    Date parse;
                    try {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
                        parse = timeFormat.parse(edc);
                        long time = parse.getTime();
                        // The date parses to midnight, so a due date of today is rejected because
                        // midnight is not after the current time.
                        if (time <= System.currentTimeMillis()) {
                            toast("预产期不能小于现在的时间");
                            dialogCancel(alertDialog);
                            return;
                        }
                    } catch (Exception e) {
                        logThrowable(e);
                    }
                } else {
                    Calendar instance = Calendar.getInstance();
                    instance.add(Calendar.DAY_OF_MONTH, 1);
                    int year = instance.get(Calendar.YEAR);
                    int month = instance.get(Calendar.MONTH);
                    int day = instance.get(Calendar.DAY_OF_MONTH);

                    // With no chosen due date the date defaults to tomorrow: the calendar is first
                    // moved one day ahead, and Calendar.MONTH is zero-based, hence month + 1. For
                    // example 15 March gives "2024-3-16" style text.
                    edc = new StringBuilder().append(year).append("-").append(month + 1).append("-").append(day)
                            .toString();

                }

                httpParam.add("baby_birthday", edc);
            }

            // When a baby has been born, the birthday must be before now; a birthday of today
            // parses to midnight and so passes.
            if (status == STATUS_HAS_BABY) {

                String birthday;
                if (StringUtils.isNotBlank(ymd)) {
                    birthday = ymd;
                    Date parse;
                    try {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
                        parse = timeFormat.parse(birthday);
                        long time = parse.getTime();
                        if (time >= System.currentTimeMillis()) {
                            toast("宝宝生日不能大于现在的时间");
                            dialogCancel(alertDialog);
                            return;
                        }
                    } catch (Exception e) {
                        logThrowable(e);
                    }
                } else {
                    // With no chosen birthday it defaults to today, built the same way with the
                    // month shifted from zero-based.
                    Calendar instance = Calendar.getInstance();
                    int year = instance.get(Calendar.YEAR);
                    int month = instance.get(Calendar.MONTH);
                    int day = instance.get(Calendar.DAY_OF_MONTH);

                    birthday = new StringBuilder().append(year).append("-").append(month + 1).append("-").append(day)
                            .toString();

                }

                httpParam.add("baby_birthday", birthday);

                // The baby image is uploaded only in this state and only if the file is present.
                if (babyfile != null && babyfile.exists()) {
                    httpParam.add("baby_imgfile", babyfile);
                }

                if (StringUtils.isNotBlank(babyName)) {
                    httpParam.add("baby_name", babyName);
                }

                httpParam.add("baby_gender", isBoy ? "1" : "0");

            }

            UserAPI userApi = new UserAPI(getContext());
            // The reply is handled by registerInfoHttp, which carries the TS_REGISTER_INFO task
            // type.
            userApi.registerInfo(httpParam, getHttpCallBack());

        } catch (Exception e) {
            // Any failure while building or sending the request shows a toast and closes the
            // progress dialog, so the form can be saved again.
            logThrowable(e);
            toast("提交失败");
            dialogCancel(alertDialog);
        }
    }

    /**
     * Shared between clickSave, which opens it, and registerInfoHttp, which closes it.
     */
    private AlertDialog alertDialog;

    @HttpMethod(TaskType.TS_REGISTER_INFO)
    protected void registerInfoHttp(String data, int code) {
        // Closed first on every reply, before any parsing that might throw.
        dialogCancel(alertDialog);
        try {
            JSONObject jo = new JSONObject(data);

            Status status = resultStatus(jo);

            // Code 0 means success; any other code shows the server's description and leaves the
            // screen open.
            if (status.getCode() == 0) {

                JSONObject userJson = resultReturnDataObj(jo);

                User user = BeanUtils.nowBean(User.class, userJson);

                // The open-login flag and baby status are not taken from the response; this.status
                // is needed because the local Status variable hides the int field.
                user.setOpenLogin(this.user.isOpenLogin());
                user.setBabyStatus(this.status);

                // The new user is written to AccountManager, to the static UID and COOKIE, and to
                // AccountCache as JSON, so the in-memory session and the stored copy agree before
                // the screen closes.
                AccountManager.getInstance().setNowUser(getContext(), user);
                UserParameters.UID = user.getId() + "";
                UserParameters.COOKIE = user.getCookie();

                logInfo(user);

                new AccountCache(getContext()).setNowUser(BeanUtils.nowJson(user).toString());

                // The caller gets RESULT_OK only after a successful save.
                closeActForOldAndResult(Activity.RESULT_OK);

            } else {
                toast(status.getDesc());
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Turns each face ImageSpan back into its text code from FaceUtils, using the span's source
     * parsed as an integer, then clears all spans so only plain text is left.
     */
    private String getStringFace(CharSequence cs) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);

        // The spans are collected across the original length before any replacement changes the
        // text.
        ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);

        for (int i = 0; i < spans.length; i++) {
            ImageSpan span = spans[i];
            String source = span.getSource();

            // Start and end are read from the builder on each pass, so they already reflect
            // earlier replacements that changed the length.
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);

            String face = FaceUtils.getStringFace(Integer.valueOf(source));
            ssb.replace(start, end, face);
        }

        ssb.clearSpans();

        return ssb.toString();
    }

    private static String read(InputStream in) {
        BufferedReader br = null;
        StringBuilder sb = null;
        try {
            br = new BufferedReader(new InputStreamReader(in));
            sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In registration mode the back key is consumed, so the screen can only be left by a
            // successful save; in edit mode back works as usual.
            if (isRegisterInfo) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}

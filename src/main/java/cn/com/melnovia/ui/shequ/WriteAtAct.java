/*
 * Composes a short post of up to 140 counted units with face images, @mentions, #labels#, an
 * optional photo and an optional forward to Sina, then sends it through MicroblogAPI. Each face
 * lives in the editor as an ImageSpan whose source is a drawable resource id, and getStringFace
 * turns these back into text codes, both for the length count in MyTextWatcher and for the content
 * that sendClick uploads. Child screens for mentions, labels, binding, the camera, the gallery and
 * the image editor are started with distinct request codes and routed back through
 * onActivityResult. mCurrentPhotoFile is the shared state behind the photo attachment: the camera,
 * gallery and editor paths set it, the clear dialogs reset it, and sendClick uploads whatever it
 * holds.
 */
package cn.com.melnovia.ui.shequ;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.compenent.MyEditText;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.ui.adapter.FaceAdapter;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.houyuan.BindWeiboAct;
import cn.com.melnovia.utils.ImageUtils;
import cn.com.melnovia.utils.LogUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.AtListAct;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class WriteAtAct extends BaseAct implements RequestListener {

	/**
	 * The limit is checked with StringUtils.getTextCount on the text after faces become their
	 * string codes, so it is not a raw character count.
	 */
	private static final int MAX_TEXT_COUNT = 140;
	private static final String TITLE_TEXT = "新建微博";
	/**
	 * These request codes and the two photo codes below must all differ, since onActivityResult
	 * switches on the code alone.
	 */
	private static final int REQUEST_CODE_AT = 2;
	private static final int REQUEST_CODE_LABEL = 5;
	private static final int REQUEST_CODE_DEAL_IMAGE = 4;
	private static final int REQUEST_CODE_BIND_WEIBO = 3;
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	/**
	 * Computed once when the class loads; camera shots are written here, and the fallback path in
	 * onActivityResult is rebuilt from this folder.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	@InjectView(R.id.i_title_bar_tv_title) private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_right) private ImageButton rightIb;
	@InjectView(R.id.i_write_at_et_message) private MyEditText messageEt;
	@InjectView(R.id.i_write_at_ib_sina) private ImageButton sinaIb;
	@InjectView(R.id.i_write_at_tv_text_count) private TextView textCountTv;
	@InjectView(R.id.i_write_at_gv_face) private GridView faceGv;
	@InjectView(R.id.i_write_at_ll_face) private LinearLayout faceLl;
	@InjectView(R.id.i_write_at_ib_face) private ImageButton faceIb;
	/**
	 * True while the face grid replaces the soft keyboard; onStartAct and a tap on the editor set
	 * it back to false.
	 */
	private boolean isFaceShow = false;
	private long id;
	private String nickname;
	private long replyId;
	private String faceText;
	/**
	 * Set only after a Weibo token with a future expiry time is found; sendClick reads it to add
	 * the forward parameter.
	 */
	private boolean isShare;
	/**
	 * Stays -1 when the launching intent has no area_id, and sendClick sends it only when it is
	 * positive.
	 */
	private long areaId;
	private Bitmap bitmap;
	/**
	 * The photo to attach, or null for none; the preview row is shown or hidden to match it.
	 */
	private File mCurrentPhotoFile;
	private AlertDialog alertDialog;

	@Override public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_write_at);
		Intent intent = getIntent();
		nickname = intent.getStringExtra("nickname");
		areaId = intent.getLongExtra("area_id", -1);
		onInitView();
	}

	@Override public void onStartAct() {
		super.onStartAct();
		// Each start returns to keyboard mode, so the keyboard and the face panel are never both
		// showing when the user comes back from a child screen.
		this.isFaceShow = false;
		viewGone(faceLl);
		inputShow(messageEt);
		faceIb.setImageResource(R.drawable.i_btn_face_sel);
	}

	private void onInitView() {
		setText(titleTv, TITLE_TEXT);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_send);
		setText(textCountTv, MAX_TEXT_COUNT);
		viewGone(R.id.i_title_bar_ib_left);
		messageEt.addTextChangedListener(new MyTextWatcher());
		messageEt.setMaxCount(MAX_TEXT_COUNT);
		messageEt.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				WriteAtAct.this.isFaceShow = false;
				viewGone(faceLl);
				faceIb.setImageResource(R.drawable.i_btn_face_sel);
			}
		});

		if (StringUtils.isNotBlank(nickname)) {
			// The prefilled mention goes through getFaceCs, the same as insertAt, and its trailing
			// space keeps it apart from typed text.
			messageEt.setText(StringUtils.getFaceCs("@" + nickname + " ", this));
		}
		FaceAdapter adapter = new FaceAdapter(this, FaceUtils.getFaceResource());
		faceGv.setAdapter(adapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each grid item is a drawable resource id in string form; it becomes the img
				// source that imageGetter parses later.
				insertFace(position, Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});

	}

	/**
	 * Counts the face as one unit, then rebuilds the text as prefix, face and suffix, so any
	 * selection is replaced. The caret lands just past the one-character image and is clamped to
	 * the text length. Example: "ab|c" with the selection at 2..2 becomes "ab", the face, then
	 * "c", with the caret at 3. Each setText and append call runs MyTextWatcher again.
	 */
	protected void insertFace(int position, int drawResID) {
		Editable text = messageEt.getText();
		String string = text.toString();
		if (StringUtils.getTextCount(string) + 1 <= MAX_TEXT_COUNT) {
			int selectionStart = messageEt.getSelectionStart();
			int selectionEnd = messageEt.getSelectionEnd();
			CharSequence subStart = text.subSequence(0, selectionStart);
			CharSequence subEnd = text.subSequence(selectionEnd, text.length());
			messageEt.setText(subStart);
			// Html.fromHtml turns the tag into a single object-replacement character that carries
			// an ImageSpan; getSource on that span returns the resource id string.
			CharSequence cs = Html.fromHtml("<img src='" + drawResID + "'/>", imageGetter, null);
			messageEt.append(cs);
			messageEt.append(subEnd);
			messageEt.setSelection(Math.min(selectionStart + 1, messageEt.getText().length()));
		}
	}

	/**
	 * Rewrites every ImageSpan back into an img tag with the same source and parses the result
	 * again, which gives fresh spans drawn by imageGetter. The builder moves its span positions
	 * after each replace, so reading getSpanStart after earlier replacements still gives the right
	 * offsets.
	 */
	protected CharSequence getNewCs(CharSequence cs) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String source = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			ssb.replace(start, end, "<img src='" + source + "'/>");
		}
		ssb.clearSpans();
		return Html.fromHtml(ssb.toString(), imageGetter, null);
	}

	@ClickMethod(R.id.i_write_at_ib_face)
	protected void faceBtClick(View view) {
		// Toggles between the keyboard and the face grid; while the grid is showing, the button
		// shows the keyboard icon.
		if (isFaceShow) {
			inputShow(messageEt);
			faceIb.setImageResource(R.drawable.i_btn_face_sel);
			viewGone(faceLl);
		} else {
			inputHidden(messageEt);
			viewShow(faceLl);
			faceIb.setImageResource(R.drawable.i_btn_keyboard_sel);
		}
		isFaceShow = !isFaceShow;
	}

	@ClickMethod(R.id.i_write_at_ib_sina)
	protected void shareSianClick(View view) {
		// Turning sharing off needs no check. Turning it on needs UserParameters.WEIBO with an
		// expiry time later than now in milliseconds; without that, the bind screen opens and its
		// answer comes back under REQUEST_CODE_BIND_WEIBO.
		if (isShare) {
			isShare = false;
			sinaIb.setImageResource(R.drawable.i_icon_share_sina_unpress);
		} else {
			OpenInfo openInfo = UserParameters.WEIBO;
			if (openInfo != null && openInfo.getExpiresTime() > System.currentTimeMillis()) {
				isShare = true;
				sinaIb.setImageResource(R.drawable.i_icon_share_sina_press);
			} else {
				Intent intent = new Intent(this.getApplicationContext(), BindWeiboAct.class);
				openActForNewAndResult(intent, REQUEST_CODE_BIND_WEIBO);
			}
		}
	}

	@ClickMethod(R.id.i_write_at_tv_text_count)
	protected void textCountClick(View view) {
		// The dialog appears only when there is non-blank text; confirming empties the editor, and
		// the watcher resets the counter to 140.
		if (StringUtils.isNotBlank(messageEt.getText().toString())) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("提示");
			ab.setMessage("清除文字?");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					messageEt.setText("");
				}
			});
			ab.setNegativeButton("取消", null);
			ab.create().show();
		}
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backBtClick(View view) {
		closeActForOld();
	}

	/**
	 * Replaces each face span with the text code FaceUtils gives for its parsed resource id. The
	 * builder keeps its span positions up to date, so a code longer than one character does not
	 * spoil the offsets of later spans. Example: "hi" plus one face becomes "hi" followed by that
	 * face's code.
	 */
	private String getStringFace() {
		Editable text = messageEt.getText();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ImageSpan[] spans = ssb.getSpans(0, text.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String source = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			String face = FaceUtils.getStringFace(Integer.valueOf(source));
			ssb.replace(start, end, face);
		}
		ssb.clearSpans();
		return ssb.toString();
	}

	/**
	 * The source must be a decimal resource id, or parseInt throws. The drawable's bounds are half
	 * its intrinsic size, so a 64x64 face shows at 32x32.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
												@Override public Drawable getDrawable(String source) {
													int id = Integer.parseInt(source);
													Drawable d = getResources().getDrawable(id);
													d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
													return d;
												}
											};

	@ClickMethod(R.id.i_write_at_ib_image)
	protected void imageIbClick(View view) {
		String[] items;
		// The third option appears only while a photo is attached; choosing index 2 drops the
		// photo and hides the preview.
		if (mCurrentPhotoFile != null) {
			items = new String[] {"拍照选取", "从相册选取", "清除图片"};
		} else {
			items = new String[] {"拍照选取", "从相册选取"};
		}
		new AlertDialog.Builder(this).setTitle("选择相片").setItems(items, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					WriteAtAct.this.getPicFromCapture();
					break;
				case 1:
					getPicFromContent();
					break;
				case 2:
					mCurrentPhotoFile = null;
					viewGone(R.id.i_write_at_ll_avatar);
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	private void getPicFromCapture() {
		// The camera runs only when external storage is mounted. mkdirs makes sure the folder
		// exists, and EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile,
		// which is why the CAMERA_WITH_DATA result only breaks.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri fromFile = Uri.fromFile(mCurrentPhotoFile);
			fromFile.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	private String getPhotoFileName() {
		return ImageUtils.getPhotoFileName(this.getContext());
	}

	private void getPicFromContent() {
		try {
			// Asks for any openable image; an exception while starting the chooser, such as no app
			// handling the intent, ends in an error toast.
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	protected Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Only RESULT_OK (-1) is handled; a cancelled or failed child screen leaves all state
	 * unchanged, except that a camera file that was never written is dropped. The camera and
	 * gallery cases break out of the switch to reach the shrink-and-edit step below, while every
	 * other case returns directly.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				break;
			case PHOTO_PICKED_WITH_DATA:
				// When the result carries no intent, the case still breaks and keeps the current
				// file, and the step below falls back to the last photo name.
				if (data != null) {
					Uri originalUri = data.getData();
					String[] proj = {MediaStore.Images.Media.DATA};
					// Resolves the content Uri to a file path through the DATA column. A null
					// cursor, a missing column or an empty cursor gives a null path, which shows a
					// toast and returns with the attachment unchanged.
					Cursor actualimagecursor = managedQuery(originalUri, proj, null, null, null);
					int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String img_path = actual_image_column_index >= 0 && actualimagecursor.moveToFirst() ? actualimagecursor.getString(actual_image_column_index) : null;
					if (img_path == null) {
						toast("错误");
						return;
					}
					mCurrentPhotoFile = new File(img_path);
				}
				break;
			case REQUEST_CODE_AT:
				insertAt(data);
				return;
			case REQUEST_CODE_BIND_WEIBO:
				OpenInfo openInfo = UserParameters.WEIBO;
				if (openInfo != null && openInfo.getExpiresTime() >= System.currentTimeMillis()) {
					isShare = true;
					sinaIb.setImageResource(R.drawable.i_icon_share_sina_press);
				}
				return;
			case REQUEST_CODE_DEAL_IMAGE: {
				// The editor returns the processed file under "file"; a null value clears the
				// attachment, and the preview stays as it was.
				mCurrentPhotoFile = (File) data.getSerializableExtra("file");
				if (mCurrentPhotoFile != null) {
					viewShow(R.id.i_write_at_ll_avatar);
				}
				return;
			}
			case REQUEST_CODE_LABEL: {
				Editable text = messageEt.getText();
				String string = text.toString();
				// The label is checked as one unit like a face, but "#label#" is longer, so the
				// watcher restores the old text if the total goes over. The caret is not clamped;
				// for example, label "abc" at selectionStart 5 puts it at 5 + 5 = 10.
				if (StringUtils.getTextCount(string) + 1 <= MAX_TEXT_COUNT) {
					int selectionStart = messageEt.getSelectionStart();
					int selectionEnd = messageEt.getSelectionEnd();
					CharSequence subStart = text.subSequence(0, selectionStart);
					CharSequence subEnd = text.subSequence(selectionEnd, text.length());
					messageEt.setText(subStart);
					String str = "#" + data.getStringExtra("lable") + "#";
					messageEt.append(str);
					messageEt.append(subEnd);
					messageEt.setSelection(str.length() + selectionStart);
				}
				return;
			}
			default:
				return;
			}
			// A photo was taken or picked: shrink it and hand it to the image editor
			try {
				// When no file is held, the path is rebuilt from PHOTO_DIR and the last photo name
				// that ImageUtils reports.
				if (mCurrentPhotoFile == null) {
					mCurrentPhotoFile = new File(PHOTO_DIR, ImageUtils.getLastPhotoFileName(this.getContext()));
				}
				// ImageUtils returns the file to use from now on. Any exception here is logged,
				// the editor is not opened, and the attachment keeps its last value.
				mCurrentPhotoFile = ImageUtils.revitionImageSize(this.getContext(), this.mCurrentPhotoFile);
				Intent intent = new Intent(this, ImageDealAct.class);
				intent.putExtra("file", mCurrentPhotoFile);
				this.openActForNewAndResult(intent, REQUEST_CODE_DEAL_IMAGE);
			} catch (Exception e) {
				LogUtils.exception(e);
			}
		} else if (requestCode == CAMERA_WITH_DATA && mCurrentPhotoFile != null && !mCurrentPhotoFile.exists()) {
			mCurrentPhotoFile = null;
			viewGone(R.id.i_write_at_ll_avatar);
		}
	}

	private void insertAt(Intent data) {
		Editable text = messageEt.getText();
		String string = text.toString();
		if (StringUtils.getTextCount(string) + 1 <= MAX_TEXT_COUNT) {
			int selectionStart = messageEt.getSelectionStart();
			int selectionEnd = messageEt.getSelectionEnd();
			CharSequence subStart = text.subSequence(0, selectionStart);
			CharSequence subEnd = text.subSequence(selectionEnd, text.length());
			messageEt.setText(subStart);
			String nickname = "@" + data.getStringExtra("nickname") + " ";
			CharSequence cs = StringUtils.getFaceCs(nickname, this);
			messageEt.append(cs);
			messageEt.append(subEnd);
			messageEt.setSelection(Math.min(cs.length() + selectionStart, messageEt.getText().length()));
		}
	}

	@ClickMethod(R.id.i_write_at_ll_avatar)
	protected void avatarLlClick(View view) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage("清除图片?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				mCurrentPhotoFile = null;
				viewGone(R.id.i_write_at_ll_avatar);
			}
		});
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}

	@ClickMethod(R.id.i_write_at_ib_jinghao)
	protected void jinghaoClick(View view) {
		// Unlike the other child screens, which use openActForNewAndResult, this one opens with
		// openActForResult.
		openActForResult(new Intent(this, LabelAct.class), REQUEST_CODE_LABEL);
	}

	@ClickMethod(R.id.i_write_at_ib_at)
	protected void atClick(View view) {
		Intent intent = new Intent(this, AtListAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_AT);
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void sendClick(View view) {
		// The dialog is taken first so that the empty case can cancel it; otherwise addReplyHttp
		// cancels it once the reply is handled.
		alertDialog = getAlertDialog();
		String content = getStringFace();
		if (StringUtils.isEmpty(content)) {
			toast("写点什么吧");
			dialogCancel(alertDialog);
		} else {
			try {
				// content is always sent; imgfile only when a photo is attached, forward=sina only
				// when sharing is on, and area_id only when it is positive, so the -1 default is
				// left out.
				HttpParam httpParam = new HttpParam(true);
				httpParam.add("content", content);
				if (mCurrentPhotoFile != null) {
					httpParam.add("imgfile", mCurrentPhotoFile);
				}
				if (isShare) {
					httpParam.add("forward", "sina");
				}
				if (areaId > 0) {
					httpParam.add("area_id", areaId + "");
				}
				new MicroblogAPI(getContext()).addBlog(httpParam, this.getHttpCallBack());
			} catch (Exception e) {
				exception(e);
			}
		}
	}

	/**
	 * Parses the JSON reply; code 0 shows a toast and closes with RESULT_OK, and any other code
	 * shows its description. The dialog is cancelled on every path, including a parse exception.
	 */
	@HttpMethod(TaskType.TS_ADD_REPLY)
	protected void addReplyHttp(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = super.resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("发送成功");
				closeActForOldAndResult(RESULT_OK);
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			exception(e);
		}
		dialogCancel(alertDialog);
	}

	/**
	 * Joins the lines with no separators between them. An IOException stops the reading and
	 * returns what was read so far, and the reader is closed either way.
	 */
	private String read(InputStream input) {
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
		return (sb != null) ? sb.toString() : "";
	}

	/**
	 * beforeTextChanged saves the text, and onTextChanged measures the whole editor through
	 * getStringFace. Over the limit, it puts the saved text back, moves the caret to the start of
	 * the edit and counts from the saved text. The setText call runs the watcher again, but that
	 * text is within the limit, so the nested pass only updates the counter. Example: 139 units
	 * plus a 5-unit paste gives 144, which is over 140, so the old text returns and the counter
	 * shows 1.
	 */
	public class MyTextWatcher implements TextWatcher {
		private CharSequence old;

		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			String string = getStringFace();
			float textCount = StringUtils.getTextCount(string);
			if (textCount > MAX_TEXT_COUNT) {
				textCount = StringUtils.getTextCount(old.toString());
				messageEt.setText(old);
				messageEt.setSelection(start);
			}
			// The cast drops fractions: a count of 139.5 leaves 0.5, which shows as "0".
			textCountTv.setText((int) (MAX_TEXT_COUNT - textCount) + "");
		}

		@Override public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			old = s.subSequence(0, s.length());
		}

		@Override public void afterTextChanged(Editable s) {
		}
	}

	/**
	 * The success toast is posted to the UI thread through runOnUiThread.
	 */
	@Override public void onComplete(String value) {
		this.runOnUiThread(new Runnable() {
			@Override public void run() {
				toast("分享成功");
			}
		});

	}

	/**
	 * The error message is parsed as JSON, and only error_code 20019 gets its own toast; other
	 * codes show nothing, and parse failures go to exception().
	 */
	@Override public void onError(final WeiboException e) {
		this.runOnUiThread(new Runnable() {
			@Override public void run() {
				try {
					if (new JSONObject(e.getMessage()).getInt("error_code") == 20019) {
						toast("新浪说您刚刚发过一次啦，换个内容吧~");
					}
				} catch (Exception e) {
					exception(e);
				}
			}
		});

	}

	/**
	 * Shows the failure toast right away, without runOnUiThread.
	 */
	@Override public void onIOException(IOException e) {
		toast("分享失败");
	}

}

/*
 * Lets the user write a comment or a reply on the post whose id arrives in the launching intent,
 * and sends it through MicroblogAPI.addReply. Emoji are held in the edit text as ImageSpans whose
 * source is a drawable resource id. getStringFace turns them back into their text form, and that
 * form is used both for the 500-character count and for the content that is sent. An optional
 * photo goes camera or gallery → onActivityResult → ImageUtils.revitionImageSize → ActImageDeal →
 * mCurrentPhotoFile, and is then uploaded as "imgfile". The result of the send comes back in
 * addReplyHttp, which closes the screen on success.
 */
package com.sellatro.baby.act.shequ;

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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.compenent.MyEditText;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.ui.adapter.FaceAdapter;
import cn.com.melnovia.utils.ImageUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.baby.core.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ActComment extends BaseActivity {

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_write_comment_tv_text_count)
	private TextView textCountTv;
	@InjectView(R.id.i_write_comment_et_message)
	private MyEditText messageEt;

	@InjectView(R.id.sendBt)
	private Button sendBt;

	private static final String TITLE_TEXT = "评论";
	// 最大文字数
	private static final int MAX_TEXT_COUNT = 500;

	@InjectView(R.id.faceIv)
	private ImageView faceIv;
	@InjectView(R.id.i_write_comment_ll_face)
	private LinearLayout faceLl;

	@InjectView(R.id.cameraIv)
	private ImageView cameraIv;

	@InjectView(R.id.i_write_comment_gv_face)
	private GridView faceGv;
	/**
	 * True while the emoji grid is showing and the soft keyboard is hidden; clickFace flips it,
	 * and onStartAct and taps on the edit text reset it to false.
	 */
	private boolean isFaceShow = false;

	@InjectView(R.id.keyboardRl)
	private RelativeLayout keyboardRl;

	@InjectView(R.id.faceRl)
	private RelativeLayout faceRl;

	private Bitmap bitmap;

	/**
	 * Defaults to -1 when the intent has no "id" extra; it is sent as the "bid" parameter.
	 */
	private long id;// 微博Id

	/**
	 * 表情显示图片处理
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source is the drawable resource id as decimal text, as written by insertFace and
			// getNewCs; a non-numeric source throws NumberFormatException.
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			// Bounds are half the intrinsic size so the emoji sits within a text line, e.g. a
			// 64x64 drawable is drawn at 32x32.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
					drawable.getIntrinsicHeight() / 2);
			return drawable;
		}
	};

	/**
	 * reply_id defaults to -1, so the replyId > 0 test in clickSend decides whether the text is
	 * sent as a reply to nickname.
	 */
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_comment);
		Intent intent = getIntent();
		id = intent.getLongExtra("id", -1);
		replyId = intent.getLongExtra("reply_id", -1);
		nickname = intent.getStringExtra("nickname");
		onInitView();
	}

	/**
	 * Each start, including a return from a picker or another screen, puts the screen back into
	 * keyboard mode with the emoji grid hidden.
	 */
	@Override
	public void onStartAct() {
		super.onStartAct();
		isFaceShow = false;
		viewGone(faceLl);
		inputShow(messageEt);
	}

	private void onInitView() {
		// 标题
		setText(titleTv, TITLE_TEXT);
		// 文字长度显示
		setText(textCountTv, MAX_TEXT_COUNT);
		messageEt.addTextChangedListener(new MyTextWatcher());
		messageEt.setMaxCount(MAX_TEXT_COUNT);
		// Tapping the text gives the same layout clickFace sets when it leaves emoji mode: grid
		// and keyboardRl hidden, faceRl shown.
		messageEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFaceShow = false;
				viewGone(faceLl);
				viewShow(faceRl);
				viewGone(keyboardRl);
			}
		});

		FaceAdapter adapter = new FaceAdapter(this, FaceUtils.getFaceResource());
		faceGv.setAdapter(adapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter items are resource ids, so the clicked item's text is parsed back to the
				// int that insertFace embeds.
				insertFace(position, Integer.parseInt(parent
						.getItemAtPosition(position).toString()));
			}
		});
	}

	/**
	 * 在光标所在位置插入表情
	 */
	protected void insertFace(int position, int drawResID) {

		Editable editable = messageEt.getText(); // 原内容
		String editStr = editable.toString();

		// The limit check adds 1 because the emoji takes one character of the count before it is
		// inserted.
		if (StringUtils.getTextCount(editStr) + 1 <= MAX_TEXT_COUNT) {
			int start = messageEt.getSelectionStart(); // 获取光标所在位置
			int end = messageEt.getSelectionEnd();

			// The text is rebuilt as prefix + emoji + suffix, so any selected range is replaced.
			// With "ab|cd" and the cursor at 2, begin is "ab", end2 is "cd" and the result is
			// "ab[emoji]cd".
			CharSequence begin = editable.subSequence(0, start);
			CharSequence end2 = editable.subSequence(end, editable.length());

			messageEt.setText(begin); // 设置原内容
			// Html.fromHtml renders an img tag as one object replacement character carrying an
			// ImageSpan, which is why the cursor moves by start + 1.
			CharSequence cs = Html.fromHtml("<img src='" + drawResID + "'/>",
					imageGetter, null);
			messageEt.append(cs);
			messageEt.append(end2); // 设置末尾内容
			messageEt.setSelection(Math.min(start + 1, messageEt.getText().length())); // 设置光标所在位置

		}

	}

	/**
	 * 获得新的去掉表情的格式的数据， 用于重新编辑
	 */
	protected CharSequence getNewCs(CharSequence cs) {
		SpannableStringBuilder builder = new SpannableStringBuilder(cs);
		ImageSpan[] spans = builder.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String s = span.getSource();
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			builder.replace(start, end, "<img src='" + s + "'/>");
		}
		builder.clearSpans();
		return Html.fromHtml(builder.toString(), imageGetter, null);

	}

	/**
	 * Toggles between the keyboard and the emoji grid; both the face and keyboard icons route
	 * here, and isFaceShow is flipped only after the views are switched.
	 */
	@ClickMethod( { R.id.faceIv, R.id.keyboardIv })
	protected void clickFace(View view) {
		logInfo("clickFace");
		if (isFaceShow) {
			inputShow(messageEt);
			viewGone(keyboardRl);
			viewShow(faceRl);
			viewGone(faceLl);
		} else {
			inputHidden(messageEt);
			viewShow(faceLl);
			viewGone(faceRl);
			viewShow(keyboardRl);
		}
		isFaceShow = !isFaceShow;
	}

	/**
	 * Tapping the remaining-count label offers to clear all text after confirmation; nothing
	 * happens when the text is blank.
	 */
	@ClickMethod(R.id.i_write_comment_tv_text_count)
	protected void textCountClick(View view) {
		String editStr = messageEt.getText().toString();
		if (StringUtils.isNotBlank(editStr)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("提示");
			ab.setMessage("清除文字?");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					messageEt.setText("");
				}
			});
			ab.setNegativeButton("取消", null);
			ab.create().show();
		}

	}

	@ClickMethod(R.id.backBt)
	protected void backBtClick(View view) {
		closeActForOld();
	}

	/**
	 * 获取文本内容，表情图片替换为表情文字
	 */
	private String getStringFace() {
		Editable editable = messageEt.getText();
		SpannableStringBuilder builder = new SpannableStringBuilder(editable);
		ImageSpan[] spans = builder.getSpans(0, editable.length(),
				ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String s = span.getSource();
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			String drawResID = FaceUtils.getStringFace(Integer.valueOf(s));
			builder.replace(start, end, drawResID);
		}
		builder.clearSpans();
		return builder.toString();
	}

	@ClickMethod(R.id.cameraIv)
	protected void clickCamera(View view) {
		String[] items;
		// The "clear" option appears only when a photo is attached, so which == 2 can only come
		// from that three-item list.
		if (mCurrentPhotoFile != null) {
			items = new String[] { "拍照选取", "从相册选取", "清除图片" };
		} else {
			items = new String[] { "拍照选取", "从相册选取" };
		}
		new AlertDialog.Builder(this).setTitle("选择相片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							getPicFromCapture();
							break;
						case 1:
							getPicFromContent();
							break;
						case 2:
							mCurrentPhotoFile = null;
							setImageViewBg(cameraIv,
									R.drawable.icon_comment_camera_unpress);
							break;
						}
					}
				}).setNegativeButton("取消", null).show();

	}

	/**
	 * 拍照上传
	 */
	private void getPicFromCapture() {
		// The camera is given a file Uri as EXTRA_OUTPUT, so it writes the full image into
		// mCurrentPhotoFile. The CAMERA_WITH_DATA result then uses that file rather than the
		// returned intent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// mkdir creates only the last directory level and does nothing if it already exists.
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri u = Uri.fromFile(mCurrentPhotoFile);
			u.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	private String getPhotoFileName() {
		return ImageUtils.getPhotoFileName(getContext());
	}

	/*
	 * 
	 * 从文件里上传
	 */
	private void getPicFromContent() {
		// startActivityForResult throws if no app handles the picker intent; that case ends in the
		// error toast.
		try {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera and gallery cases break out of the switch to reach the compress step below;
		// every other case returns on its own.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// A content Uri with no rows, no DATA column or no file path is not used.
					Cursor actualimagecursor = managedQuery(originalUri, proj,
							null, null, null);
					if (actualimagecursor == null || !actualimagecursor.moveToFirst()) {
						toast("错误");
						return;
					}
					// getColumnIndex returns -1 when the column is absent, which is mapped to null
					// and rejected.
					int actual_image_column_index = actualimagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String img_path = actual_image_column_index < 0 ? null : actualimagecursor
							.getString(actual_image_column_index);
					if (img_path == null) {
						toast("错误");
						return;
					}
					// When the returned intent is null, mCurrentPhotoFile keeps whatever value it
					// had before.
					mCurrentPhotoFile = new File(img_path);
				}
				break;
			case REQUEST_CODE_AT:
				insertAt(data);
				return;
			case REQUEST_CODE_DEAL_IMAGE:
				// ActImageDeal returns the processed file under "file"; a null result leaves the
				// camera icon unchanged.
				mCurrentPhotoFile = (File) data.getSerializableExtra("file");
				if (mCurrentPhotoFile != null) {
					setImageViewBg(cameraIv,
							R.drawable.icon_comment_camera_press);
				}
				return;
			case REQUEST_CODE_LABEL:
				// The tag is wrapped as "#tag#", so "abc" becomes "#abc#" (length 5), and the
				// cursor ends at start + 5. Insertion works the same way as in insertFace.
				String stringLabel = data.getStringExtra("lable");
				String lable = "#" + stringLabel + "#";
				Editable editable = messageEt.getText(); // 原内容
				String editStr = editable.toString();
				if (StringUtils.getTextCount(editStr) + 1 <= MAX_TEXT_COUNT) {
					int start = messageEt.getSelectionStart(); // 获取光标所在位置
					int end = messageEt.getSelectionEnd();

					CharSequence begin = editable.subSequence(0, start);
					CharSequence end2 = editable
							.subSequence(end, editable.length());

					messageEt.setText(begin); // 设置原内容

					messageEt.append(lable);
					messageEt.append(end2); // 设置末尾内容
					messageEt.setSelection(start + lable.length()); // 设置光标所在位置
				}
				return;
			default:
				return;
			}
			// 拍照或相册选图后，压缩图片并进入图片处理界面
			try {
				// If no file is set, the last photo name that ImageUtils produced inside PHOTO_DIR
				// is used instead.
				if (mCurrentPhotoFile == null) {
					mCurrentPhotoFile = new File(PHOTO_DIR, ImageUtils.getLastPhotoFileName(getContext()));
				}
				// The resized file replaces the original. ActImageDeal's result then arrives under
				// REQUEST_CODE_DEAL_IMAGE, which is where the camera icon gets set.
				mCurrentPhotoFile = ImageUtils.revitionImageSize(getContext(), mCurrentPhotoFile);
				Intent intent = new Intent(ActComment.this, ActImageDeal.class);
				intent.putExtra("file", mCurrentPhotoFile);
				openActForNewAndResult(intent, REQUEST_CODE_DEAL_IMAGE);
			} catch (Exception e) {
				// Failures are only logged; mCurrentPhotoFile keeps its last value and no edit
				// screen opens.
				LogUtils.logThrowable(e);
			}
		} else if (requestCode == CAMERA_WITH_DATA && mCurrentPhotoFile != null
				&& !mCurrentPhotoFile.exists()) {
			// A cancelled capture leaves a path that was created up front but has no file behind
			// it, so the path is dropped and the icon reset.
			mCurrentPhotoFile = null;
			setImageViewBg(cameraIv, R.drawable.icon_comment_camera_unpress);
		}

	}

	private void insertAt(Intent data) {
		Editable editable = messageEt.getText(); // 原内容
		String editStr = editable.toString();
		if (StringUtils.getTextCount(editStr) + 1 <= MAX_TEXT_COUNT) {
			int start = messageEt.getSelectionStart(); // 获取光标所在位置
			int end = messageEt.getSelectionEnd();

			CharSequence begin = editable.subSequence(0, start);
			CharSequence end2 = editable.subSequence(end, editable.length());

			messageEt.setText(begin); // 设置原内容
			String nickname = "@" + data.getStringExtra("nickname") + " ";
			CharSequence faceCs = StringUtils.getFaceCs(nickname, this);
			messageEt.append(faceCs);
			messageEt.append(end2); // 设置末尾内容
			messageEt.setSelection(Math.min(start + faceCs.length(), messageEt.getText().length())); // 设置光标所在位置
		}

	}

	private String nickname;

	/**
	 * The chosen topic comes back through REQUEST_CODE_LABEL in onActivityResult.
	 */
	@ClickMethod(R.id.label)
	protected void clickJinghao(View view) {
		openActForResult(ActLabels.class, REQUEST_CODE_LABEL);
	}

	@ClickMethod(R.id.call)
	protected void clickAt(View view) {
		// The chosen user comes back through REQUEST_CODE_AT and is inserted by insertAt.
		Intent intent = new Intent(this, AtListAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_AT);
	}

	/**
	 * Kept in a field so addReplyHttp can cancel the dialog when the response arrives.
	 */
	private AlertDialog alertDialog;

	// 发送
	@ClickMethod(R.id.sendBt)
	protected void clickSend(View view) {
		// The dialog is obtained before validation, so the empty-text branch must cancel it.
		alertDialog = getAlertDialog();
		String content = getStringFace();
		if (StringUtils.isEmpty(content)) {
			toast("写点什么吧");
			dialogCancel(alertDialog);
		} else {
			try {
				HttpParam httpParam = new HttpParam(true);
				httpParam.add("bid", id + "");
				if (replyId > 0) {
					httpParam.add("reply_id", replyId + "");
					httpParam.add("reply_id", replyId + "");
					// With replyId 7, nickname "amy" and content "hi", the sent content is "回复
					// @amy:hi".
					content = "回复 @" + nickname + ":" + content;
				}
				httpParam.add("content", content);
				if (mCurrentPhotoFile != null) {
					httpParam.add("imgfile", mCurrentPhotoFile);
				}
				new MicroblogAPI(getContext()).addReply(httpParam,
						getHttpCallBack());
			} catch (Exception e) {
				logThrowable(e);
			}
		}
	}

	private long replyId;

	/**
	 * Only code 0 counts as success: the screen closes with RESULT_OK and the user gains one score
	 * point. Any other code shows the server's description and keeps the text for retry; JSON
	 * failures are only logged.
	 */
	@HttpMethod(TaskType.TS_ADD_REPLY)
	protected void addReplyHttp(String data, int code) {
		dialogCancel(alertDialog);
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("发送成功");
				closeActForOldAndResult(RESULT_OK);
				UserUtils.addScore(getApplicationContext(), 1);
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	private File mCurrentPhotoFile;// 待上传的图片

	/**
	 * These request codes tell apart the five results that onActivityResult handles.
	 */
	private static final int CAMERA_WITH_DATA = 0;// 相机拍照
	private static final int PHOTO_PICKED_WITH_DATA = 1;// 相册获取
	private static final int REQUEST_CODE_AT = 2;// @好友
	private static final int REQUEST_CODE_DEAL_IMAGE = 3;// 图片处理
	private static final int REQUEST_CODE_LABEL = 4;// 话题标签

	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Snapshots the text before each change and rejects any change that pushes the emoji-as-text
	 * count past MAX_TEXT_COUNT.
	 */
	public class MyTextWatcher implements TextWatcher {
		private CharSequence old;

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			old = s.subSequence(0, s.length());

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editStr = getStringFace();
			float textCount = StringUtils.getTextCount(editStr);
			// The count uses getStringFace, so an emoji counts as its text form rather than as one
			// image character.
			if (textCount > MAX_TEXT_COUNT) {
				textCount = StringUtils.getTextCount(old.toString());
				// Restoring the old text fires this watcher again, and that call then sets the
				// counter from the restored text.
				messageEt.setText(old);
				// The cursor goes back to where the rejected edit began.
				messageEt.setSelection(start);
			}
			// The float count is truncated for display, e.g. 480.5 used gives 19 left.
			textCountTv.setText("" + (int) (MAX_TEXT_COUNT - textCount));
			// The send button turns white only when the converted text is not blank.
			sendBt.setTextColor(getResources().getColor(
					StringUtils.isNotBlank(editStr) ? R.color.white
							: R.color.comment_send_bt_unable));
		}
	}

	private String read(InputStream input) {
		BufferedReader br = null;
		StringBuilder sb = null;
		try {
			br = new BufferedReader(new InputStreamReader(input));
			sb = new StringBuilder();
			String str = null;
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

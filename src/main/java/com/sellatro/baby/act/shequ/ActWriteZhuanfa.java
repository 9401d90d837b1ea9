/*
 * Activity screen that forwards a community post. It fills an editor with "//" plus the original
 * post's content, lets the user add face images, a "##" pair and @mentions, and can switch on
 * sharing to Sina Weibo. On send, the result goes to MicroblogAPI. onCreateAct reads the
 * AreaContent extra and onInitView fills the editor. MyTextWatcher keeps the remaining-count label
 * and the limit in step with each edit. Each insertion rebuilds the text around the cursor.
 * sendClick turns image spans back into face text through getStringFace before posting, and
 * addReplyHttp handles the server reply. The shared flags isFaceShow and isShare, and the file
 * mCurrentPhotoFile, carry state between clicks and onActivityResult.
 */
package com.sellatro.baby.act.shequ;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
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
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.ui.adapter.FaceAdapter;
import cn.com.melnovia.utils.ImageUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActBindWeibo;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

// 转发帖子
public class ActWriteZhuanfa extends BaseActivity implements RequestListener {

	/**
	 * Request codes that startActivityForResult or openActForNewAndResult pass out and
	 * onActivityResult matches on return; the two photo codes are 0 and 1, the other two are 2 and
	 * 3.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int REQUEST_CODE_AT = 0x02;
	private static final int REQUEST_CODE_BIND_WEIBO = 0x03;

	/**
	 * The label, MyEditText and every insertion check share this limit; counts from
	 * StringUtils.getTextCount are floats and are compared against it.
	 */
	private static final int MAX_TEXT_COUNT = 500;

	private static final String TITLE_TEXT = "转发";

	/**
	 * getPicFromCapture creates this camera folder on external storage before pointing the camera
	 * output at a new file inside it.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	private AlertDialog alertDialog;

	private Bitmap bitmap;

	/**
	 * A non-null file makes onActivityResult show the avatar row after a photo result;
	 * avatarLlClick sets it back to null.
	 */
	private File mCurrentPhotoFile;

	private long id, replyId;

	private String nickname, faceText;

	@InjectView(R.id.faceRl)
	private RelativeLayout faceRl;

	@InjectView(R.id.keyboardRl)
	private RelativeLayout keyboardRl;

	@InjectView(R.id.i_write_zhuanfa_tv_text_count)
	private TextView textCountTv;

	@InjectView(R.id.i_write_zhuanfa_et_message)
	private MyEditText messageEt;

	@InjectView(R.id.i_write_zhuanfa_gv_face)
	private GridView faceGv;

	/**
	 * True while the face grid is showing; faceBtClick flips it, and onStartAct and a tap on the
	 * editor reset it to false.
	 */
	private boolean isFaceShow = false;

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.sendBt)
	private Button sendBt;

	private AreaContent areaContent;

	@InjectView(R.id.i_write_zhuanfa_ib_face)
	private ImageButton faceIb;

	@InjectView(R.id.i_write_zhuanfa_ll_face)
	private LinearLayout faceLl;

	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;

	@InjectView(R.id.i_write_zhuanfa_ib_sina)
	private ImageButton sinaIb;

	@InjectView(R.id.weiboIv)
	private ImageView weiboIv;

	/**
	 * When true, sendClick adds forward=sina to the request; it only becomes true while the stored
	 * Weibo token has not expired.
	 */
	private boolean isShare;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);

		setContentView(R.layout.a_act_write_zhuanfa);

		// The "shequ_detail" extra must be present, because onInitView reads areaContent straight
		// away and a null would throw NullPointerException.
		areaContent = (AreaContent) getIntent().getSerializableExtra("shequ_detail");
		onInitView();
	}

	@Override
	public void onStartAct() {
		super.onStartAct();
		// Every start hides the face grid and shows the keyboard, so the flag and the visible
		// panel match.
		isFaceShow = false;
		viewGone(faceLl);
		inputShow(messageEt);
	}

	private void onInitView() {

		setText(textCountTv, MAX_TEXT_COUNT); // 设置默认的限制字数

		messageEt.setMaxCount(MAX_TEXT_COUNT); // 设置最大字数
		messageEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isFaceShow = false;
				viewGone(faceLl);
                faceIb.setImageResource(R.drawable.i_btn_face_sel);
			}
		});
        messageEt.setText(StringUtils.getFaceCs("//" + areaContent.getContent(), this));
		// The watcher is added only after this prefill, so the first count is set by hand; it is
		// measured with getStringFace so images count as their face text.
		setText(textCountTv, (int) (MAX_TEXT_COUNT - StringUtils.getTextCount(getStringFace())));
		sendBt.setTextColor(getResources().getColor(R.color.white));
		messageEt.addTextChangedListener(new MyTextWatcher());
		FaceAdapter faceAdapter = new FaceAdapter(this, FaceUtils.getFaceResource());
		faceGv.setAdapter(faceAdapter);

		faceGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Each grid item's value is parsed as a drawable resource ID; insertFace does not
				// use the position argument.
				insertFace(position, Integer.parseInt(adapterView.getItemAtPosition(position).toString()));
			}
		});

	}

	/**
	 * Replaces the selection with one image span. It splits the text at the cursor, parses an img
	 * tag whose src is the resource ID through imageGetter, and joins the pieces again. Room is
	 * checked as count + 1 <= 500: at 499.5 the result would be 500.5, so nothing is inserted.
	 */
	protected void insertFace(int position, int drawResID) {
		Editable text = messageEt.getText();
		String string = text.toString();
		float textCount = StringUtils.getTextCount(string);
		if (textCount + 1 <= MAX_TEXT_COUNT) {
			int selectionStart = messageEt.getSelectionStart();// 起始光标
			int selectionEnd = messageEt.getSelectionEnd();// 结束光标

			CharSequence subStart = text.subSequence(0, selectionStart);
			CharSequence subEnd = text.subSequence(selectionEnd, text.length());
			messageEt.setText(subStart);
			CharSequence cs = Html.fromHtml("<img src='" + drawResID + "'/>", imageGetter, null);
			messageEt.append(cs);
			messageEt.append(subEnd);
			// The image takes one character, so the cursor lands just after it; min keeps the
			// cursor within the text length.
			messageEt.setSelection(Math.min(selectionStart + 1, messageEt.getText().length()));
		}
	}

	/**
	 * Writes each ImageSpan back as an img tag carrying its source. It then clears the remaining
	 * spans and re-parses the string, so imageGetter builds fresh drawables.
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

	@ClickMethod({ R.id.i_write_zhuanfa_ib_face, R.id.faceRl })
	protected void faceBtClick(View view) {
		// When the grid is showing, the keyboard comes back and the faceRl button returns;
		// otherwise the keyboard hides and the keyboardRl button appears. The flag flips after the
		// views change.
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

	@ClickMethod(R.id.i_write_zhuanfa_ib_sina)
	protected void shareSianClick(View view) {
		// Turning sharing off always works. Turning it on needs UserParameters.WEIBO with an
		// expiry, in milliseconds, later than now; otherwise ActBindWeibo opens and the result
		// comes back under REQUEST_CODE_BIND_WEIBO.
		if (isShare) {
			isShare = false;
			weiboIv.setBackgroundResource(R.drawable.icon_comment_weibo_unpress);
		} else {
			OpenInfo openInfo = UserParameters.WEIBO;
			if (openInfo != null && openInfo.getExpiresTime() > System.currentTimeMillis()) {
				isShare = true;
				weiboIv.setBackgroundResource(R.drawable.icon_comment_weibo_press);
			} else {
				Intent intent = new Intent(getApplicationContext(), ActBindWeibo.class);
				openActForNewAndResult(intent, REQUEST_CODE_BIND_WEIBO);
			}
		}
	}

	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// The source must be a decimal resource ID, or Integer.parseInt throws
			// NumberFormatException.
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			int intrinsicWidth = d.getIntrinsicWidth();
			int intrinsicHeight = d.getIntrinsicHeight();
			// Drawn at half its natural size: a 64x64 drawable shows as 32x32.
			d.setBounds(0, 0, intrinsicWidth / 2, intrinsicHeight / 2);
			return d;
		}
	};

	@ClickMethod(R.id.i_write_zhuanfa_tv_text_count)
	protected void textCountClick(View view) {
		// The clear prompt only appears when there is text; setText("") then runs through the
		// watcher, which resets the label and the button colour.
		if (StringUtils.isNotBlank(messageEt.getText().toString())) {
			Builder ab = new Builder(this);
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

	/**
	 * Watches the message box and enforces MAX_TEXT_COUNT. When an edit pushes the count over the
	 * limit and makes the text longer, the text captured before that edit is put back.
	 */
	public class MyTextWatcher implements TextWatcher {

		/**
		 * The text as it was before the current edit, copied in beforeTextChanged, so the edit can
		 * be undone.
		 */
		private CharSequence old;

		/**
		 * The count of that earlier text, measured with images as face text, so it compares like
		 * for like with the new count.
		 */
		private float oldLen;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String string = getStringFace();
			float textCount = StringUtils.getTextCount(string);
			// An edit is undone only if it goes past the limit and also grows the text. For
			// example, 499 to 501 is undone and the label shows 1. Text already at 510 that an
			// edit cuts to 505 is kept, because it did not grow.
			if (textCount > MAX_TEXT_COUNT && textCount > oldLen) {
				textCount = StringUtils.getTextCount(old.toString());
				// Calling setText from inside the watcher fires this watcher again. On that nested
				// call the restored text is no longer than before, so the recursion stops after
				// one level.
				messageEt.setText(old);
				messageEt.setSelection(start);
			}
			// The label can go below zero: text kept at 505 shows -5.
			textCountTv.setText((int) (MAX_TEXT_COUNT - textCount) + "");
			// The send button looks enabled only when the face-text version of the message is not
			// blank.
			sendBt.setTextColor(getResources().getColor(StringUtils.isNotBlank(string) ? R.color.white : R.color.comment_send_bt_unable));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			old = s.subSequence(0, s.length());
			oldLen = StringUtils.getTextCount(getStringFace());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backBtClick(View view) {
		closeActForOld();
	}

	/**
	 * Turns each image span back into its face string through FaceUtils.getStringFace of its
	 * resource ID. The result is what gets counted and what sendClick posts.
	 */
	private String getStringFace() {
		Editable text = messageEt.getText();
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		ImageSpan[] spans = builder.getSpans(0, text.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String source = span.getSource();
			int start = builder.getSpanStart(span);
			int end = builder.getSpanEnd(span);
			String stringFace = FaceUtils.getStringFace(Integer.valueOf(source));
			builder.replace(start, end, stringFace);
		}
		builder.clearSpans();
		return builder.toString();
	}

	private void getPicFromCapture() {
		// 判断Sd卡是否可用
		String sdStatus = Environment.getExternalStorageState();
		// The camera only starts when external storage is mounted; EXTRA_OUTPUT tells it to write
		// to mCurrentPhotoFile, which is set before launch.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri fromFile = Uri.fromFile(mCurrentPhotoFile);
			String toString = fromFile.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	private String getPhotoFileName() {
		return ImageUtils.getPhotoFileName(getContext());
	}

	/*** 从相册中取图片 */
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for any openable image content; getPicFromContent turns any failure to launch into an
	 * error toast.
	 */
	protected Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick, capture or bind changes nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// The captured file was already set before launch, so this case only goes on to show
			// the avatar row.
			case CAMERA_WITH_DATA:
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Looks up the DATA column to turn the picked URI into a file path;
					// managedQuery ties the cursor to this activity's lifecycle.
					Cursor actualimagecursor = managedQuery(originalUri, proj, null, null, null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actual_image_column_index);
					mCurrentPhotoFile = new File(img_path);
				}
				break;
			// The @mention and bind cases return early, so only the two photo cases reach the
			// avatar-row check below.
			case REQUEST_CODE_AT:
				insertAt(data);
				return;
			case REQUEST_CODE_BIND_WEIBO:
				OpenInfo openInfo = UserParameters.WEIBO;
				// A token whose expiry is not earlier than now switches sharing on at once,
				// without a second tap.
				if (openInfo != null && openInfo.getExpiresTime() >= System.currentTimeMillis()) {
					isShare = true;
					sinaIb.setImageResource(R.drawable.i_icon_share_sina_press);
				}
				return;
			default:
				return;
			}
			if (mCurrentPhotoFile != null)
				viewShow(R.id.i_write_zhuanfa_ll_avatar);
			break;
		}
	}

	private void insertAt(Intent data) {
		Editable text = messageEt.getText();
		String string = text.toString();
		float textCount = StringUtils.getTextCount(string);
		if (textCount + 1 <= MAX_TEXT_COUNT) {
			int selectionStart = messageEt.getSelectionStart();// 起始光标
			int selectionEnd = messageEt.getSelectionEnd();// 结束光标
			CharSequence subStart = text.subSequence(0, selectionStart);
			CharSequence subEnd = text.subSequence(selectionEnd, text.length());
			messageEt.setText(subStart);
			// 粘贴
			String stringExtra = "@" + data.getStringExtra("nickname") + " ";
			CharSequence faceCs = StringUtils.getFaceCs(stringExtra, this);
			messageEt.append(faceCs);
			messageEt.append(subEnd);
			// The cursor goes after the inserted text: selection 10 plus "@abc " of length 5 gives
			// 15, capped at the text length.
			messageEt.setSelection(Math.min(faceCs.length() + selectionStart, messageEt.getText().length()));
		}
	}

	@ClickMethod(R.id.i_write_zhuanfa_ll_avatar)
	protected void avatarLlClick(View view) {
		Builder ab = new Builder(this);
		ab.setTitle("提示");
		ab.setMessage("清除图片?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCurrentPhotoFile = null;
				viewGone(R.id.i_write_zhuanfa_ll_avatar);
			}
		});
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}

	@ClickMethod(R.id.i_write_zhuanfa_ib_jinghao)
	protected void jinghaoClick(View view) {
		Editable text = messageEt.getText();
		String string = text.toString();
		float textCount = StringUtils.getTextCount(string);
		if (textCount + 1 <= MAX_TEXT_COUNT) {
			int selectionStart = messageEt.getSelectionStart();// 起始光标
			int selectionEnd = messageEt.getSelectionEnd();// 结束光标
			CharSequence subStart = text.subSequence(0, selectionStart);
			CharSequence subEnd = text.subSequence(selectionEnd, text.length());
			messageEt.setText(subStart);
			// 粘贴
			String pasteStr = "##";
			messageEt.append(pasteStr);
			messageEt.append(subEnd);
			// Half of "##".length() is 1, so the cursor sits between the two marks: a selection at
			// 4 puts it at 5.
			messageEt.setSelection(selectionStart + String.valueOf(pasteStr).length() / 2);
		}
	}

	@ClickMethod(R.id.i_write_zhuanfa_ib_at)
	protected void atClick(View view) {
		Intent intent = new Intent(this, AtListAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_AT);

	}

	@ClickMethod(R.id.sendBt)
	protected void sendClick(View view) {
		// The progress dialog is dismissed at once for empty content; otherwise addReplyHttp
		// dismisses it after the reply.
		alertDialog = getAlertDialog();
		String content = getStringFace();
		if (StringUtils.isEmpty(content)) {
			toast("写点什么吧");
			dialogCancel(alertDialog);
		} else {
			try {
				HttpParam hp = new HttpParam();
				hp.add("content", content);
				// If this post is itself a forward, ori_bid is its original blog's ID, so the
				// forward points at the root post; otherwise it is this post's ID.
				AreaContent originalBlog = areaContent.getOriginalBlog();
				if (originalBlog != null) {
					hp.add("ori_bid", originalBlog.getId() + "");
				} else {
					hp.add("ori_bid", areaContent.getId() + "");
				}
				if (isShare)
					hp.add("forward", "sina");
				new MicroblogAPI(getContext()).sendForwardBlog(hp, getHttpCallBack());
			} catch (Exception e) {
				logThrowable(e);
			}
		}
	}

	@HttpMethod(TaskType.TS_SEND_FORWARD_BLOG)
	protected void addReplyHttp(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("发送成功");
				closeActForOldAndResult(RESULT_OK);
				UserUtils.addBlogCount(getContext());
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	/***
	 * 读取输入流内容
	 * */
	private String read(InputStream input) {
		BufferedReader br = null;
		StringBuilder sb = null;
		try {
			br = new BufferedReader(new InputStreamReader(input));
			String str;
			sb = new StringBuilder();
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

	@Override
	public void onComplete(String arg0) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				toast("分享成功");
			}
		});

	}

	@Override
	public void onError(final WeiboException e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The exception message is parsed as JSON. Only error_code 20019 gets a toast
					// (the repeated-content message); other codes stay silent, and a message that
					// is not JSON is logged.
					JSONObject jObject = new JSONObject(e.getMessage());
					int optInt = jObject.getInt("error_code");
					if (optInt == 20019) {
						toast("新浪说您刚刚发过一次啦，换个内容吧~");
					}
				} catch (Exception e1) {
					logThrowable(e1);
				}
			}
		});

	}

	@Override
	public void onIOException(IOException arg0) {
		toast("分享失败");
	}

}

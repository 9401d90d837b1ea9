/*
 * Lets the user write a comment or a reply on an item and post it with face images, @mentions,
 * topic markers and one optional picture. Faces live in the editor as image spans; getStringFace
 * turns them back into face text, and that text is what MyTextWatcher counts against the 500 limit
 * and what sendClick posts. A picture is taken with the camera or picked from the gallery, resized
 * through ImageUtils and passed to ActImageDeal. The edited file comes back as the
 * REQUEST_CODE_DEAL_IMAGE result and is kept in mCurrentPhotoFile until it is sent or cleared.
 * sendClick posts through MicroblogAPI.addReply, and addReplyHttp, tagged TS_ADD_REPLY, handles
 * the server's answer.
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
import android.provider.MediaStore.MediaColumns;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 评论
 */

public class ActCommentOld extends BaseActivity {
	private static final String TITLE_TEXT = "评论";

	/**
	 * Result code for AtListAct; its "nickname" extra is inserted by insertAt.
	 */
	private static final int REQUEST_CODE_AT = 2;

	/**
	 * Result code for ActImageDeal, which returns the edited picture in the "file" extra.
	 */
	private static final int REQUEST_CODE_DEAL_IMAGE = 3;

	/** 拍照的request code */
	private static final int CAMERA_WITH_DATA = 0;

	/**
	 * Result code for the gallery picker started by getPicFromContent.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1;

	/** 照片保存路径 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/DCIM/Camera");

	/** 当前选择的照片的文件 */
	private File mCurrentPhotoFile;

	/** 页面标题 */
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	/**
	 * Holds plain text plus ImageSpans for faces; its own max count is also set to MAX_TEXT_COUNT
	 * in onInitView.
	 */
	@InjectView(R.id.i_write_comment_et_message)
	private MyEditText messageEt;

	/** 发送按钮 */
	@InjectView(R.id.sendBt)
	private Button rightIb;

	/**
	 * Shows how many units are left; tapping it offers to clear the text.
	 */
	@InjectView(R.id.i_write_comment_tv_text_count)
	private TextView textCountTv;

	@InjectView(R.id.i_write_comment_gv_face)
	private GridView faceGv;

	@InjectView(R.id.i_write_comment_ll_face)
	private LinearLayout faceLl;

	@InjectView(R.id.faceIv)
	private ImageView faceIv;

	/**
	 * True while the face grid is shown instead of the soft keyboard; reset in onStartAct and when
	 * the editor is tapped.
	 */
	private boolean isFaceShow = false;

	/** 最大输入文本字数 */
	private final static int MAX_TEXT_COUNT = 500;

	/**
	 * Sent as "bid"; -1 when the "id" extra is missing.
	 */
	private long id;

	/**
	 * A value above 0 turns the post into a reply and adds the reply prefix to the content.
	 */
	private long replyId;

	private String nickname;

	/**
	 * Obtained in sendClick and dismissed either there on empty input or in addReplyHttp.
	 */
	private AlertDialog alertDialog;

	private Bitmap bitmap;
	/**
	 * The source is a drawable resource id written as decimal text by insertFace, drawn at half
	 * size, e.g. a 64x64 face is bounded to 32x32.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth() / 2,
					d.getIntrinsicHeight() / 2);
			return d;
		}
	};

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_comment);
		Intent intent = getIntent();
		// Missing extras leave id and replyId at -1, and nickname stays null.
		id = intent.getLongExtra("id", -1);
		replyId = intent.getLongExtra("reply_id", -1);
		nickname = intent.getStringExtra("nickname");
		onInitView();

	}
	
	/**
	 * Each time the screen starts, the face grid is hidden and the keyboard shown, so the view
	 * matches isFaceShow being false.
	 */
	public void onStartAct(){
		super.onStartAct();
		isFaceShow=false;
		viewGone(faceLl);
		inputShow(messageEt);
	}

	private void onInitView() {
		setText(titleTv, TITLE_TEXT);
		setText(textCountTv, MAX_TEXT_COUNT);
		messageEt.addTextChangedListener(new MyTextWatcher());
		messageEt.setMaxCount(MAX_TEXT_COUNT);
		messageEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isFaceShow=false;
				viewGone(faceLl);
				faceIv.setImageResource(R.drawable.i_btn_face_sel);
			}
		});
		
		FaceAdapter adapter = new FaceAdapter(this,
				FaceUtils.getFaceResource());
		faceGv.setAdapter(adapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Each grid item is a drawable resource id, parsed from its string form and used
				// as the span source.
				insertFace(position, Integer.parseInt(parent.getItemAtPosition(
						position).toString()));
			}
		});
	}

	/**
	 * Inserts one face image, replacing the current selection. It is counted as one unit, so
	 * nothing is inserted once the count would pass MAX_TEXT_COUNT. The text is rebuilt as prefix
	 * + image + suffix, so the caret ends up just after the single image character, or at the end
	 * when the watcher rolls an over-limit face back.
	 */
	protected void insertFace(int position, int drawResID) {
		Editable e = messageEt.getText();
		String str = e.toString();
		float count = StringUtils.getTextCount(str) + 1;
		if (count <= MAX_TEXT_COUNT) {
			int start = messageEt.getSelectionStart();
			int end = messageEt.getSelectionEnd();
			CharSequence cs1 = e.subSequence(0, start);
			CharSequence cs2 = e.subSequence(end, e.length());
			// Each of these three edits fires MyTextWatcher, which rolls the text back if the face
			// pushes the count over the limit.
			messageEt.setText(cs1);
			CharSequence cs0 = "<img src='" + drawResID + "'/>";
			Spanned s = Html.fromHtml(cs0.toString(), imageGetter, null);
			messageEt.append(s);
			messageEt.append(cs2);
			messageEt.setSelection(Math.min(start + 1, messageEt.getText().length()));

		}
	}

	protected CharSequence getNewCs(CharSequence cs) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan isp = spans[i];
			String s = isp.getSource();
			int start = ssb.getSpanStart(isp);
			int end = ssb.getSpanEnd(isp);
			ssb.replace(start, end, "<img src='" + s + "'/>");

		}
		ssb.clearSpans();
		return Html.fromHtml(ssb.toString(), imageGetter, null);
	}

	@ClickMethod(R.id.i_write_comment_tv_face)
	protected void faceBtClick(View v) {
		// Toggles between keyboard and face grid; the icon shows the mode a second tap switches
		// to.
		if (isFaceShow) {
			inputShow(messageEt);
			faceIv.setImageResource(R.drawable.i_btn_face_sel);
			viewGone(faceLl);

		} else {
			inputHidden(messageEt);
			viewShow(faceLl);
			faceIv.setImageResource(R.drawable.i_btn_keyboard_sel);
		}

		isFaceShow = !isFaceShow;

	}

	@ClickMethod(R.id.i_write_comment_tv_text_count)
	protected void textCountClick(View v) {
		// The clear prompt appears only when the text is not blank.
		if (StringUtils.isNotBlank(messageEt.getText().toString())) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("提示");
			dialogBuilder.setMessage("清除文字?");
			dialogBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							messageEt.setText("");
						}
					});
			dialogBuilder.setNegativeButton("取消", null);
			dialogBuilder.create().show();
		}
	}

	@ClickMethod(R.id.i_title_bar_ib_back_left)
	protected void backBtClick(View v) {
		closeActForOld();
	}

	// 把EditText里的表情图片替换成表情文字
	private String getStringFace() {
		Editable e = messageEt.getText();
		SpannableStringBuilder ssb = new SpannableStringBuilder(e);
		ImageSpan[] spans = ssb.getSpans(0, e.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan isp = spans[i];
			String s = isp.getSource();
			int start = ssb.getSpanStart(isp);
			int end = ssb.getSpanEnd(isp);
			// The span source is the resource id set by insertFace, which FaceUtils maps back to
			// its face text.
			String face = FaceUtils.getStringFace(Integer.valueOf(s));
			// Span positions are read from the builder on each pass, so they already reflect the
			// length changes of earlier replacements.
			ssb.replace(start, end, face);

		}
		ssb.clearSpans();
		return ssb.toString();
	}

	@ClickMethod(R.id.clickCamera)
	protected void clickCamera(View v) {
		String[] items=null;
		// The third option, clearing, is offered only while a picture is attached, so which == 2
		// can occur only then.
		if (mCurrentPhotoFile != null) {
			items = new String[] { "拍照选取", "从相册选取", "清除图片" };
		} else {
			items = new String[] { "拍照选取", "从相册选取" };
		}
		new AlertDialog.Builder(this).setTitle("选择相片")
				.setItems(items, 
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									getPicFromCapture();
									break;
								case 1:
									getPicFromContent();
									break;
								case 2:
									mCurrentPhotoFile = null;
									viewGone(R.id.i_write_comment_ll_avatar);
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	private void getPicFromCapture() {
		// 判断sd卡是否可用
		String status = Environment.getExternalStorageState();
		// The capture runs only while external storage is mounted; otherwise a toast is shown.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();// 创建照片的存储目录
			// The target file is set before the camera starts so onActivityResult knows where the
			// photo was written through EXTRA_OUTPUT.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri fromFile = Uri.fromFile(mCurrentPhotoFile);
			fromFile.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	/**
	 * 生成新照片的文件名
	 */
	private String getPhotoFileName() {
		return ImageUtils.getPhotoFileName(getContext());
	}

	/**
	 * ******从相册取照片*******
	 */
	// 从相册获得图片
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception ex) {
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
		// Except for the cancelled-camera case below, any result other than RESULT_OK is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_DEAL_IMAGE:
				// The returned file replaces any earlier one, and the picture area is shown only
				// when a file came back.
				mCurrentPhotoFile = (File) data
						.getSerializableExtra("file");
				if (mCurrentPhotoFile != null) {
					viewShow(R.id.i_write_comment_ll_avatar);
				}

				break;
			case REQUEST_CODE_AT:
				insertAt(data);
				break;
			case CAMERA_WITH_DATA:
			case PHOTO_PICKED_WITH_DATA:
				// Only the gallery path sets mCurrentPhotoFile here; for the camera it was set in
				// getPicFromCapture.
				if (requestCode == PHOTO_PICKED_WITH_DATA) {
					if (data != null) {
						Uri originalUri = data.getData();
						String[] proj = { MediaColumns.DATA };
						// This resolves the gallery Uri to a file path through the DATA column. It
						// reports an error when no path can be read.
						Cursor actualimagecursor = managedQuery(
								originalUri, proj, null, null, null);
						int actual_image_column_index = actualimagecursor == null ? -1
								: actualimagecursor.getColumnIndex(MediaColumns.DATA);
						String img_path = null;
						if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst()) {
							img_path = actualimagecursor
									.getString(actual_image_column_index);
						}
						if (img_path == null) {
							toast("错误");
							// Leaves the switch without sending anything to the image editor.
							break;
						}
						mCurrentPhotoFile = new File(img_path);
					}

				}
				try {
					// 交给图片处理页面
					if (mCurrentPhotoFile == null) {
						mCurrentPhotoFile = new File(PHOTO_DIR,
								ImageUtils.getLastPhotoFileName(getContext()));
					}
					
					// The resized file from ImageUtils replaces the current one before it goes to
					// ActImageDeal.
					mCurrentPhotoFile = ImageUtils
							.revitionImageSize(
									getContext(),
									mCurrentPhotoFile);
					Intent intent=new Intent(this,ActImageDeal.class);
					intent.putExtra("file", mCurrentPhotoFile);
					openActForNewAndResult(intent, REQUEST_CODE_DEAL_IMAGE);
				} catch (Exception e) {
					// Failures here are only logged, and the screen stays as it was.
					LogUtils.logThrowable(e);
				}
			}
		} else if (requestCode == CAMERA_WITH_DATA && mCurrentPhotoFile != null
				&& !mCurrentPhotoFile.exists()) {
			// The camera returned without writing its file, so the attachment is dropped and its
			// area hidden.
			mCurrentPhotoFile = null;
			viewGone(R.id.i_write_comment_ll_avatar);
		}

	}

	private void insertAt(Intent data) {
		Editable e = messageEt.getText();
		String str = e.toString();
		// The check counts the mention as one unit, and MyTextWatcher still enforces the full
		// limit on the rebuilt text.
		float count = StringUtils.getTextCount(str) + 1;
		if (count <= MAX_TEXT_COUNT) {
			int start = messageEt.getSelectionStart();
			int end = messageEt.getSelectionEnd();
			CharSequence cs1 = e.subSequence(0, start);
			CharSequence cs2 = e.subSequence(end, e.length());
			messageEt.setText(cs1);

			String nickname = "@" + data.getStringExtra("nickname") + " ";
			// The mention text goes through StringUtils.getFaceCs before it is inserted.
			CharSequence cs = StringUtils.getFaceCs(nickname, this);
			messageEt.append(cs);
			messageEt.append(cs2);
			// The caret goes right after the mention and is clamped to the text length, e.g. start
			// 3 with "@Tom " (5 chars) puts it at 8.
			messageEt.setSelection(Math.min(cs.length() + start, messageEt.getText().length()));

		}
	}

	@ClickMethod(R.id.i_write_comment_ll_avatar)
	protected void avatarLlClick(View v) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("提示");
		dialogBuilder.setMessage("清除图片?");
		dialogBuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentPhotoFile = null;
						viewGone(R.id.i_write_comment_ll_avatar);
					}
				});
		dialogBuilder.setNegativeButton("取消", null);
		dialogBuilder.create().show();
	}

	@ClickMethod(R.id.clickJingHao)
	protected void clickJinghao(View v) {
		Editable e = messageEt.getText();
		String str = e.toString();
		float count = StringUtils.getTextCount(str) + 1;
		// The same one-unit budget check as insertFace applies here.
		if (count <= MAX_TEXT_COUNT) {
			int start = messageEt.getSelectionStart();
			int end = messageEt.getSelectionEnd();
			CharSequence cs1 = e.subSequence(0, start);
			CharSequence cs2 = e.subSequence(end, e.length());
			messageEt.setText(cs1);
			messageEt.append("##");
			messageEt.append(cs2);
			// The caret lands between the two marks, e.g. start 4 puts "##" at 4-5 and the caret
			// at 5.
			messageEt.setSelection(start + 1);

		}
	}

	// 点击@功能
	@ClickMethod(R.id.clickAt)
	protected void clickAt(View v) {
		Intent intent = new Intent(ActCommentOld.this, AtListAct.class);
		// The chosen user comes back to onActivityResult as REQUEST_CODE_AT.
		openActForNewAndResult(intent, REQUEST_CODE_AT);
	}

	@ClickMethod(R.id.sendBt)
	protected void sendClick(View v) {
		// The dialog is obtained before validation, so the empty-text branch must cancel it.
		alertDialog = getAlertDialog();
		// Faces are sent as face text, not as spans.
		String content = getStringFace();
		if (StringUtils.isEmpty(content)) {
			toast("写点什么吧");
			dialogCancel(alertDialog);
		} else {
			try {
				HttpParam params = new HttpParam(true);
				params.add("bid", id + "");
				if (replyId > 0) {
					params.add("reply_id", replyId + "");
					params.add("reply_id", replyId + "");
					// A reply's content carries the target's nickname as a prefix, e.g. "回复
					// @Tom:hi".
					content = "回复 @" + nickname + ":" + content;
				}
				params.add("content", content);
				if (mCurrentPhotoFile != null) {
					// The picture is attached only if one is currently chosen.
					params.add("imgfile", mCurrentPhotoFile);
				}

				new MicroblogAPI(getContext()).addReply(params,
						getHttpCallBack());
			} catch (Exception e) {
				logThrowable(e);
			}
		}
	}

	@HttpMethod(TaskType.TS_ADD_REPLY)
	protected void addReplyHttp(String data, int responseCode) {
		// The dialog is dismissed first, whatever the response contains.
		dialogCancel(alertDialog);
		try {
			JSONObject json = new JSONObject(data);
			Status status = resultStatus(json);
			// Code 0 means success: the screen closes with RESULT_OK; any other code shows the
			// server's description.
			if (status.getCode() == 0) {
				toast("发送成功");
				closeActForOldAndResult(RESULT_OK);
			} else {
				toast(status.getDesc());
			}

		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * Enforces MAX_TEXT_COUNT on the face-text form of the editor content by undoing any edit that
	 * would pass it.
	 */
	public class MyTextWatcher implements TextWatcher {
		private CharSequence old;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// A snapshot taken before every change, restored when the change goes over the limit.
			old = s.subSequence(0, s.length());

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = getStringFace();
			float textCount = StringUtils.getTextCount(str);
			if (textCount > MAX_TEXT_COUNT) {
				textCount = StringUtils.getTextCount(old.toString());
				// Restoring the snapshot fires this watcher again, and that pass stays within the
				// limit and sets the counter.
				messageEt.setText(old);
				messageEt.setSelection(start);
			}
			// Shows the units left, e.g. a count of 480 shows 20, with any fraction dropped by the
			// int cast.
			textCountTv.setText((int) (MAX_TEXT_COUNT - textCount) + "");
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	private String read(InputStream in) {
		BufferedReader reader = null;
		StringBuilder stringBuilder = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));

			stringBuilder = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {

		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		if (null != stringBuilder) {
			return stringBuilder.toString();
		}

		return "";
	}

}

/*
 * Lets the user write a comment on the post whose id arrives in the "id" extra, or a reply to
 * another comment when "reply_id" is positive, with face images, @mentions, topic markers and one
 * optional picture. Faces sit in the MyEditText as ImageSpans, and MyTextWatcher counts the
 * text-code form from getStringFace against a 140 limit. A picture comes from the camera or the
 * gallery, is resized in onActivityResult, is edited in ImageDealAct and comes back as
 * mCurrentPhotoFile. sendClick turns the spans back into text codes and posts them through
 * MicroblogAPI.addReply, and addReplyHttp handles the answer.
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
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpParam;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.ui.adapter.FaceAdapter;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.ImageUtils;
import cn.com.melnovia.utils.LogUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.AtListAct;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class CommentAct extends BaseAct {
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_write_comment_et_message)
	private MyEditText messageEt;
	@InjectView(R.id.i_write_comment_ib_face)
	private ImageButton faceIb;
	@InjectView(R.id.i_write_comment_ll_face)
	private LinearLayout faceLl;
	@InjectView(R.id.i_write_comment_gv_face)
	private GridView faceGv;
	@InjectView(R.id.i_write_comment_tv_text_count)
	private TextView textCountTv;
	private static final String TITLE_TEXT = "评论";
	private static final int MAX_TEXT_COUNT = 140;
	/**
	 * Whether the face grid is showing in place of the soft keyboard. faceBtClick flips it, and
	 * onStartAct and a tap on the edit text reset it to false so the flag, the panel and the icon
	 * stay in step.
	 */
	private boolean isFaceShow = false;
	private String faceText;
	// 照相获取图片
	private static final int CAMERA_WITH_DATA = 0;
	// 从相册中选择
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int REQUEST_CODE_AT = 2;
	private static final int REQUEST_CODE_DEAL_IMAGE = 3;
	/**
	 * Camera output folder. It is created on demand before each capture, and it is used again to
	 * rebuild the last photo's path when a camera result arrives with no current file.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * The attached picture. When it is non-null, sendClick adds it as "imgfile" and the image menu
	 * offers a clear option. It is set before the camera opens, replaced by a gallery path, and
	 * finally replaced by the file ImageDealAct returns.
	 */
	private File mCurrentPhotoFile;
	private AlertDialog alertDialog;
	private long id;
	private long replyId;
	private String nickname;
	/**
	 * Resolves the src of an img tag as a decimal drawable resource id and draws it at half its
	 * intrinsic size, so a 64x64 face is given 32x32 bounds. A source that is not a number makes
	 * parseInt throw.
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
	private Bitmap bitmap;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_write_comment);
		Intent intent = getIntent();
		// Both ids default to -1 when the extra is missing, and only a replyId above 0 turns the
		// send into a reply.
		id = intent.getLongExtra("id", -1);
		replyId = intent.getLongExtra("reply_id", -1);
		nickname = intent.getStringExtra("nickname");
		onInitView();
	}

	@Override
	public void onStartAct() {
		super.onStartAct();
		isFaceShow = false;
		viewGone(faceLl);
		inputShow(messageEt);
		faceIb.setImageResource(R.drawable.i_btn_face_sel);
	}

	private void onInitView() {
		setText(titleTv, TITLE_TEXT);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_send);
		// The counter shows how many units are left, so it starts at the full 140.
		setText(textCountTv, MAX_TEXT_COUNT);
		viewGone(R.id.i_title_bar_ib_left);
		messageEt.addTextChangedListener(new MyTextWatcher());
		messageEt.setMaxCount(MAX_TEXT_COUNT);
		messageEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isFaceShow = false;
				viewGone(faceLl);
				faceIb.setImageResource(R.drawable.i_btn_face_sel);
			}
		});
		FaceAdapter adapter = new FaceAdapter(this, FaceUtils.getFaceResource());
		faceGv.setAdapter(adapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid item's string form is parsed as the drawable resource id of that face.
				insertFace(position,Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});
	}

	/**
	 * Replaces the current selection with one face. The guard adds one unit to the present count,
	 * so at a count of 140 the sum is 141 and nothing is inserted. The text is rebuilt as prefix,
	 * face and suffix, so any selected text is dropped.
	 */
	protected void insertFace(int position, int drawResID) {
		Editable text = messageEt.getText();
		String string = text.toString();
		if (1.0f + StringUtils.getTextCount(string) > MAX_TEXT_COUNT) {
			return;
		}
		int selectionStart = messageEt.getSelectionStart();
		int selectionEnd = messageEt.getSelectionEnd();
		CharSequence subStart = text.subSequence(0, selectionStart);
		CharSequence subEnd = text.subSequence(selectionEnd, text.length());
		messageEt.setText(subStart);
		// Html.fromHtml turns a lone img tag into one object character that carries an ImageSpan,
		// which is why the cursor moves by exactly 1 below.
		CharSequence cs1 = Html.fromHtml("<img src='" + drawResID + "'/>",
				imageGetter, null);
		messageEt.append(cs1);
		messageEt.append(subEnd);
		// setText and append run MyTextWatcher, which may restore shorter text, so the cursor
		// position is clamped to the final length.
		messageEt.setSelection(Math.min(selectionStart + 1,
				messageEt.getText().length()));
	}

	/**
	 * Rebuilds a sequence by writing each ImageSpan back as an img tag with the same source and
	 * parsing the result again with imageGetter.
	 */
	protected CharSequence getNewCs(CharSequence cs) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String source = span.getSource();
			int spanStart = ssb.getSpanStart(span);
			int spanEnd = ssb.getSpanEnd(span);
			ssb.replace(spanStart, spanEnd, "<img src='" + source + "'/>");
		}
		ssb.clearSpans();
		return Html.fromHtml(ssb.toString(), imageGetter, null);
	}

	@ClickMethod(R.id.i_write_comment_ib_face)
	protected void faceBtClick(View view) {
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

	@ClickMethod(R.id.i_write_comment_tv_text_count)
	protected void textCountClick(View view) {
		if (StringUtils.isNotBlank(messageEt.getText().toString())) {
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

	/**
	 * Keeps the limit by taking a snapshot before each edit and restoring it when the counted
	 * length of the edited text, in face-text form, goes over 140. The counter shows 140 minus the
	 * count, cut to an int, so a count of 12 shows 128.
	 */
	public class MyTextWatcher implements TextWatcher {

		private CharSequence old;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String string = getStringFace();
			float textCount = StringUtils.getTextCount(string);
			if (textCount > MAX_TEXT_COUNT) {
				textCount = StringUtils.getTextCount(old.toString());
				// This setText re-enters the watcher with text that fits the limit, so the nested
				// call does not restore again. It only updates the counter.
				messageEt.setText(old);
				messageEt.setSelection(start);
			}
			textCountTv.setText(String.valueOf((int) (MAX_TEXT_COUNT
					- textCount)));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The text as it was before the edit, kept so onTextChanged can put it back.
			old = s.subSequence(0, s.length());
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
	 * Replaces each ImageSpan with the text code FaceUtils gives for its resource id. Both
	 * counting and sending therefore measure and use the plain-text form, not the one object
	 * character each face takes on screen.
	 */
	private String getStringFace() {
		Editable text = messageEt.getText();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ImageSpan[] spans = ssb.getSpans(0, text.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String source = span.getSource();
			int spanStart = ssb.getSpanStart(span);
			int spanEnd = ssb.getSpanEnd(span);
			String stringFace = FaceUtils.getStringFace(Integer
					.valueOf(source));
			ssb.replace(spanStart, spanEnd, stringFace);
		}
		ssb.clearSpans();
		return ssb.toString();
	}

	@ClickMethod(R.id.i_write_comment_ib_image)
	protected void imageIbClick(View view) {
		String[] items;
		if (mCurrentPhotoFile != null) {
			// The third entry, which clears the picture, is offered only while a picture is
			// attached. Entries map by index: 0 opens the camera, 1 the gallery and 2 clears.
			items = new String[] { "拍照选取", "从相册选取", "清除图片" };
		} else {
			items = new String[] { "拍照选取", "从相册选取" };
		}
		new AlertDialog.Builder(this)
				.setTitle("选择相片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							getPicFromCapture();
							break;
						case 1:
							getPicFromContent();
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

	/**
	 * Works only while external storage is mounted. The target file is set before launching so
	 * that onActivityResult can find the photo the camera writes through EXTRA_OUTPUT.
	 */
	private void getPicFromCapture() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri captureUri = Uri.fromFile(mCurrentPhotoFile);
			String string = captureUri.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	/**
	 * 取得拍照图片的文件名
	 */
	private String getPhotoFileName() {
		return ImageUtils.getPhotoFileName(getContext());
	}

	/**
	 * 从相册中取图片
	 */
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取图片
	 */
	protected Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Mention results insert text and return, and a result from ImageDealAct stores the edited
	 * file and shows the picture row. Camera and gallery results break out of the switch into the
	 * shared tail below, which resizes the image and opens ImageDealAct.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results change nothing, except that a camera file that was never
		// written is dropped.
		if (resultCode != RESULT_OK) {
			if (requestCode == CAMERA_WITH_DATA && mCurrentPhotoFile != null
					&& !mCurrentPhotoFile.exists()) {
				mCurrentPhotoFile = null;
				viewGone(R.id.i_write_comment_ll_avatar);
			}
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_AT:
			insertAt(intent);
			return;
		case CAMERA_WITH_DATA:
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (intent != null) {
				Uri originalUri = intent.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(originalUri, proj, null,
						null, null);
				int actual_image_column_index = actualimagecursor == null ? -1
						: actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// The first row's DATA column is taken as the file path of the picked image; no
				// path is reported as an error.
				String img_path = actual_image_column_index >= 0
						&& actualimagecursor.moveToFirst() ? actualimagecursor
						.getString(actual_image_column_index) : null;
				if (img_path == null) {
					toast("错误");
					return;
				}
				mCurrentPhotoFile = new File(img_path);
			}
			break;
		case REQUEST_CODE_DEAL_IMAGE: {
			mCurrentPhotoFile = (File) intent.getSerializableExtra("file");
			if (mCurrentPhotoFile!=null) {
				viewShow(R.id.i_write_comment_ll_avatar);
			}
			return ;
		}

		default:
			return;
		}

		// After a camera result with no current file, this falls back to the last photo name
		// ImageUtils reports in PHOTO_DIR. Any failure is only logged, and the picture row stays
		// as it was.
		try {
			if (mCurrentPhotoFile == null) {
				mCurrentPhotoFile = new File(PHOTO_DIR,
						ImageUtils.getLastPhotoFileName(getContext()));
			}
			mCurrentPhotoFile = ImageUtils.revitionImageSize(getContext(),
					mCurrentPhotoFile);
			Intent intent2 = new Intent(CommentAct.this, ImageDealAct.class);
			intent2.putExtra("file", mCurrentPhotoFile);
			openActForNewAndResult(intent2, REQUEST_CODE_DEAL_IMAGE);
		} catch (Exception e) {
			LogUtils.exception(e);
		}
	}

	private void insertAt(Intent intent) {
		Editable text = messageEt.getText();
		String string = text.toString();
		if (1.0f + StringUtils.getTextCount(string) > MAX_TEXT_COUNT) {
			return;
		}
		int selectionStart = messageEt.getSelectionStart();
		int selectionEnd = messageEt.getSelectionEnd();
		CharSequence subStart = text.subSequence(0, selectionStart);
		CharSequence subEnd = text.subSequence(selectionEnd, text.length());
		messageEt.setText(subStart);
		String nickname2 = "@" + intent.getStringExtra("nickname") + " ";
		CharSequence cs = StringUtils.getFaceCs(nickname2, this);
		messageEt.append(cs);
		messageEt.append(subEnd);
		messageEt.setSelection(Math.min(cs.length() + selectionStart,
				messageEt.getText().length()));
	}

	@ClickMethod(R.id.i_write_comment_ll_avatar)
	protected void avatarLlClick(View view) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage("清除图片?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCurrentPhotoFile = null;
				viewGone(R.id.i_write_comment_ll_avatar);
			}
		});
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}

	/**
	 * Inserts a pair of topic markers and puts the cursor between them, so "ab|" becomes "ab#|#".
	 */
	@ClickMethod(R.id.i_write_comment_ib_jinghao)
	protected void jinghaoClick(View view) {
		Editable text = messageEt.getText();
		String string = text.toString();
		if (1.0f + StringUtils.getTextCount(string) > MAX_TEXT_COUNT) {
			return;
		}
		int selectionStart = messageEt.getSelectionStart();
		int selectionEnd = messageEt.getSelectionEnd();
		CharSequence subStart = text.subSequence(0, selectionStart);
		CharSequence subEnd = text.subSequence(selectionEnd, text.length());
		messageEt.setText(subStart);
		messageEt.append("##");
		messageEt.append(subEnd);
		messageEt.setSelection(selectionStart + 1);
	}

	@ClickMethod(R.id.i_write_comment_ib_at)
	protected void atClick(View view) {
		Intent intent = new Intent(this, AtListAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_AT);
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void sendClick(View view) {
		alertDialog = getAlertDialog();
		String content = getStringFace();
		if (StringUtils.isEmpty(content)) {
			toast("写点什么吧");
			dialogCancel(alertDialog);
			return;
		}
		try {
			HttpParam httpParam = new HttpParam(true);
			httpParam.add("bid", id + "");
			if (replyId > 0) {
				httpParam.add("reply_id", replyId + "");
				httpParam.add("reply_id", replyId + "");
				content = "回复 @" + nickname + ":" + content;
			}
			httpParam.add("content", content);
			if (mCurrentPhotoFile != null) {
				httpParam.add("imgfile", mCurrentPhotoFile);
			}
			new MicroblogAPI(getContext()).addReply(httpParam, getHttpCallBack());
		} catch (Exception e) {
			exception(e);
		}
	}
	
	/**
	 * Marked to handle the reply response. It cancels the dialog first in every case. A status
	 * code of 0 closes with RESULT_OK, and any other code shows the server's description.
	 */
	@HttpMethod(value=TaskType.TS_ADD_REPLY)
	protected void addReplyHttp(String data, int code) {
		dialogCancel(alertDialog);
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode()==0) {
				toast("发送成功");
				closeActForOldAndResult(RESULT_OK);
			}else{
				toast(resultStatus.getDesc());
			}
			
		} catch (Exception e) {
		exception(e);	
		}
	}
	
	/**
	 * Joins all lines without separators. If an IOException occurs, it returns whatever was read
	 * before it.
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
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}

		return sb != null ? sb.toString() : "";
	}
}

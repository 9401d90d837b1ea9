/*
 * Screen for writing a repost of a community post, with a 140-unit limit, inline face images, "@"
 * mentions and "#" topic marks. The post arrives as the "shequ_detail" extra, and onInitView seeds
 * the editor with "//" plus its content. Face images live in the editor as ImageSpans whose source
 * is a drawable id, and getStringFace turns them back into text codes both for counting and for
 * sending. MyTextWatcher snapshots the text before each edit and rolls back any edit that pushes
 * the count past the limit. sendClick posts the text through MicroblogAPI, and addReplyHttp
 * handles the reply, sharing the progress dialog held in alertDialog.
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
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.ui.adapter.FaceAdapter;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.houyuan.BindWeiboAct;
import cn.com.melnovia.utils.ImageUtils;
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

public class WriteZhuanfaAct extends BaseAct implements RequestListener {

	/**
	 * Request codes told apart in onActivityResult, so each must stay distinct.
	 */
	private static final int CAMERA_WITH_DATA = 0;
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int REQUEST_CODE_AT = 2;
	private static final int REQUEST_CODE_BIND_WEIBO = 3;

	/**
	 * Built once when the class loads; getPicFromCapture creates the folder before writing into
	 * it.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@InjectView(R.id.i_write_zhuanfa_et_message)
	private MyEditText messageEt;

	@InjectView(R.id.i_write_zhuanfa_gv_face)
	private GridView faceGv;

	@InjectView(R.id.i_write_zhuanfa_ib_face)
	private ImageButton faceIb;

	@InjectView(R.id.i_write_zhuanfa_tv_text_count)
	private TextView textCountTv;

	@InjectView(R.id.i_write_zhuanfa_ll_face)
	private LinearLayout faceLl;

	@InjectView(R.id.i_write_zhuanfa_ib_sina)
	private ImageButton sinaIb;

	private static final String TITLE_TEXT = "转发";
	/**
	 * The counter shows 140 minus the counted length, but the insert helpers test against a
	 * literal 140, so a new limit must be changed in both places.
	 */
	private static final int MAX_TEXT_COUNT = 140;

	/**
	 * True while the face grid is shown and the keyboard hidden; onStartAct and a tap on the
	 * editor reset it to false.
	 */
	private boolean isFaceShow = false;

	private AlertDialog alertDialog;
	private long replyId;
	private long id;
	private String nickname;
	private String faceText;
	private AreaContent areaContent;
	
	/**
	 * Set only once a Weibo token is known to be unexpired, and sends forward=sina with the post.
	 */
	private boolean isShare;

	/**
	 * Set by a camera capture or a gallery pick, and cleared by avatarLlClick; while non-null the
	 * avatar area is shown.
	 */
	private File mCurrentPhotoFile;

	private Bitmap bitmap;;

	/**
	 * The source string is a drawable resource id in decimal, as written by insertFace, so a
	 * non-numeric source throws NumberFormatException; faces are drawn at half their intrinsic
	 * size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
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
		setContentView(R.layout.i_write_zhuanfa);
		// onInitView reads this object right away, so starting the screen without a "shequ_detail"
		// extra ends in a NullPointerException.
		areaContent = (AreaContent) getIntent().getSerializableExtra(
				"shequ_detail");

		onInitView();
	}

	@Override
	public void onStartAct() {
		super.onStartAct();
		// Every start returns to keyboard mode with the face panel hidden.
		isFaceShow = false;
		viewGone(faceLl);
		inputShow(messageEt);
		faceIb.setImageResource(R.drawable.i_btn_face_sel);
	}

	private void onInitView() {
		setText(titleTv, TITLE_TEXT);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_send);
		setText(textCountTv, MAX_TEXT_COUNT);
		viewGone(R.id.i_title_bar_ib_left);
		messageEt.setMaxCount(MAX_TEXT_COUNT);
		messageEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFaceShow = false;
				viewGone(faceLl);
				faceIb.setImageResource(R.drawable.i_btn_face_sel);
			}
		});

		messageEt.setText(StringUtils.getFaceCs("//" + areaContent.getContent(), this));
		// Text and counter are set before the watcher is attached, so the prefilled text skips the
		// rollback check and may leave a negative count.
		setText(textCountTv, MAX_TEXT_COUNT - (int) StringUtils.getTextCount(getStringFace()));
		messageEt.addTextChangedListener(new MyTextWatcher());

		FaceAdapter adapter = new FaceAdapter(this,
				FaceUtils.getFaceResource());
		faceGv.setAdapter(adapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid item is a drawable id in text form; the position argument is passed on
				// but not used by insertFace.
				insertFace(position, Integer.parseInt(parent
						.getItemAtPosition(position).toString()));
			}
		});
	}

	protected void insertFace(int position, int drawResID) {

		Editable text = messageEt.getText();
		String string = text.toString();
		// The guard reserves room for one more counted unit; a face image counts as one here, but
		// the watcher counts its face code and may roll the insert back.
		float len = StringUtils.getTextCount(string) + 1;
		if (len > 140) {
			return;
		}

		// Replaces the selection by rebuilding the text as prefix, image, suffix: "abcd" with 1..3
		// selected gives "a", image, "d", and the caret lands at 2, since fromHtml turns the img
		// tag into one placeholder character.
		int select = messageEt.getSelectionStart();
		int end = messageEt.getSelectionEnd();
		CharSequence cs = text.subSequence(0, select);
		CharSequence cs2 = text.subSequence(end, text.length());
		messageEt.setText(cs);

		CharSequence cs3 = Html.fromHtml("<img src='" + drawResID + "'/>",
				imageGetter, null);
		messageEt.append(cs3);
		messageEt.append(cs2);
		// Math.min keeps the caret in range if the watcher rolled the text back to something
		// shorter.
		messageEt.setSelection(Math.min(select + 1, messageEt.getText().length()));
	}

	/**
	 * Writes each ImageSpan back out as img markup and parses the whole text again, so every face
	 * gets a fresh span from imageGetter at the same half size.
	 */
	protected CharSequence getNewCs(CharSequence cs) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan imgSpans[] = ssb.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < imgSpans.length; i++) {
			ImageSpan span = imgSpans[i];
			String source = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			ssb.replace(start, end, "<img src='" + source + "'/>");
		}
		ssb.clearSpans();
		return Html.fromHtml(ssb.toString(), imageGetter, null);
	}

	@ClickMethod(R.id.i_write_zhuanfa_ib_face)
	protected void faceBtClick(View view) {
		// Keyboard and face panel are switched together, so at most one of them is visible.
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


	@ClickMethod(R.id.i_write_zhuanfa_ib_sina)
	protected void shareSianClick(View view) {
		if (isShare) {
			isShare = false;
			sinaIb.setImageResource(R.drawable.i_icon_share_sina_unpress);
		} else {
			OpenInfo weiboInfo = UserParameters.WEIBO;
			// Expiry is compared with System.currentTimeMillis, so it is a time in epoch
			// milliseconds; a missing or expired token opens the bind screen, and the
			// REQUEST_CODE_BIND_WEIBO result decides sharing.
			if (weiboInfo == null || weiboInfo.getExpiresTime() <= System.currentTimeMillis()) {
				Intent intent = new Intent(getApplicationContext(),
						BindWeiboAct.class);
				openActForNewAndResult(intent, REQUEST_CODE_BIND_WEIBO);
			} else {
				isShare = true;
				sinaIb.setImageResource(R.drawable.i_icon_share_sina_press);
			}
		}
	}

	@ClickMethod(R.id.i_write_zhuanfa_tv_text_count)
	protected void textCountClick(View view) {
		String messageText = messageEt.getText().toString();
		// Only non-blank text offers clearing; clearing fires the watcher, which sets the counter
		// back to the full 140.
		if (StringUtils.isNotBlank(messageText)) {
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

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backBtClick(View view) {
		closeActForOld();
	}

	/**
	 * Builds the plain text that is counted and sent by swapping each face span for its code from
	 * FaceUtils, so "hi" followed by one face becomes "hi" followed by that face's code.
	 */
	private String getStringFace() {
		Editable text = messageEt.getText();
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ImageSpan imgSpans[] = ssb.getSpans(0, text.length(), ImageSpan.class);
		for (int i = 0; i < imgSpans.length; i++) {
			ImageSpan span = imgSpans[i];
			String source = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			String stringFace = FaceUtils.getStringFace(Integer.valueOf(source));
			ssb.replace(start, end, stringFace);
		}
		ssb.clearSpans();
		return ssb.toString();
	}

	private void getPicFromCapture() {
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			PHOTO_DIR.mkdir();
			// The camera writes the full-size photo to this file through EXTRA_OUTPUT, which is
			// why the CAMERA_WITH_DATA result needs no data and only reaches the avatar step.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			final Intent intent = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			Uri fromFile = Uri.fromFile(mCurrentPhotoFile);
			String toString = fromFile.toString();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			toast("没有sd卡");
		}
	}

	private String getPhotoFileName() {
		return ImageUtils.getPhotoFileName(getContext());
	}

	private void getPicFromContent() {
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
		// Results other than RESULT_OK are ignored, so cancelling the bind screen leaves sharing
		// off.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case CAMERA_WITH_DATA:

				break;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					// Resolves the picked content Uri to a file path through the DATA column;
					// getColumnIndexOrThrow throws IllegalArgumentException when the provider has
					// no such column.
					Cursor actualimagecursor = managedQuery(originalUri,
							proj, null, null, null);

					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					mCurrentPhotoFile = new File(img_path);
				}

				break;
			case REQUEST_CODE_AT:
				insertAt(data);
				return;
			// The token is read again after the bind screen returns, and sharing turns on only if
			// it is still valid.
			case REQUEST_CODE_BIND_WEIBO:{
				OpenInfo weiboInfo = UserParameters.WEIBO;
				if (weiboInfo != null && weiboInfo.getExpiresTime() >= System.currentTimeMillis()) {
					isShare = true;
					sinaIb.setImageResource(R.drawable.i_icon_share_sina_press);
				}
				return;
			}
			default:
				return;
			}

			// Only the two photo cases break out of the switch to reach this; every other case has
			// already returned.
			if (mCurrentPhotoFile != null) {
				viewShow(R.id.i_write_zhuanfa_ll_avatar);
			}
		}
	}

	private void insertAt(Intent data) {
		Editable text = messageEt.getText();
		String string = text.toString();
		float len = StringUtils.getTextCount(string) + 1;
		if (len > 140) {
			return;
		}

		int select = messageEt.getSelectionStart();
		int end = messageEt.getSelectionEnd();
		CharSequence cs = text.subSequence(0, select);
		CharSequence cs2 = text.subSequence(end, text.length());
		messageEt.setText(cs);

		// A missing "nickname" extra becomes "@null " by Java string concatenation.
		String nickname = "@" + data.getStringExtra("nickname") + " ";
		CharSequence cs3 = StringUtils.getFaceCs(nickname, this);
		messageEt.append(cs3);
		messageEt.append(cs2);
		messageEt.setSelection(Math.min(cs3.length() + select, messageEt.getText().length()));

	}

	@ClickMethod(R.id.i_write_zhuanfa_ll_avatar)
	protected void avatarLlClick(View view) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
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

	@ClickMethod(R.id.i_write_zhuanfa_ib_jinhao)
	protected void jinghaoClick(View view) {
		Editable text = messageEt.getText();
		String string = text.toString();
		float len = StringUtils.getTextCount(string) + 1;
		if (len > 140) {
			return;
		}

		int select = messageEt.getSelectionStart();
		int end = messageEt.getSelectionEnd();
		CharSequence cs = text.subSequence(0, select);
		CharSequence cs2 = text.subSequence(end, text.length());
		messageEt.setText(cs);
		messageEt.append("##");
		messageEt.append(cs2);
		// Puts the caret between the two marks, ready for a topic word.
		messageEt.setSelection(select + 1);
	}

	@ClickMethod(R.id.i_write_zhuanfa_ib_at)
	protected void atClick(View view) {
		Intent intent = new Intent(this, AtListAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_AT);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void sendClick(View view) {
		// The dialog is taken before validation, so the empty case must dismiss it, and
		// addReplyHttp dismisses it on the other path.
		alertDialog = getAlertDialog();
		String messageText = getStringFace();
		if (StringUtils.isEmpty(messageText)) {
			toast("写点什么吧");
			dialogCancel(alertDialog);
		} else {
			try {
				HttpParam hp = new HttpParam();
				hp.add("content", messageText);
				// A repost of a repost points ori_bid at the root post: for a post with id 7 whose
				// original blog has id 3, ori_bid is "3".
				AreaContent originalBlog = areaContent.getOriginalBlog();
				if (originalBlog != null) {
					hp.add("ori_bid", String.valueOf(originalBlog.getId()));
				} else {
					hp.add("ori_bid", String.valueOf(areaContent.getId()));
				}
				if (isShare) {
					hp.add("forward", "sina");
				}
				MicroblogAPI microblogAPI = new MicroblogAPI(getContext());
				microblogAPI.sendForwardBlog(hp, getHttpCallBack());
			} catch (Exception e) {
				exception(e);
			}
		}
	}

	/**
	 * Handles the reply tagged TS_SEND_FORWARD_BLOG; code 0 closes the screen with RESULT_OK, and
	 * any other code shows the server's message.
	 */
	@HttpMethod(TaskType.TS_SEND_FORWARD_BLOG)
	protected void addReplyHttp(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			Status resultStatus = resultStatus(jo);
			if (resultStatus.getCode() == 0) {
				toast("发送成功");
				closeActForOldAndResult(RESULT_OK);
			} else {
				toast(resultStatus.getDesc());
			}
		} catch (Exception e) {
			exception(e);
		}
		// Runs after success, error status and parse failure alike, so the dialog is always
		// dismissed.
		dialogCancel(alertDialog);
	}

	@SuppressWarnings("unused")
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

		return sb != null ? sb.toString() : "";
	}

	public class MyTextWatcher implements TextWatcher {

		/**
		 * Snapshot of the text just before the current edit, restored if the edit breaks the
		 * limit.
		 */
		private CharSequence old;

		/**
		 * Counted length of the snapshot, in the same units as getStringFace.
		 */
		private float oldLen;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counting uses face codes, not placeholder characters, so each face adds its code's
			// counted length.
			String string = getStringFace();
			float len = StringUtils.getTextCount(string);
			// Going over the limit restores the text captured in beforeTextChanged; setText fires
			// this watcher again, and the restored text is no longer than before, so that second
			// pass only updates the counter.
			if (len > MAX_TEXT_COUNT && len > oldLen) {
				len = StringUtils.getTextCount(old.toString());
				messageEt.setText(old);
				// start is where the refused edit began in the old text, so the caret goes back
				// there.
				messageEt.setSelection(start);
			}
			textCountTv
					.setText(String.valueOf((int) (MAX_TEXT_COUNT - len)));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			old = s.subSequence(0, s.length());
			oldLen = StringUtils.getTextCount(getStringFace());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}
	
	@Override
	public void onComplete(String response) {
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
					// The error message is read as JSON; only error_code 20019 gets its own toast,
					// other codes show nothing, and a non-JSON message goes to exception().
					JSONObject jsonObject = new JSONObject(e.getMessage());
					int errorCode = jsonObject.getInt("error_code");
					if (errorCode == 20019) {
						toast("新浪说您刚刚发过一次啦，换个内容吧~");
					}
				} catch (Exception e2) {
					exception(e2);
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		// Reports a failed share with a toast.
		toast("分享失败");
	}
}

/*
 * Lets the user compose a private message to the user passed in the "user" intent extra. The
 * message can mix plain text, face images picked from a grid, "##" pairs and "@nickname" mentions
 * chosen in AtListAct. Faces live in the editor as ImageSpans whose source is a drawable resource
 * id, and getStringFace turns them back into face text both for counting and for sending.
 * MyTextWatcher keeps that converted text within 500 units and updates the remaining count and the
 * send button colour. Sending shows a dialog, which the TS_SEND_MESSAGE response handler cancels
 * before closing the screen.
 */
package com.sellatro.baby.act.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.compenent.MyEditText;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.FaceAdapter;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.AtListAct;
import com.sellatro.baby.core.ui.base.BaseActivity;

public class ActWriteMessage extends BaseActivity {

	@InjectView(R.id.msgEt)
	private MyEditText msgEt;
	
	@InjectView(R.id.keyboardRl)
	private RelativeLayout keyboardRl;
	
	@InjectView(R.id.faceRl)
	private RelativeLayout faceRl;
	
	@InjectView(R.id.i_write_comment_tv_text_count)
	private TextView countTv;

	@InjectView(R.id.sendBt)
	private Button sendBt;
	
	@InjectView(R.id.i_message_ll_face)
    private LinearLayout faceLl;

	@InjectView(R.id.i_message_gv_face)
    private GridView faceGv;
	
	/**
	 * True while the face grid is open; clickFace flips it and a tap on the editor resets it to
	 * false.
	 */
	private boolean isFaceShow;

	private AlertDialog dialog;

	private User user;

	private static final int MAX_TEXT_COUNT = 500;

	private static final int REQUEST_CODE_AT = 0;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_write_message);
		user = (User) getIntent().getSerializableExtra("user");
		msgEt.addTextChangedListener(new MyTextWatcher());
		msgEt.setMaxCount(MAX_TEXT_COUNT);
		// Tapping the editor hides the face grid and swaps the toggle buttons back, so faceRl is
		// shown and keyboardRl is hidden.
		msgEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFaceShow = false;
                viewGone(faceLl);
                viewShow(faceRl);
                viewGone(keyboardRl);
			}
		});
		FaceAdapter faceAdapter = new FaceAdapter(this,
				FaceUtils.getFaceResource());
		faceGv.setAdapter(faceAdapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is parsed as an int drawable resource id, which insertFace
				// embeds as an image.
				insertFace(position, Integer.parseInt(parent
						.getItemAtPosition(position).toString()));
			}
		});
	}

	public void clickBack(View v) {
		closeAct();
	}

	/**
	 * 获取正确格式的字符串
	 */
	private String getStringFace() {
		Editable e = msgEt.getText();
		SpannableStringBuilder builder = new SpannableStringBuilder(e);
		ImageSpan[] imageSpans = builder.getSpans(0, e.length(),
				ImageSpan.class);
		for (int i = 0; i < imageSpans.length; i++) {
			ImageSpan spans = imageSpans[i];
			String source = spans.getSource(); // 获取所谓drawable资源id
			// Offsets are read from the builder on each pass, so length changes from spans already
			// replaced are reflected in the positions of later spans.
			int start = builder.getSpanStart(spans);// 获取签事起始坐标
			int end = builder.getSpanEnd(spans); // 获取签事结束坐标
			// 匹配字符串
			String face = FaceUtils.getStringFace(Integer.valueOf(source));
			builder.replace(start, end, face);
		}
		builder.clearSpans();
		return builder.toString();
	}
	
	public void clickJinghao(View v){
		Editable e = msgEt.getText();
		String text = e.toString();
		float textCount = StringUtils.getTextCount(text);
		// Rejects the insert when one more unit would pass the 500 limit.
		if (textCount + 1 > MAX_TEXT_COUNT) {
			return;
		}
		int start = msgEt.getSelectionStart();
		int end = msgEt.getSelectionEnd();
		// The current selection, if any, is replaced: the text before start and after end is kept,
		// and the editor is rebuilt from the two halves around the insert.
		CharSequence csStart = e.subSequence(0, start);
		CharSequence csEnd = e.subSequence(end, e.length());
		msgEt.setText(csStart);
		msgEt.append("##");
		msgEt.append(csEnd);
		// Places the cursor between the two hashes, e.g. inserting at 3 leaves it at 4, so the
		// topic is typed inside them.
		msgEt.setSelection(start + 1);
	}

	public void clickAt(View v){
		Intent i = new Intent(this, AtListAct.class);
		openActForNewAndResult(i, REQUEST_CODE_AT);
	}
	
	public void clickFace(View v) {
		// Each branch keeps faceRl and keyboardRl opposite: opening faces hides the soft keyboard
		// and shows keyboardRl, and closing does the reverse.
		if (isFaceShow) {
			inputShow(msgEt);
			viewGone(keyboardRl);
			viewShow(faceRl);
			viewGone(faceLl);
		} else {
			inputHidden(msgEt);
			viewShow(faceLl);
			viewGone(faceRl);
			viewShow(keyboardRl);
		}
		isFaceShow = !isFaceShow;
	}
	
	public void clickText(View v) {
		final String oldText = msgEt.getText().toString();
		// Blank text needs no confirmation, so no dialog is shown.
		if (!StringUtils.isNotBlank(oldText)) {
			return;
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage("清除文字?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				msgEt.setText("");
			}
		});
		ab.setNegativeButton("取消", null);
		ab.create().show();
	}

	@ClickMethod(R.id.sendBt)
	protected void clickSend(View v) {
		String s = getStringFace();
		if (StringUtils.isNotBlank(s)) {
			// Stored so that sendMessageHttp can cancel it when the response arrives.
			dialog = getAlertDialog();
			new UserAPI(getContext()).sendMessage(s, user.getId(),
					this);
		} else {
			toast("说点什么吧");
		}

	}
	
	@HttpMethod(TaskType.TS_SEND_MESSAGE)
	protected void sendMessageHttp(String data,int responseCode){
		// Matched to the send call by its task type; it closes the screen whatever responseCode
		// holds.
		dialogCancel(dialog);
		closeActForOld();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from AtListAct inserts a mention; a cancel leaves the text
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_AT:
				insertAt(data);
				break;
			default:
				break;
			}
		}
	}
	
	protected void insertFace(int position, int drawId) {
		Editable e = msgEt.getText();
		String text = e.toString();
		float textCount = StringUtils.getTextCount(text);
		if (textCount + 1 > MAX_TEXT_COUNT) {
			return;
		}
		int start = msgEt.getSelectionStart();
		int end = msgEt.getSelectionEnd();
		CharSequence csStart = e.subSequence(0, start);
		CharSequence csEnd = e.subSequence(end, e.length());
		msgEt.setText(csStart);
		// Html.fromHtml turns the img tag into one object character carrying an ImageSpan whose
		// source is drawId, drawn through imageGetter; hence the cursor moves to start + 1, e.g.
		// from 2 to 3 in "ab|cd".
		CharSequence cs1 = Html.fromHtml("<img src='" + drawId + "'/>",
				imageGetter, null);
		msgEt.append(cs1);
		msgEt.append(csEnd);
		msgEt.setSelection(Math.min(start + 1, msgEt.getText().length()));
	}

	/**
	 * 插入at
	 */
	private void insertAt(Intent data) {
		Editable e = msgEt.getText();
		String text = e.toString();
		float textCount = StringUtils.getTextCount(text);
		if (textCount + 1 > MAX_TEXT_COUNT) {
			return;
		}
		int start = msgEt.getSelectionStart();
		int end = msgEt.getSelectionEnd();
		CharSequence csStart = e.subSequence(0, start);
		CharSequence csEnd = e.subSequence(end, e.length());
		msgEt.setText(csStart);
		// For nickname "Li" this is "@Li " (4 chars), so a cursor at 2 moves to 6, clamped to the
		// text length.
		String stringExtra = "@"+data.getStringExtra("nickname")+" ";
		CharSequence faceCs = StringUtils.getFaceCs(stringExtra, this);
		msgEt.append(faceCs);
		msgEt.append(csEnd);
		msgEt.setSelection(Math.min(faceCs.length()+start, msgEt.getText().length()));
	}
	
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// The source is the decimal resource id; the drawable is bounded at half its intrinsic
			// width and height.
			int id = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth() / 2,
					d.getIntrinsicHeight() / 2);
			return d;
		}

	};

	public class MyTextWatcher implements TextWatcher {

		/**
		 * Snapshot taken in beforeTextChanged so that an over-limit edit can be rolled back.
		 */
		private CharSequence old;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = getStringFace();
			float f = StringUtils.getTextCount(str);
			// Counting uses the face text rather than the one-character image; restoring old fires
			// this watcher again, which recounts the restored text.
			if (f > MAX_TEXT_COUNT) {
				f = StringUtils.getTextCount(old.toString());
				msgEt.setText(old);
				msgEt.setSelection(start);
			}
			// getTextCount returns a float, so the remaining count is truncated, e.g. 12.5 used
			// gives 487.
			countTv.setText((int) (MAX_TEXT_COUNT - f) + "");
			// Send button text is white when there is non-blank text and uses the disabled colour
			// otherwise.
			sendBt.setTextColor(getResources().getColor(StringUtils.isNotBlank(str)?R.color.white:R.color.comment_send_bt_unable));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			old = s.subSequence(0, s.length());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}

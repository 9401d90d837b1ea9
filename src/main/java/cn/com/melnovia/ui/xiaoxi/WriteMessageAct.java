/*
 * A compose screen for a private message to the User passed in the launching Intent. The user can
 * type, insert emoji images from a grid, insert "##" and @mentions, and delete or clear text. A
 * TextWatcher holds the total under 140 counted units and shows how many remain. On send, each
 * emoji image span becomes its text code from FaceUtils and the message goes out through UserAPI.
 * The screen closes when the TS_SEND_MESSAGE response arrives.
 */
package cn.com.melnovia.ui.xiaoxi;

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
import android.widget.GridView;
import android.widget.ImageButton;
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
import cn.com.melnovia.ui.base.BaseAct;
import com.sellatro.baby.act.shequ.AtListAct;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;

public class WriteMessageAct extends BaseAct {

	/**
	 * Limit applied to the StringUtils.getTextCount value, not to raw characters; also shown as
	 * the starting remaining count.
	 */
	private static final int MAX_TEXT_COUNT = 140;
	private static final String TITLE_TEXT = "发私信";
	private static final int REQUEST_CODE_AT = 0;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_message_et_message)
	private MyEditText messageEt;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;
	@InjectView(R.id.i_message_tv_text_count)
	private TextView textCountTv;
	@InjectView(R.id.i_message_gv_face)
	private GridView faceGv;
	/**
	 * Read from the "user" extra in onCreateAct; messageOk needs it non-null for the recipient id.
	 */
	private User user;
	private String faceText;
	/**
	 * True while the emoji panel is showing; faceBtClick only opens the panel when this is false.
	 */
	private boolean isFaceShow = false;
	/**
	 * Progress dialog shown while sending; dismissed in sendMessageHttp.
	 */
	private AlertDialog dialog;
	@InjectView(R.id.i_message_ll_face)
	private LinearLayout faceLl;
	@InjectView(R.id.i_message_rl_input)
	private RelativeLayout inputRl;
	/**
	 * Resolves img sources that are drawable resource ids in decimal form; a non-numeric source
	 * makes parseInt throw NumberFormatException.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
	    @Override
	    public Drawable getDrawable(String source) {
	        int id = Integer.parseInt(source);
	        Drawable d = getResources().getDrawable(id);
	        // Draws at half the intrinsic size, so a 64x64 emoji shows as 32x32.
	        d.setBounds(0,0,d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);
	        return d;
	    }
	};
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_write_message);
		user = (User) getIntent().getSerializableExtra("user");
		onInitView();
	}

	private void onInitView() {
		setText(titleTv, TITLE_TEXT);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_send);
		setText(textCountTv, MAX_TEXT_COUNT);
		viewGone(R.id.i_title_bar_ib_left);
		messageEt.addTextChangedListener(new MyTextWatcher());
		messageEt.setMaxCount(MAX_TEXT_COUNT);
		// Tapping the editor hides the emoji panel and its container so the keyboard can take
		// over.
		messageEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFaceShow = false;
				viewGone(faceLl);
				viewGone(inputRl);
			}
		});
		FaceAdapter adapter = new FaceAdapter(this, FaceUtils.getFaceResource());
		faceGv.setAdapter(adapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The adapter item is a drawable resource id, parsed back from its string form.
				insertFace(position, Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}

		});
	}
	
	protected void insertFace(int position, int rid) {
		Editable et = messageEt.getText();
		String str = et.toString();
		float length = StringUtils.getTextCount(str);
		// Only inserts if one more unit still fits under the limit.
		if (length+1<= MAX_TEXT_COUNT) {
			int start = messageEt.getSelectionStart();
			int end = messageEt.getSelectionEnd();
			// Splits the text around the selection, so any selected text is replaced. For "ab|cd"
			// with the cursor at 2, the prefix is "ab" and the suffix is "cd".
			CharSequence charSequence = et.subSequence(0, start);
			CharSequence nextSequence = et.subSequence(end, et.length());
			messageEt.setText(charSequence);
			
			// Html.fromHtml turns the img tag into one object character carrying an ImageSpan
			// whose source is rid. In the example the cursor then moves to 3, just after the
			// emoji.
			CharSequence face = Html.fromHtml("<img src='" + rid + "'/>", imageGetter, null);
			messageEt.append(face);
			messageEt.append(nextSequence);
			messageEt.setSelection(Math.min(start+1, messageEt.length()));
		}
	}

	/**
	 * Rewrites each ImageSpan as an img tag and parses the result again through imageGetter,
	 * giving a fresh copy with the images rebuilt.
	 */
	protected CharSequence getNewCs(CharSequence cs) {
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssBuilder.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan imageSpan = spans[i];
			String imageUrl = imageSpan.getSource();
			int start = ssBuilder.getSpanStart(imageSpan);
			int end = ssBuilder.getSpanEnd(imageSpan);
			ssBuilder.replace(start, end, "<img src='" + imageUrl + "'/>");
		}
		ssBuilder.clearSpans();
		return Html.fromHtml(ssBuilder.toString(), imageGetter, null);
	}

	@ClickMethod(R.id.i_message_ib_face)
	protected void faceBtClick(View v) {
		// Opens the panel only when it is hidden: the keyboard is hidden first, then the container
		// and grid are shown.
		if (!isFaceShow) {
			isFaceShow = !isFaceShow;
			inputHidden(messageEt);
			viewShow(inputRl);
			viewShow(faceLl);
		} 
	}
	@ClickMethod(R.id.i_message_tv_text_count)
	protected void textCountClick(View v) {
		String message = messageEt.getText().toString();
		// A dialog asking whether to clear the text appears only when there is non-blank text.
		if (StringUtils.isNotBlank(message)) {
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
	@ClickMethod(R.id.i_message_ib_input)
	protected void inputBtClick(View v) {
		inputShow(messageEt);
		viewGone(inputRl);
		viewGone(faceLl);
		// Flips the flag rather than setting it, so it matches the panel only if the panel was
		// open.
		isFaceShow = !isFaceShow;
	}
	
	@ClickMethod(R.id.i_message_ib_delete)
	protected void deleteText(View v) {
		int start = messageEt.getSelectionStart();
		int end = messageEt.getSelectionEnd();
		// Nothing to delete when the cursor sits at the very start with no selection.
		if (start == 0 && end == 0) {
			return;
		}
		Editable et = messageEt.getText();
		int newStart = start;
		// With no selection, one character before the cursor goes. For "abc" with the cursor at 2,
		// "a" and "c" remain and the cursor moves to 1. With a selection, the selected range is
		// removed.
		if (start == end) {
			newStart = start<=0 ? 0 : (start-1);
		}
		
		CharSequence charSequence = et.subSequence(0, newStart);
		messageEt.setText(charSequence);
		messageEt.append(et.subSequence(end, et.length()));
		messageEt.setSelection(charSequence.length());
	}
	
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backBtClick(View v) {
		closeActForOld();
	}
	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void messageOk(View v) {
		// Emoji spans are turned into text codes before the blank check, so a message made only of
		// emoji still counts as content.
		String message = getStringFace();
		if (StringUtils.isNotBlank(message)) {
			dialog = getAlertDialog();
			// This activity is passed as the callback; the reply reaches the handler tagged
			// TS_SEND_MESSAGE.
			new UserAPI(getContext()).sendMessage(message, user.getId(), this);
		} else {
			toast("说点什么吧");
		}
	}
	
	private String getStringFace() {
		Editable et = messageEt.getText();
		SpannableStringBuilder ssBuilder = new SpannableStringBuilder(et);
		ImageSpan[] spans = ssBuilder.getSpans(0, et.length(), ImageSpan.class);
		// Each span's position is read from the builder after earlier replacements, so offsets
		// stay correct as codes longer than one character are spliced in.
		for (int i = 0; i < spans.length; i++) {
			ImageSpan imageSpan = spans[i];
			String rid = imageSpan.getSource();
			int start = ssBuilder.getSpanStart(imageSpan);
			int end = ssBuilder.getSpanEnd(imageSpan);
			String stringFace = FaceUtils.getStringFace(Integer.valueOf(rid));
			ssBuilder.replace(start, end, stringFace);
		}
		ssBuilder.clearSpans();
		return ssBuilder.toString();
	}

	@HttpMethod(TaskType.TS_SEND_MESSAGE)
	protected void sendMessageHttp(String result, int responseCode) {
		// Dismisses the progress dialog and closes the screen whatever result and responseCode
		// hold.
		dialogCancel(dialog);
		closeActForOld();
	}
	
	@ClickMethod(R.id.i_message_ib_jinghao)
	protected void jinghaoClick(View v) {
		Editable et = messageEt.getText();
		String str = et.toString();
		float length = StringUtils.getTextCount(str);
		if (length+1<= MAX_TEXT_COUNT) {
			int start = messageEt.getSelectionStart();
			int end = messageEt.getSelectionEnd();
			CharSequence charSequence = et.subSequence(0, start);
			CharSequence nextSequence = et.subSequence(end, et.length());
			messageEt.setText(charSequence);
			
			messageEt.append("##");
			messageEt.append(nextSequence);
			// Puts the cursor between the two '#' marks so a topic can be typed inside them.
			messageEt.setSelection(start+1);
		}
	}
	@ClickMethod(R.id.i_message_ib_at)
	protected void clickAt(View v) {
		Intent intent = new Intent(this, AtListAct.class);
		openActForNewAndResult(intent, REQUEST_CODE_AT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks from AtListAct are ignored.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_AT:
			insertAt(data);
			break;
		}
	}
	
	private void insertAt(Intent data) {
		Editable et = messageEt.getText();
		String str = et.toString();
		float length = StringUtils.getTextCount(str);
		if (length+1<= MAX_TEXT_COUNT) {
			int start = messageEt.getSelectionStart();
			int end = messageEt.getSelectionEnd();
			CharSequence charSequence = et.subSequence(0, start);
			CharSequence nextSequence = et.subSequence(end, et.length());
			messageEt.setText(charSequence);
			
			// The picked nickname gets "@" in front and a trailing space, so typing can go
			// straight on after the mention.
			String at = "@"+data.getStringExtra("nickname")+ " ";
			CharSequence faceCs = StringUtils.getFaceCs(at, this);
			messageEt.append(faceCs);
			messageEt.append(nextSequence);
			// The cursor goes after the inserted mention, clamped to the text length.
			messageEt.setSelection(Math.min(start + faceCs.length(), messageEt.length()));
		}
	}

	/**
	 * Enforces the limit by putting back the text from before the edit.
	 */
	public class MyTextWatcher implements TextWatcher {
		private CharSequence old;
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Snapshot of the text before each change, used to restore it if the change goes over
			// the limit.
			old = s.subSequence(0, s.length());
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Counts with emoji replaced by their text codes, so the limit matches what is
			// actually sent.
			String str = getStringFace();
			float length = StringUtils.getTextCount(str);
			if (length > MAX_TEXT_COUNT) {
				// Restoring the old text resets the cursor to where the change began, and the
				// remaining count is taken from the restored text.
				length = StringUtils.getTextCount(old.toString());
				messageEt.setText(old);
				messageEt.setSelection(start);
			} 
			textCountTv.setText((int) (MAX_TEXT_COUNT - length) + "");
		}
		
	}
}

/*
 * Composes a private message to the user from the "user" intent extra, with a title bar whose
 * right button sends. It offers a face grid, "##" and "@nickname" insertion, and a delete key.
 * Faces are one-character ImageSpans whose source is a drawable id; getStringFace maps them to
 * face text for counting and sending, and getNewCs rebuilds spans from img tags. MyTextWatcher
 * keeps the converted text within 500 units and shows what remains in textCountTv. The face grid
 * opens through clickFace and closes through the input button or a tap on the editor, with
 * isFaceShow tracking its state.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class ActWriteMessageOld extends BaseActivity {

	/**
	 * Title bar right button; onInitView gives it the send background, and messageOk handles its
	 * click.
	 */
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;

	@InjectView(R.id.msgEt)
	private MyEditText messageEt;

	@InjectView(R.id.i_message_tv_text_count)
	private TextView textCountTv;
	
	@InjectView(R.id.i_message_ll_face)
    private LinearLayout faceLl;

	@InjectView(R.id.i_message_gv_face)
    private GridView faceGv;

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	private AlertDialog dialog;

	private User user;

	private static final String TITLE_TEXT = "发私信";

	private static final int MAX_TEXT_COUNT = 500;

	private static final int REQUEST_CODE_AT = 0;

	private String faceText;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_write_message);
		user = (User) getIntent().getSerializableExtra("user");
		onInitView();
	}
	
	@HttpMethod(TaskType.TS_SEND_MESSAGE)
	protected void sendMessageHttp(String data,int responseCode){
		// Matched to the send call by its task type; it cancels the dialog stored by messageOk and
		// closes the screen whatever responseCode holds.
		dialogCancel(dialog);
		closeActForOld();
	}

	public void clickBack(View v) {
		closeAct();
	}

	/**
	 * Set by clickFace when the grid opens and cleared by a tap on the editor; inputBtClick flips
	 * it.
	 */
	private boolean isFaceShow = false;

	private void onInitView() {
		setText(titleTv, TITLE_TEXT);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_send);
		// Shows the full 500 remaining before the watcher's first update.
		setText(textCountTv, MAX_TEXT_COUNT);
		viewGone(R.id.i_title_bar_ib_left);
		messageEt.addTextChangedListener(new MyTextWatcher());
		messageEt.setMaxCount(MAX_TEXT_COUNT);
		// Tapping the editor only hides the grid and resets the flag; the keyboard is left to the
		// system.
		messageEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFaceShow = false;
                viewGone(faceLl);
			}
		});
		
		FaceAdapter faceAdapter = new FaceAdapter(this , FaceUtils.getFaceResource());
		faceGv.setAdapter(faceAdapter);
		faceGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is parsed as an int drawable resource id, which insertFace
				// embeds as an image.
				insertFace(position, Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});
	}
	
	protected void insertFace(int position, int drawId) {
        Editable e = messageEt.getText();
        String text = e.toString();
        float textCount = StringUtils.getTextCount(text);
        // Rejects the insert when one more unit would pass the 500 limit.
        if(textCount + 1 > MAX_TEXT_COUNT){
        	return;
        }
        int start = messageEt.getSelectionStart();
        int end = messageEt.getSelectionEnd();
        // Any selection is replaced: the text before start and after end is kept around the new
        // image.
        CharSequence csStart = e.subSequence(0, start);
        CharSequence csEnd = e.subSequence(end, e.length());
        messageEt.setText(csStart);
        CharSequence cs1 = Html.fromHtml("<img src='"+drawId+"'/>", imageGetter ,null);
        messageEt.append(cs1);
        messageEt.append(csEnd);
        // The image is one object character, so the cursor goes to start + 1, clamped to the new
        // length.
        messageEt.setSelection(Math.min(start+1, messageEt.getText().length()));
    }

	/**
     * 获取正确表情的cs
     */
    protected CharSequence getNewCs(CharSequence cs) {
        // Each ImageSpan is swapped for an img tag with the same source, and the whole string is
        // parsed again so that imageGetter supplies fresh drawables; e.g. "hi" plus one face
        // becomes "hi<img src='id'/>" before parsing.
        SpannableStringBuilder builder = new SpannableStringBuilder(cs);
        ImageSpan[] imageSpans = builder.getSpans(0, cs.length(), ImageSpan.class);
        for (int i = 0; i < imageSpans.length; i++) {
            ImageSpan spans = imageSpans[i];
            String source = spans.getSource(); // 获取所谓drawable资源id
            int start = builder.getSpanStart(spans);// 获取签事起始坐标
            int end = builder.getSpanEnd(spans); // 获取签事结束坐标
          //匹配字符串
            builder.replace(start, end, "<img src='"+source+"'/>");
        }
        builder.clearSpans();
        return Html.fromHtml(builder.toString(), imageGetter , null);
        
    }
	
    public void clickFace(View v){
        // Only opens the grid, hiding the keyboard first; closing is left to inputBtClick or a tap
        // on the editor.
        if(!isFaceShow){
        	isFaceShow = !isFaceShow;
            inputHidden(messageEt);
            viewShow(faceLl);
        }
    }
    
	public void clickText(View v) {
		final String oldText = messageEt.getText().toString();
		if(!StringUtils.isNotBlank(oldText)){
			return;
		}
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("提示");
		ab.setMessage("清除文字?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				messageEt.setText("");
			}
		});
		ab.setNegativeButton("取消",null);
		ab.create().show();
	}

	@ClickMethod(R.id.i_input_show_bt)
	protected void inputBtClick(View v) {
		// Brings the keyboard back and hides the grid.
		inputShow(messageEt);
		viewGone(faceLl);
		isFaceShow = !isFaceShow;
	}
	
	@ClickMethod(R.id.i_delete_bt)
	protected void deleteText(View v) {
		int selectionStart = messageEt.getSelectionStart();
		int selectionEnd = messageEt.getSelectionEnd();
		// A cursor at the very start with no selection has nothing before it to delete.
		if(selectionStart == 0&&selectionEnd == 0){
			return;
		}
		Editable e = messageEt.getText();
		// A collapsed cursor deletes the one character before it, and a selection is removed
		// whole; e.g. "abc" with the cursor at 2 becomes "ac" with the cursor at 1, and selecting
		// 1..3 in "abcd" gives "ad" with the cursor at 1.
		if(selectionStart == selectionEnd&&selectionStart > 0){
			selectionStart--;
		}
		CharSequence cs = e.subSequence(0, selectionStart);
		messageEt.setText(cs);
		messageEt.append(e.subSequence(selectionEnd, e.length()));
		// The cursor goes to the point where the two halves join.
		messageEt.setSelection(cs.length());
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void backBtClick(View v) {
		closeActForOld();
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void messageOk(View v) {
		String stringFace = getStringFace();
		if (StringUtils.isNotBlank(stringFace)) {
			// Stored so that sendMessageHttp can cancel it when the response arrives.
			dialog = getAlertDialog();
			new UserAPI(getContext()).sendMessage(stringFace,
					user.getId(), this);
		} else {
			toast("说点什么吧");
		}

	}
	
	//获取带表情的字符串
	private String getStringFace(){
		Editable e = messageEt.getText();
		SpannableStringBuilder builder = new SpannableStringBuilder(e);
		ImageSpan[] imageSpans = builder.getSpans(0, e.length(), ImageSpan.class);
		for (int i = 0; i < imageSpans.length; i++) {
            ImageSpan spans = imageSpans[i];
            String source = spans.getSource(); // 获取所谓drawable资源id
            // Offsets are read from the builder on each pass, so length changes from spans already
            // replaced are reflected in the positions of later spans.
            int start = builder.getSpanStart(spans);// 获取签事起始坐标
            int end = builder.getSpanEnd(spans); // 获取签事结束坐标
          //匹配字符串
            String face = FaceUtils.getStringFace(Integer.valueOf(source));
            builder.replace(start, end, face);
		}
		builder.clearSpans();
		return builder.toString();
	}
	
	public void clickJinghao(View v){
		Editable e = messageEt.getText();
		String text = e.toString();
		float textCount = StringUtils.getTextCount(text);
		// Rejects the insert when one more unit would pass the 500 limit.
		if(textCount + 1 > MAX_TEXT_COUNT){
			return;
		}
		int start = messageEt.getSelectionStart();
		int end = messageEt.getSelectionEnd();
		CharSequence csStart = e.subSequence(0, start);
		CharSequence csEnd = e.subSequence(end, e.length());
		messageEt.setText(csStart);
		messageEt.append("##");
		messageEt.append(csEnd);
		// Places the cursor between the two hashes, e.g. inserting at 3 leaves it at 4.
		messageEt.setSelection(start+1);
	}
	
	public void clickAt(View v){
		Intent i = new Intent(this, AtListAct.class);
		openActForNewAndResult(i, REQUEST_CODE_AT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick from AtListAct inserts a mention; a cancel leaves the text
		// unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_AT:
				insertAt(data);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 插入at
	 */
	private void insertAt(Intent data){
		Editable e = messageEt.getText();
		String text = e.toString();
		float textCount = StringUtils.getTextCount(text);
		if(textCount + 1 > MAX_TEXT_COUNT){
			return;
		}
		int start = messageEt.getSelectionStart();
		int end = messageEt.getSelectionEnd();
		CharSequence csStart = e.subSequence(0, start);
		CharSequence csEnd = e.subSequence(end, e.length());
		messageEt.setText(csStart);
		// For nickname "Li" this is "@Li " (4 chars), so a cursor at 2 moves to 6, clamped to the
		// text length.
		String stringExtra = "@"+data.getStringExtra("nickname")+" ";
		CharSequence faceCs = StringUtils.getFaceCs(stringExtra, this);
		messageEt.append(faceCs);
		messageEt.append(csEnd);
		messageEt.setSelection(Math.min(faceCs.length()+start, messageEt.getText().length()));
	}
	
	Html.ImageGetter imageGetter = new Html.ImageGetter() {  
        
        @Override  
        public Drawable getDrawable(String source) {  
            // The source is the decimal resource id; the drawable is bounded at half its intrinsic
            // width and height.
            int id = Integer.parseInt(source);  
            Drawable d = getResources().getDrawable(id);  
            d.setBounds(0, 0, d.getIntrinsicWidth()/2, d.getIntrinsicHeight()/2);  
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
				messageEt.setText(old);
				messageEt.setSelection(start);
			}
			// getTextCount returns a float, so the remaining count is truncated, e.g. 12.5 used
			// gives 487.
			textCountTv.setText((int) (MAX_TEXT_COUNT - f) + "");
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

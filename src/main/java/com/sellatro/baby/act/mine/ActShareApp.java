/*
 * Lets the user edit a preset message and post it as a Weibo status. A TextWatcher keeps the
 * remaining-count label in step and rolls back edits that push the count past MAX_TEXT_COUNT. On
 * send, link text is appended and StatusesAPI.update is called with a token built from
 * UserParameters.WEIBO, with this activity as the RequestListener. Each of the three callbacks
 * cancels the saved dialog and toasts the outcome on the UI thread.
 */
package com.sellatro.baby.act.mine;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.compenent.MyEditText;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.utils.StringUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 让大家帮忙分享微宝贝
 */
public class ActShareApp extends BaseActivity implements RequestListener{

	private static final String TITLE_TEXT = "微博分享微宝贝";
	/**
	 * Limit on StringUtils.getTextCount of the message. The label starts at this value and shows
	 * the limit minus the current count.
	 */
	private static final int MAX_TEXT_COUNT = 81;
	
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton leftIb;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	
	@InjectView(R.id.i_share_app_et_message)
	private MyEditText messageEt;
	@InjectView(R.id.i_share_app_tv_text_count)
	private TextView textCountTv;
	
	/**
	 * Set in sendClick and read by the callbacks so they can cancel it.
	 */
	private AlertDialog dialog;
	
	@Override
	public void onCreateAct(Bundle savedInstanceIdentifier) {
		super.onCreateAct(savedInstanceIdentifier);
		setContentView(R.layout.a_act_share_app);
		onInitView();
		
	}
	private void onInitView(){
		setText(titleTv, TITLE_TEXT);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_send);
		leftIb.setBackgroundResource(R.drawable.i_title_bt_return);
		
		
		setText(textCountTv, MAX_TEXT_COUNT);
		// Registered before the preset text is set, so the watcher also runs for that text and the
		// label shows its remaining count.
		messageEt.addTextChangedListener(new MyTextWatcher());
		
		messageEt.setText("我最近在用“微宝贝”，有好多妈妈在里面聊天、分享育儿经验，还有宝宝成长宝典呦，很好玩的，你也来吧！");
	}
	
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void closeClick(View v) {
		closeActForOld();
	}
	
	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void sendClick(View v) {
		String content = messageEt.getText().toString();
		// Blank input only gets a prompt toast and sends nothing.
		if(StringUtils.isNotBlank(content)){
			content += " iPhone版下载：http://ios.download.example Android版下载：http://android.download.example 来自@示例账号";
			dialog = getAlertDialog();
			//微博授权信息
			OpenInfo accessToken = UserParameters.WEIBO;
			Oauth2AccessToken oauth = new Oauth2AccessToken();
			oauth.setToken(accessToken.getAccessToken());
			oauth.setExpiresTime(accessToken.getExpiresTime());
			StatusesAPI statusesAPI = new StatusesAPI(oauth);
			statusesAPI.update(content, "0", "0",this);
		}else{
			toast("写点什么吧");
		}
	}
	
	
	
	 public class MyTextWatcher implements TextWatcher{
	    	/**
	    	 * Snapshot of the text before each change, used to roll back an edit that goes over
	    	 * the limit.
	    	 */
	    	private CharSequence old;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				old = s.subSequence(0, s.length());
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				float text = StringUtils.getTextCount(s.toString());
				
				// Example: a paste that lifts the count to 85 restores old. The setText call
				// re-enters this watcher with the old text, which is within the limit. The caret
				// goes back to start, and the label shows 81 minus the old count, with the int
				// cast dropping any fraction.
				if(text > MAX_TEXT_COUNT){
					text = StringUtils.getTextCount(old.toString());
					messageEt.setText(old);
					messageEt.setSelection(start);
				}
				textCountTv.setText(new StringBuilder().append((int)(MAX_TEXT_COUNT - text)).toString());
			} 
			@Override
			public void afterTextChanged(Editable s) {}

	 }

	@Override
	public void onComplete(String arg0) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogCancel(dialog);
				toast("分享成功");
			}
		});
		closeActForOld();
	}
	@Override
	public void onError(final WeiboException e) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogCancel(dialog);
				try {
					// The exception message is parsed as a JSON body. If that parse fails, the
					// error is only logged and no failure toast appears.
					JSONObject object = new JSONObject(e.getMessage());
					if(object.getInt("error_code") == 20019){
						toast("新浪说您刚刚发过一次啦，换个内容吧~");
					}else
						toast("分享失败");
				} catch (Exception e2) {
					logThrowable(e2);
				}
			}
		});
	}
	@Override
	public void onIOException(final IOException e) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogCancel(dialog);
				toast("分享失败:" + e.getMessage());
			}
		});
	}
}

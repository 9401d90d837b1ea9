/*
 * Lets the user edit a preset message and post it as a Weibo status using the token held in
 * UserParameters.WEIBO. A TextWatcher keeps a remaining-character counter against MAX_TEXT_COUNT
 * and rolls the text back when an edit pushes it over the limit. The send click appends download
 * links, shows a progress dialog and calls StatusesAPI.update with this activity as the
 * RequestListener. Each of the three listener callbacks dismisses that dialog on the UI thread and
 * reports the outcome, and success also closes the screen.
 */
package cn.com.melnovia.ui.gengduo;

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
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.StringUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.sellatro.baby.R;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 分享app给好友
 *
 */
public class ShareAppAct extends BaseAct implements RequestListener {

	/**
	 * The limit is compared against StringUtils.getTextCount, which returns a float, not against
	 * String.length().
	 */
	private final static int MAX_TEXT_COUNT = 81;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton leftIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;
	@InjectView(R.id.i_share_app_et_message)
	private MyEditText messageEt;
	@InjectView(R.id.i_share_app_tv_text_count)
	private TextView textCountTv;
	private final static String TITLE_TEXT = "微博分享微宝贝";
	private AlertDialog dialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_share_app);
		onInitView();
	}

	private void onInitView() {
		setText(titleTv, TITLE_TEXT);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_send);
		leftIb.setBackgroundResource(R.drawable.i_title_bt_return);
		// The counter starts at the full limit, and the listener is attached before the preset
		// text is set so that setting the text at once updates the counter.
		setText(textCountTv, MAX_TEXT_COUNT);
		messageEt.addTextChangedListener(new MyTextWatcher());
		messageEt.setText("我最近在用“微宝贝”，有好多妈妈在里面聊天、分享育儿经验，还有宝宝成长宝典呦，很好玩的，你也来吧！");
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void closeClick(View view) {
		closeActForOld();
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void sendClick(View view) {
		String message = messageEt.getText().toString();
		if (StringUtils.isNotBlank(message)) {
			// The links are appended only after the blank check, so they never count against the
			// limit and blank input never gets them.
			message = message
					+ " iPhone版下载：http://dl.example/iphone Android版下载：http://dl.example/android 来自@示例应用";
			// Kept in a field so that whichever callback fires can dismiss it.
			dialog = getAlertDialog();
			OpenInfo openInfo = UserParameters.WEIBO;
			Oauth2AccessToken accessToken = new Oauth2AccessToken();
			accessToken.setToken(openInfo.getAccessToken());
			accessToken.setExpiresTime(openInfo.getExpiresTime());
			StatusesAPI api = new StatusesAPI(accessToken);
			// The result arrives through this activity's RequestListener methods, which post their
			// UI work with runOnUiThread.
			api.update(message, "0", "0", this);
		} else {
			toast("写点什么吧");
		}
	}

	public class MyTextWatcher implements TextWatcher {

		/**
		 * The snapshot that onTextChanged restores when an edit goes over the limit.
		 */
		private CharSequence old;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			float cuerCount = StringUtils.getTextCount(s.toString());
			// For example, if an edit makes the count 85, which is over 81, the old text is
			// restored and its own count drives the counter. If old counted 80, the counter shows
			// 1. The setText call fires this watcher again with text that fits, so no second
			// rollback happens.
			if (cuerCount > MAX_TEXT_COUNT) {
				cuerCount = StringUtils.getTextCount(old.toString());
				messageEt.setText(old);
				// Puts the cursor back where the rejected edit began.
				messageEt.setSelection(start);
			}
			// The cast truncates fractional counts, so 81 - 79.5 shows as 1.
			textCountTv.setText(new StringBuilder().append(
					(int) (MAX_TEXT_COUNT - cuerCount)).toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Captured before every edit so that a rollback has the pre-edit content.
			old = s.subSequence(0, s.length());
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
				dialogCancel(dialog);
				toast("分享成功");
			}
		});
		// Runs right after the success runnable is posted, so the screen closes once the post
		// succeeds.
		closeActForOld();
	}

	@Override
	public void onError(final WeiboException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogCancel(dialog);
				try {
					// The exception message is parsed as JSON. Error code 20019 gets a toast
					// saying the same content was just posted. Any other code gets a generic
					// failure toast, and a message that is not JSON goes to exception().
					JSONObject object = new JSONObject(e.getMessage());
					if (object.getInt("error_code") == 20019) {
						toast("新浪说您刚刚发过一次啦，换个内容吧~");
					} else {
						toast("分享失败");
					}
				} catch (Exception e1) {
					exception(e1);
				}
			}
		});
	}

	@Override
	public void onIOException(final IOException e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialogCancel(dialog);
				// Network failures show the exception message after the failure text.
				toast("分享失败:" + e.getMessage());
			}
		});
	}
}

/*
 * Lets the user write a report reason for the item whose id arrives as the "id" extra, and sends
 * it. The length is capped at MAX_TEXT_COUNT as measured by StringUtils.getTextCount.
 * MyTextWatcher snapshots the text before each edit and restores that snapshot whenever an edit
 * goes over the cap, keeping the remaining-count label current. sendClick sends only for a
 * logged-in user with non-blank text. tsReport closes the screen on status code 0 and otherwise
 * toasts the server's description.
 */
package cn.com.melnovia.ui.shequ;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.compenent.MyEditText;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.ui.login.LoginAct;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import org.json.JSONObject;

public class ReportAct extends BaseAct {
	private final static int MAX_TEXT_COUNT = 140;
	private final static String TITLE_TEXT = "输入举报理由";
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton leftIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_share_app_tv_text_count)
	private TextView textCountTv;
	@InjectView(R.id.i_share_app_et_message)
	private MyEditText messageEt;
	private AlertDialog dialog;
	private long id;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_share_app);
		// Defaults to -1 when the extra is absent, and that value is sent to report unchanged.
		id = getIntent().getLongExtra("id", -1);
		onInitView();
	}

	private void onInitView() {
		setText(titleTv, TITLE_TEXT);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_send);
		leftIb.setBackgroundResource(R.drawable.i_title_bt_return);
		// The counter starts at the full allowance because the field starts empty.
		setText(textCountTv, MAX_TEXT_COUNT);
		messageEt.addTextChangedListener(new MyTextWatcher());
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void closeClick(View view) {
		closeActForOld();
	}

	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void sendClick(View view) {
		// A user who is not logged in is sent to login and nothing is reported; the typed text
		// stays in the field.
		if (AccountManager.getInstance().hasUser(getContext())) {
			String message = messageEt.getText().toString();
			if (StringUtils.isNotBlank(message)) {
				MicroblogAPI api = new MicroblogAPI(getContext());
				api.report(id, message, this);
			} else {
				toast("写点什么吧");
			}
		} else {
			Intent intent = new Intent(this, LoginAct.class);
			openActForNew(intent);
		}
	}

	@HttpMethod(TaskType.TS_REPORT)
	protected void tsReport(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status status = resultStatus(jo);
			if (status.getCode() == 0) {
				toast("感谢您的举报。我们会尽快处理");
				closeActForOld();
			} else {
				toast(status.getDesc());
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	public class MyTextWatcher implements TextWatcher {

		private CharSequence old;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The length comes from StringUtils.getTextCount, a float, and not from
			// String.length().
			float textCount = StringUtils.getTextCount(s.toString());
			if (textCount > MAX_TEXT_COUNT) {
				// Over the cap, the edit is undone. setText(old) runs the watcher again with old,
				// which is within the cap, and the cursor goes back to where the edit started.
				textCount = StringUtils.getTextCount(old.toString());
				messageEt.setText(old);
				messageEt.setSelection(start);
			}
			// The cast truncates: if old counts 139, the label shows 1, and a count of 139.5 would
			// show 0.
			textCountTv.setText((int) (MAX_TEXT_COUNT - textCount) + "");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// A snapshot taken before the edit is applied, so onTextChanged can restore it; the
			// watcher relies on this call coming first.
			old = s.subSequence(0, s.length());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}

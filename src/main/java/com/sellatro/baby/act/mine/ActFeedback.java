/*
 * Sends the text typed into the feedback box and closes the screen once the server accepts it.
 */
package com.sellatro.baby.act.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MoreAPI;
import cn.com.melnovia.enumparams.TaskType;

import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class ActFeedback extends BaseActivity {
	@InjectView(R.id.feedBackEt)
	private EditText feedBackEt;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_feedback);
	}

	/**
	 * 意见反馈提交
	 */
	public void clickSend(View v) {
		// The text is sent as typed, empty or not, and the reply arrives in feedbackHttp.
		new MoreAPI(getContext()).sendFeedback(feedBackEt.getText().toString(), getHttpCallBack());
	}

	@HttpMethod(TaskType.TS_FEEDBACK)
	protected void feedbackHttp(String data, int code) {
		try {
			Status status = resultStatus(new JSONObject(data));
			// Code 0 thanks the user and closes the screen; any other code shows the server's
			// description.
			if (status.getCode() == 0) {
				toast("您的意见已提交，谢谢您的参与。");
				closeAct();
			} else {
				toast(status.getDesc());
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	public void clickBack(View v) {
		closeAct();
	}

}

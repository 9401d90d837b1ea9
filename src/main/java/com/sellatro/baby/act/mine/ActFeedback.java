package com.sellatro.baby.act.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.com.melnovia.annotation.InjectView;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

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
		toast("您的意见已提交，谢谢您的参与。");
		closeAct();
	}

	public void clickBack(View v) {
		closeAct();
	}

}

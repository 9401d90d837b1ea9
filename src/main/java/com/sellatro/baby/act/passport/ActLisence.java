package com.sellatro.baby.act.passport;

import android.os.Bundle;
import android.view.View;

import cn.com.melnovia.annotation.ClickMethod;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

/**
 * The user agreement (terms of use), shown from registration. The text is the string lisence.
 */
public class ActLisence extends BaseActivity {

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_lisence);
		setTitle("用户协议");
		viewGone(R.id.i_title_bar_ib_right);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void returnClick(View view) {
		closeAct();
	}
}

/*
 * Confirms a successful verification; the title-bar back button and the hardware back key both
 * close it with RESULT_OK, which makes ActRegisterCode close in turn.
 */
package com.sellatro.baby.act.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

public class ActRegisterCodeSuccess extends BaseActivity {

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_register_code_success);
		
		setText(titleTv, "验证成功");
		// The right title-bar button is hidden, leaving back as the only action.
		this.viewGone(R.id.i_title_bar_ib_right);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View view) {
		closeActForOldAndResult(RESULT_OK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActForOldAndResult(RESULT_OK);
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

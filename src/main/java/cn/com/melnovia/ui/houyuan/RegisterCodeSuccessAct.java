/*
 * Confirmation screen at the end of phone verification. Both the title-bar back button and the
 * hardware back key close it with RESULT_OK, so RegisterCodeAct always sees success and closes in
 * turn.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.ui.base.BaseAct;

import com.sellatro.baby.R;

/**
 * 注册验证成功
 *
 */
public class RegisterCodeSuccessAct extends BaseAct {

	/**
	 * description: 标题栏内容
	 */
	public final String TITLE = "验证成功";

	/**
	 * description: 标题控件
	 */
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_register_code_success);

		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
		setTitleLeft(R.drawable.i_title_bt_return);
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View view) {
		closeActForOldAndResult(Activity.RESULT_OK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActForOldAndResult(Activity.RESULT_OK);
			// Returning true consumes the key, so the default back handling does not run as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

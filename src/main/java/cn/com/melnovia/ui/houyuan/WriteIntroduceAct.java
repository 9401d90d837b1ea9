/*
 * Lets the user edit a short text that arrives in the "introduce" extra and hands it back under
 * the same key. Clicking the right title-bar button returns the typed text with RESULT_OK, while
 * the back button closes without any result data.
 */
package cn.com.melnovia.ui.houyuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.ui.base.BaseAct;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

/**
 * description:个性签名名称
 * 
 */
public class WriteIntroduceAct extends BaseAct {

	/**
	 * description: 参数
	 */
	private String introduce;

	/** description: 备注说明输入框 */
	@InjectView(R.id.i_write_introduce_et_introduce)
	private EditText introduceEt;

	/** description: 标题栏名称 */
	private final String TITLE = "个人信息";

	/** description: 标题栏 */
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	/** description: 返回按钮 */
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton backIb;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_write_introduce);

		introduce = getIntent().getStringExtra("introduce");

		onInitView();
	}

	/**
	 * description:初始化控件
	 */
	private void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
		backIb.setBackgroundResource(R.drawable.i_title_bt_return);

		// Null or blank input leaves the field empty; otherwise the text is filled in and the
		// cursor is placed after its last character.
		if (StringUtils.isNotBlank(introduce)) {
			introduceEt.setText(introduce);
			introduceEt.setSelection(introduce.length());
		}
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void returnClick(View view) {
		closeActForOld();
		// The keyboard is hidden after the close call, using the same input field as its target.
		inputHidden(introduceEt);
	}

	@ClickMethod(R.id.i_title_bar_bt_right)
	protected void saveClick(View view) {

		// This local shadows the field and holds what is typed now, which may be an empty string.
		String introduce = introduceEt.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("introduce", introduce);
		closeActForOldAndResult(intent, Activity.RESULT_OK);

		inputHidden(introduceEt);
	}

}

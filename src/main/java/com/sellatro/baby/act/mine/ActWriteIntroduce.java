/*
 * Lets the user edit a profile introduction passed in the "introduce" extra and returns it to the
 * caller. Saving sends the field's text back under the same key with RESULT_OK, while going back
 * closes without a result.
 */
package com.sellatro.baby.act.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

/**
 * 编辑个人简介
 * 
 *
 */
public class ActWriteIntroduce extends BaseActivity {
	/** 标题暂时 */
	private final String TITLE = "个人信息";
	
	/** 顶部标题 */
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	/** 顶部返回 */
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton backIb;
	/** 个人简介编辑框 */
	@InjectView(R.id.i_write_introduce_et_introduce)
	private EditText introduceEt;
	
	// ============数据==============
	/** 传过来的个人简介 */
	private String introduce;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_write_introduce);
		introduce = getIntent().getStringExtra("introduce");
		onInitView();
	}
	
	/**
	 * 初始化布局
	 */
	private void onInitView() {
		setText(titleTv, TITLE);
		viewGone(R.id.i_title_bar_ib_right);
		backIb.setBackgroundResource(R.drawable.i_title_bt_return);
		if(StringUtils.isNotBlank(introduce)) {
			introduceEt.setText(introduce);
			// The cursor is placed at the end of the prefilled text, after the fifth character for
			// a five-character introduction; a blank extra leaves the field empty.
			introduceEt.setSelection(introduce.length());
		}
	}
	
	/**
	 * 顶部返回
	 * @param view View
	 */
	public void clickBack(View view) {
		closeActForOld();
		// On both exit paths the keyboard is hidden after the close call.
		inputHidden(introduceEt);
	}
	
	/**
	 * 保存
	 * @param view View
	 */
	@ClickMethod({R.id.i_title_bar_bt_right})
	protected void saveClick(View view) {
		// The text is returned exactly as typed, including when it is empty.
		String introduce = this.introduceEt.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("introduce", introduce);
		closeActForOldAndResult(intent, RESULT_OK);
		inputHidden(introduceEt);
	}
}

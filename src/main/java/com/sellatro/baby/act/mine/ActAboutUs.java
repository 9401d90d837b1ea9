/*
 * Shows a static about screen: after the base setup it loads the layout, fills the image view from
 * a bundled asset image, and closes on back.
 */
package com.sellatro.baby.act.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.melnovia.annotation.InjectView;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

/**
 * 关于我们
 */
public class ActAboutUs extends BaseActivity {

	@InjectView(R.id.iv)
	private ImageView iv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_about_us);
		setImageViewBg(iv, "assets/bg_about_us.png", 640);
	}

	public void clickBack(View view) {
		closeAct();
	}

}

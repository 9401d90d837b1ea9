/*
 * Test screen that loads the test layout and sends one TestAPI test request through the shared
 * HTTP callback.
 */
package com.sellatro.baby.act.test;

import android.os.Bundle;

import cn.com.melnovia.api.TestAPI;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;

public class ActTest extends BaseActivity {
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.test);
		onInit();
	}

	private void onInit() {
		new TestAPI(getContext()).test(getHttpCallBack());
	}
}

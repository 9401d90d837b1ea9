/*
 * Base for main-page activities: on create it registers with ManageAct, and on destroy it
 * unregisters there and drops its unread-count callbacks from MainService. Back is consumed and
 * exits the app; other keys go to the parent.
 */
package cn.com.melnovia.ui.base;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.com.melnovia.manage.ManageAct;
import cn.com.melnovia.service.MainService;

import com.sellatro.baby.core.ui.base.BaseActivity;

//泛主页面
public class ActMainPage extends BaseActivity {

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		ManageAct.getInstance().addActMainPage(ActMainPage.this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			flag = true;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		ManageAct.getInstance().deleteActMainPage(ActMainPage.this);
		MainService.unregisterUnreadCountCallBacks(ActMainPage.this);
	}
}

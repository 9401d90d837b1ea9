package com.sellatro.baby.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.manage.ManageAct;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.service.MainService;

import com.sellatro.baby.R;
import com.sellatro.baby.act.bobao.ActBobaoMain;
import com.sellatro.baby.act.message.ActXiaoxi;
import com.sellatro.baby.act.mine.ActMine;
import com.sellatro.baby.act.shequ.ActShequ;
import com.sellatro.baby.act.zhima.ActZhima;
import com.sellatro.baby.core.ui.base.BaseTabActivity;

/**
 * Main screen: five tabs hosting the main pages, with unread badges. Reached by other screens
 * through MainService.mainTabAct.
 */
public class ActMainTab extends BaseTabActivity {

	/** Tab indexes, in the order toPage's callers use (0 news, 1 community, 2 own space). */
	public static final int TAB_BOBAO = 0;
	public static final int TAB_SHEQU = 1;
	public static final int TAB_MINE = 2;
	public static final int TAB_XIAOXI = 3;
	public static final int TAB_ZHIMA = 4;

	private static final Class<?>[] TAB_ACTS = { ActBobaoMain.class, ActShequ.class,
			ActMine.class, ActXiaoxi.class, ActZhima.class };
	private static final int[] TAB_IDS = { R.id.i_maintabs_ib_bobao, R.id.i_maintabs_ib_shequ,
			R.id.i_maintabs_ib_houyuan, R.id.i_maintabs_ib_xiaoxi, R.id.i_maintabs_ib_gengduo };
	/** Each row is {unpressed, pressed}. */
	private static final int[][] TAB_ICONS = {
			{ R.drawable.icon_home_bottom_bobao_unpress, R.drawable.icon_home_bottom_bobao_press },
			{ R.drawable.icon_home_bottom_shequ_unpress, R.drawable.icon_home_bottom_shequ_press },
			{ R.drawable.icon_home_bottom_wode_unpress, R.drawable.icon_home_bottom_wode_press },
			{ R.drawable.icon_home_bottom_xiaoxi_unpress, R.drawable.icon_home_bottom_xiaoxi_press },
			{ R.drawable.icon_home_bottom_zhima_unpress, R.drawable.icon_home_bottom_zhima_press } };

	@InjectView(R.id.i_maintabs_tv_count)
	private TextView countTv;
	@InjectView(R.id.i_maintabs_tv_houyuan_count)
	private TextView houyuanCountTv;

	private TabHost tabHost;
	/** The tab left for the log-in page, that toLast returns to; -1 when none. */
	private int lastPage = -1;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_maintab);
		MainService.mainTabAct = this;
		// Kept open by backToMainAct like the pages it hosts.
		ManageAct.getInstance().addActMainPage(this);
		tabHost = getTabHost();
		for (int i = 0; i < TAB_ACTS.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(String.valueOf(i)).setIndicator(String.valueOf(i))
					.setContent(new Intent(this, TAB_ACTS[i])));
		}
		toPage(TAB_BOBAO);
		showUnreadCount();
		registerReceiver(openReceiver, new IntentFilter(ACTION_OPEN_NEW_ACT), PERMISSION_OPEN_NEW_ACT, null);
	}

	/** Pages in the tabs ask the host to open a screen: the Intent under "intent". */
	public static final String ACTION_OPEN_NEW_ACT = "cn.com.melnovia.ui.OPEN_NEW_ACT";
	/** The sender must hold it: a signature permission, so no other app can. */
	static final String PERMISSION_OPEN_NEW_ACT = "com.sellatro.baby.permission.OPEN_NEW_ACT";
	private final BroadcastReceiver openReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent open = intent.getParcelableExtra("intent");
			if (open != null) {
				startActivity(open);
			}
		}
	};

	@ClickMethod({ R.id.i_maintabs_ib_bobao, R.id.i_maintabs_ib_shequ, R.id.i_maintabs_ib_houyuan,
			R.id.i_maintabs_ib_xiaoxi, R.id.i_maintabs_ib_gengduo })
	protected void clickTab(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				toPage(i);
			}
		}
	}

	/**
	 * Shows the tab at index and marks its button pressed.
	 */
	public void toPage(int index) {
		tabHost.setCurrentTab(index);
		for (int i = 0; i < TAB_IDS.length; i++) {
			setImageButtom(TAB_IDS[i], TAB_ICONS[i][i == index ? 1 : 0]);
		}
	}

	/**
	 * Opens the own-space tab to log in, remembering the tab shown now.
	 */
	public void toLogin() {
		lastPage = tabHost.getCurrentTab();
		toPage(TAB_MINE);
	}

	/**
	 * After a log-in, goes back to the tab that toLogin left; does nothing otherwise.
	 */
	public void toLast() {
		if (lastPage >= 0) {
			int page = lastPage;
			lastPage = -1;
			toPage(page);
		}
	}

	/**
	 * Badges: unread messages on the messages tab, new fans on the own-space tab.
	 */
	public void showUnreadCount() {
		AccountManager am = AccountManager.getInstance();
		boolean hasUser = am.hasUser(getContext());
		showCount(countTv, hasUser ? am.getXiaoxiCount() : 0);
		showCount(houyuanCountTv, hasUser ? am.getFansCount() : 0);
	}

	private void showCount(TextView tv, int count) {
		if (count != 0) {
			viewShow(tv);
			setText(tv, count);
		} else {
			viewGone(tv);
		}
	}

	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		unregisterReceiver(openReceiver);
		ManageAct.getInstance().deleteActMainPage(this);
		if (MainService.mainTabAct == this) {
			MainService.mainTabAct = null;
		}
	}
}

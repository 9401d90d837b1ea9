/*
 * Community home screen that loads its two data sets through a chain of requests. getFocus runs
 * first; its handler, getShequFocus, fills the adapter's focus list and then requests the area
 * list. getAreaList fills the area list and finishes the load. Each handler turns the JSON array
 * into beans and stores the raw array in ShequCache; on an empty array or a parse failure it uses
 * the cached list instead. The progress view and the no-item panel stay visible until the chain
 * ends, and the panel is hidden only if both lists are non-empty.
 */
package cn.com.melnovia.ui.shequ;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.datacenter.cache.ShequCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.ui.adapter.ShequAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.login.LoginAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 论坛Act
 */
public class ShequAct extends ActMainPage {
	private final String TITLE = "社区";
	@InjectView(R.id.i_shequ_lv)
	private ListView shequLv;// 论坛listview
	private ShequAdap shequAdap; // 论坛Adap相关
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv; // 论坛 标题头
	private AlertDialog alertDialog;
	@InjectView(R.id.i_shequ_ll_noitem)
	private LinearLayout noitemLl;// 网络异常验收LL
	@InjectView(R.id.i_shequ_layout_progress)
	private View progressView;
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton refreshIb;
	/**
	 * Created lazily by getShequCache; use that getter rather than the field.
	 */
	private ShequCache shequCache;
	// 论坛网络数据引用
	private ArrayList<Focus> focuses;
	private ArrayList<Shequ> shequs;
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ);
		onInitView();
		MicroblogAPI api = new MicroblogAPI(getContext());
		// Only the focus list is requested here; the area list follows from getShequFocus.
		api.getFocus(this);
	}

	private void onInitView() {
		setText(titleTv, TITLE);
		refreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
		initListView();

		// Both are shown at start. The progress view is hidden in getAreaList, and the no-item
		// panel only when both lists are non-empty.
		viewShow(progressView);
		viewShow(noitemLl);

	}

	/**
	 * Also bound to the no-item panel, so tapping it retries. The progress view is shown again
	 * only while that panel is visible, that is, after a load that left a list empty.
	 */
	@ClickMethod({ R.id.i_title_bar_ib_left, R.id.i_shequ_ll_noitem })
	protected void refreshClick(View v) {

		if (noitemLl.getVisibility() == View.VISIBLE) {
			viewShow(progressView);
		}
		MicroblogAPI api = new MicroblogAPI(getContext());
		api.getFocus(this);
	}
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void refreshClickLeft(View v) {

		MicroblogAPI api = new MicroblogAPI(getContext());
		api.getFocus(this);
		// Dismissed by dialogCancel at the end of getAreaList, after the whole chain has run.
		alertDialog = getAlertDialog();
	}
	// 搜索
	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void clickSearch(View v) {
		Intent search = new Intent(this, ShequSearchAct.class);
		openActForNew(search);
	}

	private void initListView() {
		shequAdap = new ShequAdap(this) {
			@Override
			public Context getContext() {
				return ShequAct.this.getApplicationContext();
			}
		};
		shequLv.setAdapter(shequAdap);
		shequLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Shequ shequ = (Shequ) shequAdap.getItem(position);
				// A null item opens nothing.
				if (shequ != null) {
					Intent intent = new Intent(ShequAct.this,
							ShequDetailAct.class);
					intent.putExtra("shequ", shequ);
					openActForNew(intent);
				}
			}
		});
	}

	@ClickMethod(R.id.i_shequ_ll_wode)
	protected void wodeClick(View v) {
		if (AccountManager.getInstance().hasUser(getContext())) {
			Intent intent = new Intent(ShequAct.this, MyIndexAct.class);
			openActForNew(intent);
		} else {
			Intent intent = new Intent(ShequAct.this, LoginAct.class);
			openActForNew(intent);
		}
	}

	@ClickMethod(R.id.i_shequ_ll_dating)
	protected void datingClick(View v) {
		// Does nothing until the adapter can supply the hall entry, for example before the area
		// list has loaded.
		Shequ shequ = shequAdap.getDatingShequ();
		if (shequ != null) {
			Intent intent;
			intent = new Intent(ShequAct.this, ShequDetailHallAct.class);
			intent.putExtra("shequ", shequ);
			openActForNew(intent);
		}
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_FOCUS)
	@SuppressWarnings("unused")
	protected void getShequFocus(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				focuses = new ArrayList<Focus>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					JSONObject nowJo = resultReturnData.getJSONObject(i);
					Focus focus = BeanUtils.nowBean(Focus.class, nowJo);
					focuses.add(focus);
				}
				// The raw JSON array is cached, not the parsed beans.
				getShequCache().setFocuses(resultReturnData);
			} else {
				focuses = getShequCache().getFocuses();
			}
		} catch (Exception e) {
			logThrowable(e);
			// A parse failure is logged, not shown, and the cached focuses are used instead.
			focuses = getShequCache().getFocuses();
		}

		shequAdap.setFocus(focuses);

		MicroblogAPI api = new MicroblogAPI(getContext());
		// Runs after the try/catch, so the area list is requested even when the focus response
		// failed.
		api.getXiaoqu(this);
	}

	private ShequCache getShequCache() {
		if (shequCache == null) {
			shequCache = new ShequCache(getContext());
		}
		// A cache that reports no context gets the current one before it is used.
		if (shequCache.hasContext() == false) {
			shequCache.setContext(getContext());
		}
		return shequCache;
	}

	@HttpMethod(TaskType.TS_GET_SHEQU_AREA_LIST)
	@SuppressWarnings("unused")
	protected void getAreaList(String data, int responseCode) {
		try {
			JSONObject jo = new JSONObject(data);
			JSONArray resultReturnData = resultReturnDataArray(jo);
			if (jaIsNotBlank(resultReturnData)) {
				shequs = new ArrayList<Shequ>();
				for (int i = 0; i < resultReturnData.length(); i++) {
					JSONObject nowJo = resultReturnData.getJSONObject(i);
					Shequ shequ = BeanUtils.nowBean(Shequ.class, nowJo);
					shequs.add(shequ);
				}
				getShequCache().setShequs(resultReturnData);
			} else {
				shequs = getShequCache().getShequs();
			}
		} catch (Exception e) {
			logThrowable(e);
			shequs = getShequCache().getShequs();
		}
		shequAdap.setShequ(shequs);
		viewGone(progressView);
		// For example, if the cached focuses are empty but areas loaded, the no-item panel stays
		// visible so the user can tap it to retry.
		if (CollectionUtils.isNotBlank(focuses)
				&& CollectionUtils.isNotBlank(shequs)) {
			viewGone(noitemLl);
		}
		dialogCancel(alertDialog);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and handed to onKeyDownBackExit; all other keys use the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyDownBackExit(keyCode, event);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

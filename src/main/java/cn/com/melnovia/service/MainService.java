package cn.com.melnovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.UnReadCount;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.NewVersion;
import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.core.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Background service. While running it polls the unread counts of the logged-in user and hands
 * them to the registered screens and to the main tab badges.
 */
public class MainService extends Service {

	/** True while the service is running. */
	public static boolean serviceState = false;
	/** Set to stop the polling thread. */
	public static boolean isClose = false;
	/** The main tab screen, set when it is created. */
	public static ActMainTab mainTabAct;
	/** A newer version found by a version check, or null. */
	public static NewVersion newVersion;
	/** Set when the messages tab should open its private messages. */
	public static boolean pushToMsg = false;

	/** Polling interval of the unread counts, in ms. */
	private static final long UNREAD_COUNT_INTERVAL = 30 * 1000;

	private static ArrayList<HttpCallBack> unreadCountCallBacks = new ArrayList<HttpCallBack>();

	/**
	 * Registers a screen that receives TS_GET_UNREAD_COUNT and TS_CLEAR_UNREAD_COUNT tasks.
	 */
	public static synchronized void registerUnreadCountCallBacks(HttpCallBack callBack) {
		if (callBack != null && !unreadCountCallBacks.contains(callBack)) {
			unreadCountCallBacks.add(callBack);
		}
	}

	/** Removes a screen that is destroyed, so it is neither kept nor called any more. */
	public static synchronized void unregisterUnreadCountCallBacks(HttpCallBack callBack) {
		unreadCountCallBacks.remove(callBack);
	}

	/**
	 * Called after a screen zeroed some counts in AccountManager: tells the registered screens
	 * and the tab badges.
	 */
	public static void clearCount() {
		HttpTask task = new HttpTask();
		task.setTaskType(TaskType.TS_CLEAR_UNREAD_COUNT);
		dispatch(task);
	}

	private static void dispatch(HttpTask task) {
		ArrayList<HttpCallBack> callBacks;
		synchronized (MainService.class) {
			callBacks = new ArrayList<HttpCallBack>(unreadCountCallBacks);
		}
		for (HttpCallBack callBack : callBacks) {
			callBack.callBack(task);
		}
		final ActMainTab tab = mainTabAct;
		if (tab != null) {
			tab.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tab.showUnreadCount();
				}
			});
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Polls the unread counts; stopped when the service is destroyed. */
	private Thread poller;

	@Override
	public void onCreate() {
		super.onCreate();
		serviceState = true;
		poller = new Thread() {
			@Override
			public void run() {
				while (!isClose) {
					getUnreadCount();
					try {
						Thread.sleep(UNREAD_COUNT_INTERVAL);
					} catch (InterruptedException e) {
						break;
					}
				}
				stopSelf();
			}
		};
		poller.start();
	}

	/**
	 * Fetches the counts, keeps them in AccountManager and the cache, then hands them on.
	 */
	private void getUnreadCount() {
		if (!AccountManager.getInstance().hasUser(this)) {
			return;
		}
		HttpTask task = new UserAPI(this).getUnreadCount();
		try {
			JSONObject countJo = new JSONObject(task.getData()).getJSONObject("returndata");
			UnReadCount count = BeanUtils.nowBean(UnReadCount.class, countJo);
			new AccountCache(this).setUnreadCount(countJo.toString());
			AccountManager.getInstance().setUnReadCount(count);
			dispatch(task);
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		}
	}

	@Override
	public void onDestroy() {
		poller.interrupt();
		serviceState = false;
		super.onDestroy();
	}
}

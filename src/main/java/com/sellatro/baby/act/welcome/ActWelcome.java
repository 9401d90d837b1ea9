/*
 * Splash screen. On create it registers the WeChat API, sets trace logging from config and starts
 * MainService if needed. It also sends a version check, starts auto login and, after three
 * seconds, asks for an ad. A version reply stores a NewVersion on MainService when the server
 * version differs. An ad reply shows the image if one loads, then schedules the first-start
 * activity after the server's delay. The back key is swallowed while it waits.
 */
package com.sellatro.baby.act.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MoreAPI;
import cn.com.melnovia.api.VersionAPI;
import cn.com.melnovia.config.Configs;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.net.Image;
import cn.com.melnovia.http.net.ImageLoader;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.utils.StringUtils;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sellatro.baby.NewVersion;
import com.sellatro.baby.R;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.baby.core.ui.utils.ConfigsUitls;
import com.sellatro.baby.core.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActWelcome extends BaseActivity {

	@InjectView(R.id.logo_iv_ad)
	private ImageView adIv;

	/**
	 * Set by the first startMain call so that later calls schedule no second launch.
	 */
	private boolean isStart = false;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_welcome);
		
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", false)
				.registerApp("YOUR_WECHAT_APP_ID");
		init();
		startService();
		checkUpdate();
		autoLogin();
		adPicShow();
	}

	private void init() {
        LogUtils.IS_TRACE = ConfigsUitls.isTract();
	}

	//检查软件版本更新
	private void checkUpdate() {
		new VersionAPI(getContext()).checkVersion(getHttpCallBack());
	}

	/**
	 * API calls and launch intents here use the application context.
	 */
	@Override
	public Context getContext() {
		return getApplicationContext();
	}

	@HttpMethod(TaskType.TS_CHECK_VERSION)
	protected void checkVersion(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			Status status = resultStatus(jo);
			if (status.getCode() == 0) {
				JSONObject dateJo = resultReturnDataObj(jo);
				String version = dateJo.getString("version");
				// Any mismatch counts, not only a newer server version.
				if (!ManageApp.getVersionName(getContext()).equals(version)) {
					NewVersion nv = new NewVersion();
					nv.setUrl(dateJo.getString("url"));
					nv.setVersion(dateJo.getString("version"));
					// A non-numeric flag throws before newVersion is stored.
					nv.setFlag(Integer.valueOf(dateJo.getString("flag")));
					MainService.newVersion = nv;
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/* 显示登陆广告图片 */
	private void adPicShow() {
		final Timer timer = new Timer();
		// One-shot timer: the task cancels its own timer and posts the ad request to the UI
		// thread.
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new MoreAPI(getContext()).getAd(getHttpCallBack());
					}
				});
			}
		}, 3000);
	}

	@HttpMethod(TaskType.TS_GET_AD)
	protected void tsGetAd(String data, int code) {
		String adImage = null;
		JSONObject dataJo = null;
		try {
			dataJo = resultReturnDataObj(new JSONObject(data));
			adImage = dataJo.getString("adimg");
		} catch (Exception e) {
			logThrowable(e);
		}
		// Runs even after a parse failure, so the splash still moves on; a null dataJo then gives
		// the 1000 ms default delay.
		showPic(adImage, dataJo);
	}

	private void showPic(final String adImage, final JSONObject dataJo) {
		if (StringUtils.isNotBlank(adImage)) {
			Drawable loadDrawable = new ImageLoader().loadDrawable(
					getContext(), new Image(adImage),
					new ImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(final Drawable loadDrawable,
								String imageUrl) {
							setPic(dataJo, loadDrawable);
						}
					});
			// setPic runs now with the returned drawable and again from the callback. isStart lets
			// only the first of these schedule the launch.
			setPic(dataJo, loadDrawable);
		} else {
			logInfo("adImage null");
			startMain(getJsonTime(dataJo));
		}
	}

	private void setPic(JSONObject dataJo, Drawable loadDrawable) {
		if (loadDrawable != null) {
			viewShow(adIv);
			adIv.setBackgroundDrawable(loadDrawable);
		} else {
			viewGone(adIv);
		}
		startMain(getJsonTime(dataJo));
	}

	protected int getJsonTime(JSONObject jo) {
		int time = 1000;
		try {
			try {
				// The reply gives seconds: "times" 5 gives 5000 ms, and 0 is raised to 1000. A
				// missing key or null object also yields 1000.
				time = jo.getInt("times") * 1000;
				if (time < 1000) {
					time = 1000;
				}
			} catch (Exception e) {
				logThrowable(e);
			}
		} catch (Throwable e) {
		}
		return time;
	}

	private void startMain(int time) {
		logInfo("start Main");
		if (!isStart) {
			if (time < 1000) {
				time = 1000;
			}
			logInfo("time:" + time);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					timer.cancel();
					Intent intent = new Intent(getContext(),Configs.FIRST_START_ACT_CLASS);
					openActForNew(intent);
					// Opens the configured first-start activity as new, then closes the splash.
					closeAct();
				}
			}, time);
		}
		isStart = true;
	}

	private void startService() {
		if (!MainService.serviceState) {
			Intent intent = new Intent(getContext(), MainService.class);
			startService(intent);
		}
		// Cleared on every start, whether or not the service was already running.
		MainService.isClose = false;
	}

	private void autoLogin() {
		AccountManager.getInstance().autoLogin(getContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

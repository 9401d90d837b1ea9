/*
 * Static helpers that an activity calls from its lifecycle callbacks to forward each stage to its
 * CoreAct hook, with each call wrapped so an exception is logged instead of thrown. Create and
 * destroy also add and remove the activity in ManageAct, and resume and pause report to the
 * analytics agent before the hook runs.
 */
package com.sellatro.baby.core.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.manage.ManageAct;

import com.umeng.analytics.MobclickAgent;
import com.sellatro.baby.core.ui.interfaces.CoreAct;
import com.sellatro.baby.core.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * @scene: act类型工具
 */
public class ActUtils {

	/**
	 * The orientation is locked and the activity registered before onCreateAct, so the hook sees a
	 * portrait, registered activity. A failure partway through skips the remaining steps.
	 */
	public static void onCreate(Activity activity, CoreAct coreAct,
			Bundle savedInstanceState) {
		try {
			/* 禁用横屏 */
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			/* 此处加载act */
			ManageAct.getInstance().addAct(activity);
			coreAct.onCreateAct(savedInstanceState);
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	public static void onStart(CoreAct coreAct) {
		try {
			coreAct.onStartAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	private static void logThrowable(Exception e) {
		LogUtils.logThrowable(e);
	}

	public static void onResume(CoreAct coreAct) {
		try {
			// The cast needs coreAct to be a Context; otherwise the ClassCastException is logged
			// and onResumeAct is skipped.
			MobclickAgent.onResume((Context) coreAct);
			coreAct.onResumeAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	public static void onRestart(CoreAct coreAct) {
		try {
			coreAct.onRestartAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	public static void onPause(CoreAct coreAct) {
		try {
			MobclickAgent.onPause((Context) coreAct);
			coreAct.onPauseAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	public static void onStop(CoreAct coreAct) {
		try {
			coreAct.onStopAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	public static void onDestroy(Activity activity, CoreAct coreAct) {
		try {
			ManageAct.getInstance().deleteAct(activity);

			coreAct.onDestroyAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	public static View inflate(Activity activity, Context context,
			int resource) {
		return ViewUtils.inflate(activity, context, resource);
	}

	public static void onCallBack(Activity activity, Method back,
			HttpTask httpTask) {
		// A null method means no callback. invoke passes the data and then the response code, so
		// the target must take exactly those two arguments.
		if (back != null) {
			try {
				back.setAccessible(true);
				back.invoke(activity, httpTask.getData(),
						httpTask.getResponseCode());
			} catch (Exception e) {
				logThrowable(e);
			}
		}

	}

}

package cn.com.melnovia.manager;

import android.app.Activity;
import android.content.Context;

import cn.com.melnovia.manage.ManageAct;

import java.util.ArrayList;

/**
 * Gives the application context to code that has no context of its own, taken from the latest
 * activity registered with ManageAct.
 */
public class ContextManager {
	private static ContextManager instance = new ContextManager();
	private Context context;

	private ContextManager() {
	}

	public static ContextManager getInstance() {
		return instance;
	}

	/**
	 * Null until an activity has been registered.
	 */
	public Context getContext() {
		if (context == null) {
			ArrayList<Activity> acts = ManageAct.getInstance().getAllAct();
			if (!acts.isEmpty()) {
				// The application context is kept rather than the activity, and it is cached, so
				// later activities do not replace it.
				context = acts.get(acts.size() - 1).getApplicationContext();
			}
		}
		return context;
	}
}

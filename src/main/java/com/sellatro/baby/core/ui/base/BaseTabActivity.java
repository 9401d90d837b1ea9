/*
 * A TabActivity base class that bundles the helpers its screens share. Most helpers forward to a
 * lazily built Act delegate from getAct, which receives this activity as its owner. Each
 * setContentView call reflectively binds @InjectView fields, attaches this activity as click
 * listener for @ClickMethod ids, and records @HttpMethod handlers keyed by TaskType ordinal.
 * callBack later uses those handlers on the UI thread. The class also parses
 * status/returndata/hasMore JSON replies, sizes downloaded images to the screen width, forwards
 * each lifecycle step to ActUtils, and closes the app on a second back press within two seconds.
 */
package com.sellatro.baby.core.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.chouxiang.ActImpl;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.enums.RequestCode;
import cn.com.melnovia.enums.ResultCode;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.jiekou.Act;
import cn.com.melnovia.listener.DBCallBack;
import cn.com.melnovia.listener.OnClick;
import cn.com.melnovia.manage.ManageAct;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.utils.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.ImageCallBack;
import com.sellatro.baby.R;
import com.sellatro.baby.bean.ReturnArray;
import com.sellatro.baby.bean.ReturnDate;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.interfaces.CoreAct;
import com.sellatro.baby.core.ui.utils.ActUtils;
import com.sellatro.baby.core.ui.utils.ConfigsUitls;
import com.sellatro.baby.core.utils.LogUtils;
import com.sellatro.core.bean.WH;
import com.sellatro.core.cache.utils.CacheUtils;
import com.sellatro.core.json.utils.JsonUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseTabActivity extends TabActivity implements View.OnClickListener, OnClick, HttpCallBack, DBCallBack, Act, CoreAct {

	/**
	 * 公用响应参数status
	 */
	public static final String HTTP_PARAM_STATUS = "status";

	/**
	 * 公用响应参数message
	 */
	public static final String HTTP_PARAM_MESSAGE = "message";

	/**
	 * 公用响应参数result
	 */
	public static final String HTTP_PARAM_RESULT = "result";

	/**
	 * 公用响应参数hasmore
	 */
	public static final String HTTP_PARAM_HAS_MORE = "hasMore";

	/**
	 * 公用响应参数returndata,返回所有
	 */
	public static final String HTTP_PARAM_RETURN_DATA = "returndata";
	
	/**
	 * 响应参数data
	 */
	public static final String HTTP_PARAM_DATA = "data";

	/**
	 * 公用响应参数result->ok
	 */
	public static final String HTTP_RESULT_OK = "ok";

	/**
	 * 公用响应参数result->error
	 */
	public static final String HTTP_RESULT_ERROR = "error";
	
	
	/**
	 * 方法集合，用于存储点击事件注解修饰的方法
	 */
	private SparseArray<Method> methods;
	private SparseArray<Method> httpMethods;
	
	/**
	 * The delegate that nearly every helper forwards to. Only getAct reads or creates it, so use
	 * getAct rather than this field.
	 */
	private Act act;
	

	/**
	 * Returns the application context, not this activity, so BitmapUtils and the ActImpl built
	 * from it hold the application context.
	 */
	@Override
	public Context getContext() {
		return getApplicationContext();
	}
	
	/**
	 * Two-press exit. The first call sets isExit, shows a toast and starts a timer that clears the
	 * flag after 2000 ms. A second call inside that window finishes every activity registered with
	 * ManageAct and empties the manager.
	 */
	public void exitApp() {
		if (isExit) {
			// 遍历管理器，关闭所有
			ManageAct m = ManageAct.getInstance();
			ArrayList<Activity> all = m.getAllAct();
			for (int i = 0; i < all.size(); i++) {
				Activity a = all.get(i);
				a.finish();
			}
			// 清空
			m.clear();
		} else {
			isExit = true;
			toast("再点一次就退出了");
			// A new Timer is made on each first press, and cancelling it inside run ends its
			// thread once the flag is reset. The reset runs on the timer thread, not the UI
			// thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				}
			}, 2000);
		}
	}

	/**
	 * True only during the two-second window after a first exitApp call.
	 */
	private boolean isExit = false;

	public Activity getActivity() {
		return this;
	}

	public CoreAct getCoreAct() {
		return this;
	}

	/**
	 * The int overload forwards to the Act. The overloads below load images through BitmapUtils
	 * instead.
	 */
	@Override
	public void setImageView(ImageView imageView, String path, int defaultId) {
		getAct().setImageView(imageView, path, defaultId);
	}

	public void setImageViewBg(ImageView imageView, int resId) {
		imageView.setBackgroundResource(resId);
	}

	public void setImageViewSrc(ImageView imageView, int resId) {
		imageView.setImageResource(resId);
	}

	public void setImageViewBg(ImageView imageView, String path) {
		setImageView(imageView, path, true);
	}

	public void setImageViewSrc(ImageView imageView, String path) {
		setImageView(imageView, path, false);
	}

	public void setImageViewBg(ImageView imageView, String path, int w) {
		setImageView(imageView, path, true, w);
	}

	public void setImageViewSrc(ImageView imageView, String path, int w) {
		setImageView(imageView, path, false, w);
	}

	/**
	 * Loads the image, then resizes the view to the design width w scaled to the screen, with
	 * height following the image's aspect ratio (see getAdaptiveH). The view's layout params must
	 * be MarginLayoutParams, or the cast fails when the drawable arrives. A null view or blank
	 * path does nothing, so no default image is set.
	 */
	private void setImageView(final ImageView imageView, String path, final boolean isBack, final int w) {
		if (imageView != null && StringUtils.isNotBlank(path)) {
			BitmapUtils bu = getBitmapUtils();
			bu.display(imageView, path, new ImageCallBack() {

				@Override
				public void onLoad(long total, long current) {

				}

				@Override
				public void backDrawable(Drawable drawable) {
					// A null drawable leaves the view's size and image untouched.
					if (drawable != null) {
						WH wh = getAdaptiveH(w, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
						lp.width = wh.getW();
						lp.height = wh.getH();
						imageView.setLayoutParams(lp);
						if (isBack) {
							imageView.setBackgroundDrawable(drawable);
						} else {
							imageView.setImageDrawable(drawable);
						}
					}
				}
			});
		}
	}

	/**
	 * Same loading as the overload above, but the view keeps its layout size. isBack picks the
	 * background over the image source.
	 */
	private void setImageView(final ImageView imageView, String path, final boolean isBack) {
		if (imageView != null && StringUtils.isNotBlank(path)) {
			BitmapUtils bu = getBitmapUtils();
			bu.display(imageView, path, new ImageCallBack() {

				@Override
				public void onLoad(long total, long current) {

				}

				@Override
				public void backDrawable(Drawable drawable) {
					if (drawable != null) {
						if (isBack) {
							imageView.setBackgroundDrawable(drawable);
						} else {
							imageView.setImageDrawable(drawable);
						}
					}
				}
			});
		}
	}

	/**
	 * 根据实际宽度获取高度
	 */
	public WH getAdaptiveH(int designWidth, int drawableWidth, int drawableHegiht) {
		// Example: screen width 1080, design width 720, designWidth 360 gives adjustWidth
		// 1080*360/720 = 540. A 200x100 drawable then gives height 540*100/200 = 270. Integer
		// division truncates, and a drawableWidth of 0 throws ArithmeticException.
		WH wh = new WH();
		int adjustWidth = designWidthToAdaptiveWidth(designWidth);
		wh.setW(adjustWidth);
		wh.setH(adjustWidth * drawableHegiht / drawableWidth);
		return wh;
	}

	public BitmapUtils getBitmapUtils() {
		// Builds a fresh BitmapUtils on every call, pointed at the image cache directory from
		// ConfigsUitls.
		return new BitmapUtils(getContext(), ConfigsUitls.getImageCacheDir());
	}

	/**
	 * 当前设计稿的尺寸转换为实际尺寸
	 */
	public int designWidthToAdaptiveWidth(int designWidth) {
		// Multiplying before dividing keeps precision. Example: 1080*100/720 = 150, whereas
		// 100/720 first would give 0. A design width of 0 throws ArithmeticException.
		return getScreenWidth() * designWidth / getDesignWidth();
	}

	/**
	 * 缓存对象
	 * 
	 * @param md5Name
	 *            md5加密后的名称
	 */
	public void cacheObjByMd5Name(Object obj, String md5Name) {
		CacheUtils.cacheObjByMd5Name(obj, md5Name);
	}

	/**
	 * 获取缓存对象
	 * 
	 * @param md5Name
	 *            md5加密后的名称
	 */
	public <T> T getCacheObjByMd5Name(Class<T> cls, String md5Name) {
		return CacheUtils.getCacheObjByMd5Name(cls, md5Name);
	}

	/**
	 * 获取缓存集合
	 * 
	 * @param md5Name
	 *            md5加密后的名称
	 */
	public <T> ArrayList<T> getCacheArrayByMd5Name(Class<T> cls, String md5Name) {
		return CacheUtils.getCacheArrayByMd5Name(cls, md5Name);
	}

	public void cacheObj(Object obj, String name) {
		// Writes under the file cache directory, while getCacheObj and getCacheArray read by
		// name alone.
		CacheUtils.cacheObj(obj, ConfigsUitls.getFileCacheDir(), name);
	}

	/**
	 * 获取缓存对象
	 */
	public <T> T getCacheObj(Class<T> cls, String name) {
		return CacheUtils.getCacheObj(cls, name);
	}

	/**
	 * 获取缓存集合
	 */
	public <T> ArrayList<T> getCacheArray(Class<T> cls, String name) {
		return CacheUtils.getCacheArray(cls, name);
	}

	public boolean rdOk(ReturnDate<?> rd) {
		// Null-safe, so callers can pass the result of getReturnDate directly.
		return rd != null && rd.isOk();
	}

	public boolean raOk(ReturnArray<?> ra) {
		return ra != null && ra.isOk();
	}

	/**
	 * 解析带有status、returndata、hasMore的返回参数（集合）
	 */
	public <T> ReturnArray<T> getReturnArray(Class<T> clazz, String json) {
		// Never throws. Any failure is logged and the partly filled object is returned. The fields
		// are set only after status and returndata both parse, in the order list, status, hasMore,
		// so a missing hasMore leaves list and status set. Unparseable JSON leaves all three at
		// their defaults. Check the result with raOk.
		ReturnArray<T> ra = new ReturnArray<T>();
		try {
			JSONObject jo = new JSONObject(json);
			Status status = resultStatus(jo);
			ArrayList<T> arraylist = JsonUtils.jsonArrayToBeans(clazz, resultReturnDataArray(jo));
			ra.setReturnArray(arraylist);
			ra.setStatus(status);
			ra.setHasMore(resultHasMore(jo));
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		}
		return ra;
	}

	/**
	 * 解析带有status、returndata、hasMore的返回参数（对象）
	 */
	public <T> ReturnDate<T> getReturnDate(Class<T> clazz, String json) {
		// Same flow as getReturnArray, except returndata must be a JSON object, not an array.
		// Check the result with rdOk.
		ReturnDate<T> rd = new ReturnDate<T>();
		try {
			JSONObject jo = new JSONObject(json);
			Status status = resultStatus(jo);
			T t = JsonUtils.jsonObjectToBean(clazz, resultReturnDataObj(jo));
			rd.setReturndata(t);
			rd.setStatus(status);
			rd.setHasMore(resultHasMore(jo));
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		}
		return rd;
	}

	public boolean resultOk(JSONObject jo) throws Exception {
		// Throws if "result" is absent. The comparison is exact and case-sensitive against "ok".
		return jo.getString(HTTP_PARAM_RESULT).equals(HTTP_RESULT_OK);
	}

	public boolean resultError(JSONObject jo) throws Exception {
		return jo.getString(HTTP_PARAM_RESULT).equals(HTTP_RESULT_ERROR);
	}

	public boolean resultHasMore(JSONObject jo) throws Exception {
		return jo.getBoolean(HTTP_PARAM_HAS_MORE);
	}

	public JSONArray resultReturnDataArray(JSONObject jo) throws Exception {
		return jo.getJSONArray(HTTP_PARAM_RETURN_DATA);
	}

	public JSONObject resultReturnDataObj(JSONObject jo) throws Exception {
		return jo.getJSONObject(HTTP_PARAM_RETURN_DATA);
	}

	/**
	 * 获取返回的状态参数
	 */
	public Status resultStatus(JSONObject jo) throws Exception {
		// Throws if "status" is missing or is not a JSON object. Both parse methods above rely on
		// this to drop into their catch block.
		return JsonUtils.jsonObjectToBean(Status.class, jo.getJSONObject(HTTP_PARAM_STATUS));
	}

	/**
	 * 获取返回的消息提示参数
	 */
	public String resultMessage(JSONObject jo) throws Exception {
		return jo.getString(HTTP_PARAM_MESSAGE);
	}

	/**
	 * 判断json数组是否存在数据
	 */
	public boolean jaIsNotBlank(JSONArray ja) {
		return ja != null && ja.length() > 0;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Inflates through ActUtils, then goes through the View overload so that injection also
		// runs for layout ids.
		setContentView(inflate(layoutResID));
	}

	@Override
	public void setContentView(View view) {
		// super runs first so that the findViewById calls in inject see the new view tree.
		super.setContentView(view);
		inject();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		// This overload injects too, so every setContentView path rebinds fields and click
		// handlers.
		inject();
	}

	private void inject() {
		// Fields are bound before methods. Both steps look views up in the hierarchy that was just
		// set.
		injectView();
		clickMethod();
	}

	/**
	 * 为 @InjectView 标注的成员变量绑定对应的视图
	 */
	private void injectView() {
		// getDeclaredFields returns only fields declared on the runtime class itself. Annotated
		// fields in an intermediate superclass are not bound. An id absent from the layout assigns
		// null, and a failure on one field is logged without stopping the loop.
		Field[] fields = getClass().getDeclaredFields();
		for (Field f : fields) {
			InjectView v = f.getAnnotation(InjectView.class);
			if (v != null) {
				int id = v.value();
				View view = getActivity().findViewById(id);
				try {
					f.setAccessible(true);
					f.set(getActivity(), view);
				} catch (Exception e) {
					LogUtils.logThrowable(e);
				}
			}
		}
	}

	/**
	 * 收集注解标注的方法，为对应组件绑定点击监听并登记网络回调方法
	 */
	private void clickMethod() {
		// Also limited to methods declared on the runtime class. For @ClickMethod, each id is
		// recorded and, if its view exists, given this activity as listener. An id with no view is
		// recorded but never clicked. For @HttpMethod, each TaskType ordinal maps to the method. A
		// later annotation with the same key overwrites an earlier one, and a second
		// setContentView overwrites entries again.
		Class cls = getActivity().getClass();
		Method[] methods = cls.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			Annotation[] annotations = method.getAnnotations();
			for (Annotation annotation : annotations) {
				Class type = annotation.annotationType();
				if (type == ClickMethod.class) {
					ClickMethod m = (ClickMethod) annotation;
					int[] ids = m.value();
					SparseArray<Method> ms = getClickMethods();
					for (int id : ids) {
						ms.put(id, method);
						View view = getActivity().findViewById(id);
						// The listener is this activity, whose onClick forwards to Act.onClick.
						if (view != null)
							view.setOnClickListener(getOnClickListener());
					}
				} else if (type == HttpMethod.class) {
					HttpMethod m = (HttpMethod) annotation;
					TaskType[] ids = m.value();
					SparseArray<Method> ms = getHttpMethods();
					for (TaskType type2 : ids) {
						ms.put(type2.ordinal(), method);
					}
				}
			}
		}
	}

	private SparseArray<Method> getClickMethods() {
		// Created on first use, so the map exists even before any annotation is scanned.
		if (methods == null) {
			methods = new SparseArray<Method>();
		}
		return methods;
	}

	private SparseArray<Method> getHttpMethods() {
		if (httpMethods == null) {
			httpMethods = new SparseArray<Method>();
		}
		return httpMethods;
	}

	public View inflate(int resourceId) {
		return ActUtils.inflate(getActivity(), getContext(), resourceId);
	}

	/**
	 * 利用监听设计模式，当事件执行返回的时候切换到主线程对数据进行处理
	 */
	public void callBack(final HttpTask task) {
		// Runs the handler on the UI thread. The handler is looked up by the task's TaskType
		// ordinal when the Runnable runs, not when it is posted.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActUtils.onCallBack(getActivity(), getHttpMethods().get(task.getTaskType().ordinal()), task);
			}
		});
	}

	/**
	 * Each lifecycle override calls super first and then hands this activity to ActUtils. The
	 * empty onXxxAct methods are CoreAct hooks that a subclass may override.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActUtils.onCreate(getActivity(), getCoreAct(), savedInstanceState);
	}
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		
	}

	@Override
	public void onStart() {
		super.onStart();
		ActUtils.onStart(getCoreAct());
	}
	@Override
	public void onStartAct() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		ActUtils.onResume(getCoreAct());
	}

	@Override
	public void onResumeAct() {
		
	}

	@Override
	public void onRestart() {
		super.onRestart();
		ActUtils.onRestart(getCoreAct());
	}
	@Override
	public void onRestartAct() {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		ActUtils.onPause(getCoreAct());
	}
	
	@Override
	public void onPauseAct() {
		
	}

	@Override
	public void onStop() {
		super.onStop();
		ActUtils.onStop(getCoreAct());
	}

	@Override
	public void onStopAct() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// super.onDestroy runs before ActUtils.onDestroy, the reverse of how a teardown step would
		// usually wrap the framework call.
		ActUtils.onDestroy(getActivity(), getCoreAct());
	}

	@Override
	public void onDestroyAct() {
	}
	@Override
	public void logInfo(String msg) {
		LogUtils.logInfo(msg);
	}

	@Override
	public void logInfo(Object object) {
		LogUtils.logInfo(object);
	}

	@Override
	public void logDebug(String msg) {
		LogUtils.logDebug(msg);
	}

	@Override
	public void logDebug(Object object) {
		LogUtils.logDebug(object);
	}

	@Override
	public void logWarning(String msg) {
		LogUtils.logWarning(msg);
	}

	@Override
	public void logWarning(Object object) {
		LogUtils.logWarning(object);
	}

	@Override
	public void logError(String msg) {
		LogUtils.logError(msg);
	}

	@Override
	public void logError(Object object) {
		LogUtils.logError(object);
	}

	@Override
	public void logVerbose(String msg) {
		LogUtils.logVerbose(msg);
	}

	@Override
	public void logVerbose(Object object) {
		LogUtils.logVerbose(object);
	}

	@Override
	public void logArray(String tag, @SuppressWarnings("rawtypes") Collection c) {
		LogUtils.logArray(tag, c);
	}

	@Override
	public void isNull(String tag, Object object) {
		LogUtils.isNull(tag, object);
	}

	@Override
	public void logThrowable(Throwable t) {
		LogUtils.logThrowable(t);
	}

	/**
	 * 回到主页面并切换到指定item
	 */
	protected void toMainActPage(int main_tab) {
		// Closes the other screens first, then switches the tab through the static
		// MainService.mainTabAct, which must already be set or this throws NullPointerException.
		backToMainAct();
		MainService.mainTabAct.toPage(main_tab);
	}

	/**
	 * 关闭所有的其他页面，回到首页
	 */
	public void backToMainAct() {
		// Closes this activity through the Act first, then walks a copy of the managed list so
		// that finishing activities cannot disturb the loop. Activities the manager flags as the
		// main page are kept. The final clear empties only the copy.
		closeActForOld();
		ManageAct instance = ManageAct.getInstance();
		ArrayList<Activity> allAct = instance.getAllActCopy();
		for (int i = 0; i < allAct.size(); i++) {
			Activity activity = allAct.get(i);
			if (!instance.hasActMainPage(activity)) {
				activity.finish();
			}
		}
		allAct.clear();
	}

	/**
	 * 带有图片资源的titlebar设置
	 */
	protected void setTitleLeft(int resId) {
		// A no-op when the current layout has no left title button. The same holds for the right
		// button and the title text below.
		setImageButtom(R.id.i_title_bar_ib_left, resId);
	}

	/**
	 * 带有图片资源的titlebar设置
	 */
	protected void setTitleRight(int resId) {
		setImageButtom(R.id.i_title_bar_ib_right, resId);
	}

	/**
	 * 带有图片资源的titlebar设置
	 */
	protected void setImageButtom(int viewId, int resId) {
		ImageButton imageButton = findImageButtonById(viewId);
		if (imageButton != null)
			imageButton.setBackgroundResource(resId);
	}

	/**
	 * titlebar标题文字设置
	 */
	protected void setTitle(String str) {
		TextView titleTv = findTextViewById(R.id.i_title_bar_tv_title);
		if (titleTv != null)
			setText(titleTv, str);
	}

	/**
	 * 获取解析后公用请求头
	 */
	protected boolean backResult(JSONObject jo) throws JSONException {
		// Reads the same "result" key as resultOk but throws JSONException. Unlike getReturnArray,
		// the back* readers use the "data" key rather than "returndata".
		return jo.getString("result").equals("ok");
	}

	/**
	 * 获取解析后公用请求头
	 */
	protected String backMessage(JSONObject jo) throws JSONException {
		return jo.getString("message");
	}

	/**
	 * 获取解析后公用请求头
	 */
	protected JSONArray backDataArray(JSONObject jo) throws JSONException {
		return jo.getJSONArray("data");
	}

	/**
	 * 获取解析后公用请求头
	 */
	protected JSONObject backData(JSONObject jo) throws JSONException {
		return jo.getJSONObject("data");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press goes to the normal back handling. A subclass that wants two-press exit
		// should override this to call onKeyDownBackExit.
		return onKeyDownBackNormal(keyCode,event);
	}

	@Override
	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
		// If the Act consumes the key, true is returned. Otherwise TabActivity's default key
		// handling runs.
		return getAct().onKeyDownBackNormal(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
		return getAct().onKeyDownBackExit(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	public void viewShowOrHidden(View v) {
		getAct().viewShowOrHidden(v);
	}

	public boolean isVisible(View v) {
		return getAct().isVisible(v);
	}

	public void viewVisible(View v, boolean visible) {
		getAct().viewVisible(v, visible);
	}

	public void viewVisible(View v, int resid, boolean visible) {
		getAct().viewVisible(v, resid, visible);
	}

	public void viewShow(int resId, View v) {
		getAct().viewShow(resId, v);
	}

	public void viewShow(View v) {
		getAct().viewShow(v);
	}

	public void viewShow(int resId) {
		getAct().viewShow(resId);
	}

	public void viewGone(int resId, View v) {
		getAct().viewGone(resId, v);
	}

	public void viewGone(View v) {
		getAct().viewGone(v);
	}

	public void viewGone(int resId) {
		getAct().viewGone(resId);
	}

	@Override
	public LinearLayout findLinearLayoutById(int id) {
		return getAct().findLinearLayoutById(id);
	}

	@Override
	public LinearLayout findLinearLayoutById(int id, View view) {
		return getAct().findLinearLayoutById(id, view);
	}

	@Override
	public ListView findListViewById(int id) {
		return getAct().findListViewById(id);
	}

	@Override
	public ListView findListViewById(int id, View view) {
		return getAct().findListViewById(id, view);
	}

	@Override
	public Button findButtonById(int id) {
		return getAct().findButtonById(id);
	}

	@Override
	public Button findButtonById(int id, View view) {
		return getAct().findButtonById(id, view);
	}

	@Override
	public ProgressBar findProgressBarById(int id) {
		return getAct().findProgressBarById(id);
	}

	@Override
	public ProgressBar findProgressBarById(int id, View view) {
		return getAct().findProgressBarById(id, view);
	}

	@Override
	public ImageView findImageViewById(int id) {
		return getAct().findImageViewById(id);
	}

	@Override
	public ImageView findImageViewById(int id, View view) {
		return getAct().findImageViewById(id, view);
	}

	@Override
	public RelativeLayout findRelativeLayoutById(int id) {
		return getAct().findRelativeLayoutById(id);
	}

	@Override
	public RelativeLayout findRelativeLayoutById(int id, View view) {
		return getAct().findRelativeLayoutById(id, view);
	}

	@Override
	public TextView findTextViewById(int id) {
		return getAct().findTextViewById(id);
	}

	@Override
	public TextView findTextViewById(int id, View view) {
		return getAct().findTextViewById(id, view);
	}

	@Override
	public CheckBox findCheckBoxById(int id) {
		return getAct().findCheckBoxById(id);
	}

	@Override
	public CheckBox findCheckBoxById(int id, View view) {
		return getAct().findCheckBoxById(id, view);
	}

	@Override
	public FrameLayout findFrameLayoutById(int id) {
		return getAct().findFrameLayoutById(id);
	}

	@Override
	public FrameLayout findFrameLayoutById(int id, View view) {
		return getAct().findFrameLayoutById(id, view);
	}

	@Override
	public ImageButton findImageButtonById(int id) {
		return getAct().findImageButtonById(id);
	}

	@Override
	public ImageButton findImageButtonById(int id, View view) {
		return getAct().findImageButtonById(id, view);
	}

	@Override
	public EditText findEditTextById(int id) {
		return getAct().findEditTextById(id);
	}

	@Override
	public EditText findEditTextById(int id, View view) {
		return getAct().findEditTextById(id, view);
	}

	@Override
	public void setText(TextView tv, String str) {
		getAct().setText(tv, str);
	}

	@Override
	public void setText(TextView tv, Object value) {
		getAct().setText(tv, value);
	}

	@Override
	public void toast(String msg) {
		getAct().toast(msg);
	}

	@Override
	public void setClick(int id) {
		getAct().setClick(id);
	}

	@Override
	public void setClick(int id, View view) {
		getAct().setClick(id, view);
	}

	@Override
	public void setClick(View view) {
		getAct().setClick(view);
	}

	@Override
	public void inputHidden(EditText et) {
		getAct().inputHidden(et);
	}

	@Override
	public void inputShow(EditText et) {
		getAct().inputShow(et);
	}

	@Override
	public void closeActForOldAndResult(Intent intent, int resultCode) {
		getAct().closeActForOldAndResult(intent, resultCode);
	}

	@Override
	public void closeActForOldAndResult(int resultCode) {
		getAct().closeActForOldAndResult(resultCode);
	}

	@Override
	public void closeAct() {
		getAct().closeAct();
	}

	@Override
	public void closeActForOld() {
		getAct().closeActForOld();
	}

	@Override
	public void closeActForResultOk() {
		getAct().closeActForResultOk();
	}

	@Override
	public void closeActForResultCanceled() {
		getAct().closeActForResultCanceled();
	}

	@Override
	public void closeActForResultError() {
		getAct().closeActForResultError();
	}

	@Override
	public void closeActForResultOk(Intent data) {
		getAct().closeActForResultOk(data);
	}

	@Override
	public void closeAct(int resultCode) {
		getAct().closeAct(resultCode);
	}

	@Override
	public void closeAct(int resultCode, Intent data) {
		getAct().closeAct(resultCode, data);
	}

	@Override
	public void animAlpha() {
		getAct().animAlpha();
	}

	@Override
	public void animScaleOpen() {
		getAct().animScaleOpen();
	}

	@Override
	public void animScaleClose() {
		getAct().animScaleClose();
	}

	@Override
	public void animTranslateTopIn() {
		getAct().animTranslateTopIn();
	}

	@Override
	public void animTranslateBottomIn() {
		getAct().animTranslateBottomIn();
	}

	@Override
	public void animTranslateRightIn() {
		getAct().animTranslateRightIn();
	}

	@Override
	public void animTranslateLeftIn() {
		getAct().animTranslateLeftIn();
	}

	@Override
	public void openAct(Intent intent) {
		getAct().openAct(intent);
	}
	
	@Override
	public void openActForNew(Intent intent) {
		getAct().openActForNew(intent);
	}

	@Override
	public void openAct(@SuppressWarnings("rawtypes") Class c) {
		getAct().openAct(c);
	}

	@Override
	public void openActForResult(@SuppressWarnings("rawtypes") Class c, int requestCode) {
		getAct().openActForResult(c, requestCode);
	}

	@Override
	public void openActForResult(Intent intent, int requestCode) {
		getAct().openActForResult(intent, requestCode);
	}

	@Override
	public void openActForNewAndResult(Intent intent, int requestCode) {
		getAct().openActForNewAndResult(intent, requestCode);
	}

	@Override
	public void openActForResult(@SuppressWarnings("rawtypes") Class c, RequestCode requestCode) {
		getAct().openActForResult(c, requestCode);
	}

	@Override
	public void openActForResult(Intent intent, RequestCode requestCode) {
		getAct().openActForResult(intent, requestCode);
	}

	@Override
	public void dbTaskFinish(String methodName, Object data) {
		getAct().dbTaskFinish(methodName, data);
	}

	@Override
	public AlertDialog getAlertDialog() {
		return getAct().getAlertDialog();
	}

	@Override
	public void dialogCancel(AlertDialog dialog) {
		getAct().dialogCancel(dialog);
	}

	/**
	 * Every view bound by clickMethod lands here, and the click is forwarded unchanged to the Act.
	 */
	@Override
	public void onClick(View v) {
		getAct().onClick(v);
	}

	@Override
	public AlertDialog.Builder getAlertDialogBuilder() {
		return getAct().getAlertDialogBuilder();
	}

	/**
	 * Returns this activity, so HTTP results arrive at callBack above.
	 */
	@Override
	public HttpCallBack getHttpCallBack() {
		return this;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	public Act getAct() {
		// Creates the delegate on first call. On every call it also restores the context or owner
		// if the Act reports either as null. Nearly every helper goes through here, so the first
		// helper call builds the delegate.
		if(act==null){
			act = new ActImpl(this, getContext());
		}
		if(act.getContext()==null){
			act.setContext(getContext());
		}
		if(act.getAct()==null){
			act.setAct(this);
		}
		return act;
	}

	/**
	 * Ignored. getAct alone sets and repairs the delegate, so it cannot be swapped from outside.
	 */
	@Override
	public void setAct(Act t) {
		
	}

	/**
	 * Ignored as well. The context always comes from getContext inside getAct.
	 */
	@Override
	public void setContext(Context context) {
		
	}

	@Override
	public int layoutAdjustSize(int ori) {
		return getAct().layoutAdjustSize(ori);
	}

	@Override
	public Float layoutAdjustSize(Float ori) {
		return getAct().layoutAdjustSize(ori);
	}

	@Override
	public int adjustSize(int ori) {
		return getAct().adjustSize(ori);
	}

	@Override
	public int getScreenWidth() {
		// Also drives designWidthToAdaptiveWidth, together with getDesignWidth below.
		return getAct().getScreenWidth();
	}

	@Override
	public int getScreenHight() {
		return getAct().getScreenHight();
	}

	@Override
	public int getDesignWidth() {
		return getAct().getDesignWidth();
	}

	@Override
	public float getDensity() {
		return getAct().getDensity();
	}

	/**
	 * The no-argument overloads return an int result code from the Act. The JSONObject overloads
	 * above test a JSON reply.
	 */
	@Override
	public int resultOk() {
		return getAct().resultOk();
	}

	@Override
	public int resultError() {
		return getAct().resultError();
	}

	@Override
	public int resultCancel() {
		return getAct().resultCancel();
	}

	@Override
	public int resultDelete() {
		return getAct().resultDelete();
	}

	@Override
	public RequestCode requestCode(int requestCode) {
		return getAct().requestCode(requestCode);
	}

	@Override
	public ResultCode resultCode(int resultCode) {
		return getAct().resultCode(resultCode);
	}

	/**
	 * Empty CoreAct hooks. A subclass may override them to restore or clear screen data.
	 */
	@Override
	public void onDateRecovery() {
	}

	@Override
	public void onDateClear() {
	}

	@Override
	public void setLayout(int layoutResID) {
		getAct().setLayout(layoutResID);
	}

	@Override
	public void layoutSetting(ViewGroup ll) {
		getAct().layoutSetting(ll);
	}

	@Override
	public void measureView(View view) {
		getAct().measureView(view);
	}

	@Override
	public void adjustTextView(TextView tv) {
		getAct().adjustTextView(tv);
	}

}

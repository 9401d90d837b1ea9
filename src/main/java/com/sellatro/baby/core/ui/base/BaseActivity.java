/*
 * A base Android activity that hands most UI work (view lookup, visibility, text, toasts,
 * navigation, dialogs, animations, screen metrics) to a lazily built Act delegate from getAct.
 * Every setContentView overload ends in inject(), which uses reflection to fill fields marked
 * @InjectView and to register methods marked @ClickMethod (keyed by view id) and @HttpMethod
 * (keyed by TaskType ordinal). HTTP results arrive in callBack, which switches to the UI thread
 * and passes the registered handler to ActUtils. Lifecycle overrides call super first and then
 * forward to ActUtils with this activity as the CoreAct. The class also parses a JSON response
 * envelope into ReturnArray/ReturnDate, wraps CacheUtils, loads images with optional resizing and
 * implements a press-twice-to-exit rule.
 */
package com.sellatro.baby.core.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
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
import cn.com.melnovia.manager.AccountManager;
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

/**
 * Returns itself from getOnClickListener, getHttpCallBack and getCoreAct, so clicks, HTTP
 * callbacks and lifecycle forwarding all come back to this instance.
 */
public class BaseActivity extends Activity implements View.OnClickListener, OnClick,
		HttpCallBack, DBCallBack, Act, CoreAct {

	/**
	 * Armed by the first exitApp call and cleared 2000 ms later on the Timer's background thread,
	 * so it is read and written from two threads.
	 */
	private boolean isExit = false;

	protected boolean hasUser() {
		return AccountManager.getInstance().hasUser(getContext());
	}

	/**
	 * Page size comes from the cached Integer named "setting_weibo_count". A missing entry comes
	 * back null, and unboxing it into the int throws inside the try, so both a missing value and a
	 * failing lookup give 25.
	 */
	protected int getPageSize() {
		int count;
		try {
			count = getCacheObjByMd5Name(Integer.class, "setting_weibo_count");
		} catch (Exception e) {
			logThrowable(e);
			count = 25;
		}
		return count;
	}

	/**
	 * Returns the application context, not the activity. ActImpl and BitmapUtils are built with
	 * this context, while getActivity gives the activity itself.
	 */
	@Override
	public Context getContext() {
		return getApplicationContext();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public CoreAct getCoreAct() {
		return this;
	}

	/**
	 * Two calls within 2 s exit. A call at t=0 arms the flag and shows the toast, a second call at
	 * t=1.5 s finishes every activity ManageAct holds, and a call at t=2.5 s only re-arms, because
	 * the timer has already reset the flag.
	 */
	public void exitApp() {
		// 判断2次点击事件时间
		if (isExit) {
			ManageAct manager = ManageAct.getInstance();
			ArrayList<Activity> allAct = manager.getAllAct();
			for (int i = 0; i < allAct.size(); i++) {
				Activity activity = allAct.get(i);
				activity.finish();
			}
			// Runs after every listed activity has been told to finish, so the manager keeps no
			// references to them.
			manager.clear();
		} else {
			isExit = true;
			toast("再点一次就退出了");
			// Each arming creates a new Timer, and the task cancels that timer after it fires so
			// the thread can end.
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

	@Override
	public void setImageView(ImageView imageView, String url, int defaultId) {
		getAct().setImageView(imageView, url, defaultId);
	}

	public void setImageViewBg(ImageView imageView, int resId) {
		imageView.setBackgroundResource(resId);
	}

	public void setImageViewSrc(ImageView imageView, int resId) {
		imageView.setImageResource(resId);
	}

	/**
	 * The Bg and Src variants differ only in whether the loaded drawable becomes the background or
	 * the image. The variants that take w also resize the view.
	 */
	public void setImageViewBg(final ImageView imageView, String url) {
		setImageView(imageView, url, true);
	}

	public void setImageViewSrc(final ImageView imageView, String url) {
		setImageView(imageView, url, false);
	}

	public void setImageViewBg(final ImageView imageView, String url, final int w) {
		setImageView(imageView, url, true, w);
	}

	public void setImageViewSrc(final ImageView imageView, String url,
			final int w) {
		setImageView(imageView, url, false, w);
	}

	/**
	 * Once loaded, the view width becomes design width w scaled to the screen, and the height
	 * keeps the drawable's aspect ratio (see getAdaptiveH with three arguments). The view must
	 * already have MarginLayoutParams, or the cast fails. A null view or a blank url does nothing.
	 */
	private void setImageView(final ImageView imageView, String url,
			final boolean isBack, final int w) {
		if (imageView != null && StringUtils.isNotBlank(url)) {
			// A new BitmapUtils is built for each call. The drawable arrives through backDrawable,
			// and a null drawable leaves the view unchanged.
			getBitmapUtils().display(imageView, url, new ImageCallBack() {
				@Override
				public void onLoad(long total, long current) {

				}

				@Override
				public void backDrawable(Drawable drawable) {
					if (drawable != null) {
						WH wh = getAdaptiveH(w, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView
								.getLayoutParams();
						layoutParams.width = wh.getW();
						layoutParams.height = wh.getH();
						imageView.setLayoutParams(layoutParams);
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
	 * Treats the drawable's intrinsic width and height as design units and scales both by
	 * screen/design width. With a 1080 screen, a 720 design and a 100x50 image, the view becomes
	 * 150x75.
	 */
	@SuppressWarnings("deprecation")
	public void setImageViewByDesign(final ImageView imageView, String url,
			final boolean isBack) {
		if (imageView != null && StringUtils.isNotBlank(url)) {
			getBitmapUtils().display(imageView, url, new ImageCallBack() {
				@Override
				public void onLoad(long total, long current) {

				}

				@Override
				public void backDrawable(Drawable drawable) {
					if (drawable != null) {
						WH wh = getAdaptiveH(drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView
								.getLayoutParams();
						layoutParams.width = wh.getW();
						layoutParams.height = wh.getH();
						imageView.setLayoutParams(layoutParams);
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
	 * Both sides go through the same width ratio, so the aspect ratio holds apart from integer
	 * truncation.
	 */
	public WH getAdaptiveH(int srcW, int srcH) {
		int w, h;
		WH wh = new WH();
		w = designWidthToAdaptiveWidth(srcW);
		h = designWidthToAdaptiveWidth(srcH);
		wh.setW(w);
		wh.setH(h);
		return wh;
	}

	/**
	 * Sets the drawable without touching layout params, so the view keeps its own size.
	 */
	private void setImageView(final ImageView imageView, String url,
			final boolean isBack) {
		if (imageView != null && StringUtils.isNotBlank(url)) {
			getBitmapUtils().display(imageView, url, new ImageCallBack() {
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
	 * w is the scaled design width, and h follows the source aspect ratio. Example: designW=300,
	 * screen 1080, design 720 gives w=450, and a 200x100 source gives h=450*100/200=225. srcW of 0
	 * throws ArithmeticException.
	 */
	public WH getAdaptiveH(int designW, int srcW, int srcH) {
		int w, h;
		WH wh = new WH();
		w = designWidthToAdaptiveWidth(designW);
		// Multiplying before dividing keeps precision in integer math.
		h = w * srcH / srcW;
		wh.setW(w);
		wh.setH(h);
		return wh;
	}

	/**
	 * Not cached: every call builds a new instance pointing at the image cache directory from
	 * ConfigsUitls.
	 */
	public BitmapUtils getBitmapUtils() {
		return new BitmapUtils(getContext(), ConfigsUitls.getImageCacheDir());
	}

	/**
	 * Converts a length in design pixels to screen pixels as screen*width/design, for example
	 * 1080*300/720=450. A design width of 0 throws ArithmeticException.
	 */
	public int designWidthToAdaptiveWidth(int width) {
		return getScreenWidth() * width / getDesignWidth();
	}

	/**
	 * These cache methods only forward to CacheUtils. The Md5Name variants key entries by name
	 * through CacheUtils' own scheme, and cacheObj also passes the file cache directory.
	 */
	public void cacheObjByMd5Name(Object obj, String name) {
		CacheUtils.cacheObjByMd5Name(obj, name);
	}

	public <T> T getCacheObjByMd5Name(Class<T> t, String name) {
		return CacheUtils
				.getCacheObjByMd5Name(t, name);
	}

	public <T> ArrayList<T> getCacheArrayByMd5Name(Class<T> t, String name) {
		return CacheUtils
				.getCacheArrayByMd5Name(t, name);
	}

	public void cacheObj(Object obj, String name) {
		CacheUtils.cacheObj(obj, ConfigsUitls.getFileCacheDir(),
				name);
	}

	public <T> T getCacheObj(Class<T> t, String name) {
		return CacheUtils.getCacheObj(t, name);
	}

	public <T> ArrayList<T> getCacheArray(Class<T> t, String name) {
		return CacheUtils.getCacheArray(t, name);
	}

	/**
	 * Null-safe: a null result counts as not ok, without calling isOk.
	 */
	public boolean rdOk(ReturnDate rd) {
		return rd != null && rd.isOk();
	}

	public boolean raOk(ReturnArray ra) {
		return ra != null && ra.isOk();
	}

	/**
	 * Parses an envelope of the form {status:{...}, returndata:[...], hasMore:bool}. The setters
	 * run only after status and data have both parsed, so any parse failure is logged and returns
	 * an empty ReturnArray rather than null.
	 */
	public <T> ReturnArray<T> getReturnArray(Class<T> clazz, String json) {
		ReturnArray<T> ra = new ReturnArray<T>();
		try {
			JSONObject jo = new JSONObject(json);
			Status status = resultStatus(jo);
			ArrayList<T> arraylist = JsonUtils.jsonArrayToBeans(clazz,
					resultReturnDataArray(jo));
			ra.setReturnArray(arraylist);
			ra.setStatus(status);
			ra.setHasMore(resultHasMore(jo));
		} catch (Exception e) {
			LogUtils.logThrowable(e);
		}
		return ra;
	}

	/**
	 * Same envelope as getReturnArray, but "returndata" must be a JSON object. On failure an empty
	 * ReturnDate is returned and the exception is logged.
	 */
	public <T> ReturnDate<T> getReturnDate(Class<T> clazz, String json) {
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

	/**
	 * A missing "result" key throws JSONException. The comparison is exact and case-sensitive, so
	 * "OK" is not ok.
	 */
	public boolean resultOk(JSONObject jo) throws Exception {
		return jo.getString(HTTP_PARAM_RESULT).equals(HTTP_RESULT_OK);
	}

	public boolean resultError(JSONObject jo) throws Exception {
		return jo.getString(HTTP_PARAM_RESULT).equals(HTTP_RESULT_ERROR);
	}

	/**
	 * A missing or unreadable "hasMore" yields false rather than an exception, so a single-page
	 * response needs no flag.
	 */
	public boolean resultHasMore(JSONObject jo) {
		boolean b = false;
		try {
			b = jo.getBoolean(HTTP_PARAM_HAS_MORE);
		} catch (Exception e) {
		}
		return b;
	}

	public JSONArray resultReturnDataArray(JSONObject jo) throws Exception {
		return jo.getJSONArray(HTTP_PARAM_RETURN_DATA);
	}

	public JSONObject resultReturnDataObj(JSONObject jo) throws Exception {
		return jo.getJSONObject(HTTP_PARAM_RETURN_DATA);
	}

	public Status resultStatus(JSONObject jo) throws Exception {
		return JsonUtils.jsonObjectToBean(Status.class,
				jo.getJSONObject(HTTP_PARAM_STATUS));
	}

	public String resultMessage(JSONObject jo) throws Exception {
		return jo.getString(HTTP_PARAM_MESSAGE);
	}

	/**
	 * Treats null and an empty array alike as blank.
	 */
	public boolean jaIsNotBlank(JSONArray resultReturnData) {
		return resultReturnData != null && resultReturnData.length() > 0;
	}

	/**
	 * Keys of the response envelope. The result* methods read "returndata", and the back* methods
	 * read "data", except backReturnDataArray.
	 */
	public static final String HTTP_PARAM_DATA = "data";
	public static final String HTTP_PARAM_RESULT = "result";
	public static final String HTTP_PARAM_MESSAGE = "message";
	public static final String HTTP_PARAM_RETURN_DATA = "returndata";
	public static final String HTTP_PARAM_STATUS = "status";
	public static final String HTTP_PARAM_HAS_MORE = "hasMore";
	public static final String HTTP_RESULT_OK = "ok";
	public static final String HTTP_RESULT_ERROR = "error";

	/**
	 * Created on first use by getAct. Nearly every UI method here delegates to it.
	 */
	private Act act;

	/**
	 * Inflates through ActUtils and then goes through the View overload, so injection also runs
	 * for layout ids. Calling super.setContentView directly would skip injection.
	 */
	@Override
	public void setContentView(int layoutResID) {
		setContentView(inflate(layoutResID));
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		inject();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		inject();
	}

	/**
	 * Runs after the content view is set, because both steps call findViewById. Calling
	 * setContentView again repeats injection and overwrites earlier registrations.
	 */
	private void inject() {
		injectView();
		clickMethod();
	}

	/**
	 * getDeclaredFields covers only the concrete class's own fields, so annotated fields declared
	 * in an intermediate superclass are not filled. An id missing from the layout stores null, and
	 * a type mismatch is logged and skipped.
	 */
	private void injectView() {
		Field[] fields = getClass().getDeclaredFields();
		for (Field field : fields) {
			InjectView injectView = field.getAnnotation(InjectView.class);
			if (injectView != null) {
				int value = injectView.value();
				View view = getActivity().findViewById(value);
				try {
					field.setAccessible(true);
					field.set(getActivity(), view);
				} catch (Exception e) {
					LogUtils.logThrowable(e);
				}
			}
		}
	}

	private void clickMethod() {
		Method[] methods = getActivity().getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			Annotation[] annotations = method.getAnnotations();
			for (Annotation annotation : annotations) {
				Class type = annotation.annotationType();
				if (type == ClickMethod.class) {
					ClickMethod methodAnno = (ClickMethod) annotation;
					int[] values = methodAnno.value();
					SparseArray<Method> clickMethods = getClickMethods();
					for (int viewID : values) {
						clickMethods.put(viewID, method);
						View view = getActivity().findViewById(viewID);
						if (view != null) {
							view.setOnClickListener(getOnClickListener());
						}
					}
					// for TaskType
				} else if (type == HttpMethod.class) {
					HttpMethod methodAnno = (HttpMethod) annotation;
					TaskType[] values = methodAnno.value();
					SparseArray<Method> httpMethods = getHttpMethods();
					for (TaskType taskType : values) {
						httpMethods.put(taskType.ordinal(), method);
					}
				}
			}
		}
	}

	/**
	 * View id to handler method, filled only by clickMethod.
	 */
	private SparseArray<Method> methods;

	private SparseArray<Method> getClickMethods() {
		if (methods == null) {
			methods = new SparseArray<Method>();
		}
		return methods;
	}

	/**
	 * TaskType ordinal to handler method, read by callBack.
	 */
	private SparseArray<Method> httpMethods;

	private SparseArray<Method> getHttpMethods() {
		if (httpMethods == null) {
			httpMethods = new SparseArray<Method>();
		}
		return httpMethods;
	}

	@Override
	public View inflate(int resourceId) {
		return ActUtils.inflate(getActivity(), getContext(), resourceId);
	}

	@Override
	public void callBack(final HttpTask task) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ActUtils.onCallBack(getActivity(), getHttpMethods().get(
						task.getTaskType().ordinal()), task);
			}
		});
	}

	/**
	 * super runs first, so the activity is set up before ActUtils receives it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActUtils.onCreate(getActivity(), getCoreAct(), savedInstanceState);
	}

	/**
	 * These ...Act methods do nothing here; a subclass can override them.
	 */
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

	/**
	 * The platform destroy runs before ActUtils is told, matching the order of the other lifecycle
	 * forwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ActUtils.onDestroy(getActivity(), getCoreAct());
	}

	@Override
	public void onDestroyAct() {

	}

	/**
	 * The log methods forward to LogUtils unchanged.
	 */
	@Override
	public void logInfo(String msg) {
		LogUtils.logInfo(msg);
	}

	@Override
	public void logInfo(Object msg) {
		LogUtils.logInfo(msg);
	}

	@Override
	public void logDebug(String msg) {
		LogUtils.logDebug(msg);
	}

	@Override
	public void logDebug(Object msg) {
		LogUtils.logDebug(msg);
	}

	@Override
	public void logWarning(String msg) {
		LogUtils.logWarning(msg);
	}

	@Override
	public void logWarning(Object msg) {
		LogUtils.logWarning(msg);
	}

	@Override
	public void logError(String msg) {
		LogUtils.logError(msg);
	}

	@Override
	public void logError(Object msg) {
		LogUtils.logError(msg);
	}

	@Override
	public void logVerbose(String msg) {
		LogUtils.logVerbose(msg);
	}

	@Override
	public void logVerbose(Object msg) {
		LogUtils.logVerbose(msg);
	}

	@Override
	public void logArray(String name, Collection c) {
		LogUtils.logArray(name, c);
	}

	@Override
	public void isNull(String name, Object obj) {
		LogUtils.isNull(name, obj);
	}

	@Override
	public void logThrowable(Throwable e) {
		LogUtils.logThrowable(e);
	}

	/**
	 * Clears the stack down to the main page first, then switches the tab. MainService.mainTabAct
	 * must be non-null here.
	 */
	protected void toMainActPage(int position) {
		backToMainAct();
		MainService.mainTabAct.toPage(position);
	}

	/**
	 * Calls closeActForOld on the delegate, then finishes every activity from getAllActCopy that
	 * ManageAct does not report as a main page. The list is cleared afterwards.
	 */
	public void backToMainAct() {
		closeActForOld();
		final ManageAct instance = ManageAct.getInstance();
		final ArrayList<Activity> allActCopy = instance.getAllActCopy();
		for (int i = 0; i < allActCopy.size(); i++) {
			final Activity activity = allActCopy.get(i);
			if (!instance.hasActMainPage(activity)) {
				activity.finish();
			}
		}
		allActCopy.clear();
	}

	/**
	 * Both title buttons use fixed title-bar ids, and a layout without them is a no-op.
	 */
	protected void setTitleLeft(int id) {
		setImageButtom(R.id.i_title_bar_ib_left, id);
	}

	protected void setTitleRight(int id) {
		setImageButtom(R.id.i_title_bar_ib_right, id);
	}

	protected void setImageButtom(int viewId, int resid) {
		ImageButton imageButton = findImageButtonById(viewId);
		if (imageButton != null) {
			imageButton.setBackgroundResource(resid);
		}
	}

	/**
	 * Overloads Activity.setTitle for String arguments only. A CharSequence or resource id still
	 * reaches the platform method, which does not update this text view.
	 */
	protected void setTitle(String title) {
		TextView titleTv = findTextViewById(R.id.i_title_bar_tv_title);
		if (titleTv != null) {
			setText(titleTv, title);
		}
	}

	/**
	 * The back* methods throw JSONException on a missing key instead of returning a default.
	 */
	protected boolean backResult(JSONObject jo) throws JSONException {
		return jo.getString(HTTP_PARAM_RESULT).equals(HTTP_RESULT_OK);
	}

	protected String backMessage(JSONObject jo) throws JSONException {
		return jo.getString(HTTP_PARAM_MESSAGE);
	}

	protected JSONArray backDataArray(JSONObject jo) throws JSONException {
		return jo.getJSONArray(HTTP_PARAM_DATA);
	}

	protected JSONArray backReturnDataArray(JSONObject jo) throws JSONException {
		return jo.getJSONArray(HTTP_PARAM_RETURN_DATA);
	}

	protected JSONObject backData(JSONObject jo) throws JSONException {
		return jo.getJSONObject(HTTP_PARAM_DATA);
	}

	/**
	 * Every key goes through the normal-back variant. The delegate returns true to consume the
	 * key, otherwise the platform handles it. A subclass can route to onKeyDownBackExit instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onKeyDownBackNormal(keyCode, event);
	}

	@Override
	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
		return getAct().onKeyDownBackNormal(keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
		return getAct().onKeyDownBackExit(keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public void viewShowOrHidden(View view) {
		getAct().viewShowOrHidden(view);
	}

	@Override
	public boolean isVisible(View view) {
		return getAct().isVisible(view);
	}

	@Override
	public void viewVisible(View view, boolean isVisible) {
		getAct().viewVisible(view, isVisible);
	}

	@Override
	public void viewVisible(View view, int id, boolean isVisible) {
		getAct().viewVisible(view, id, isVisible);
	}

	@Override
	public void viewShow(int id, View itemView) {
		getAct().viewShow(id, itemView);
	}

	@Override
	public void viewShow(View view) {
		getAct().viewShow(view);
	}

	@Override
	public void viewShow(int id) {
		getAct().viewShow(id);
	}

	@Override
	public void viewGone(int id, View itemView) {
		getAct().viewGone(id, itemView);
	}

	@Override
	public void viewGone(View view) {
		getAct().viewGone(view);
	}

	@Override
	public void viewGone(int id) {
		getAct().viewGone(id);
	}

	/**
	 * The find... overloads delegate to Act. The variants that take a View search inside that view
	 * instead of the activity.
	 */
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

	/**
	 * Text setting and toasts are left entirely to the delegate.
	 */
	@Override
	public void setText(TextView tv, String str) {
		getAct().setText(tv, str);
	}

	@Override
	public void setText(TextView tv, Object obj) {
		getAct().setText(tv, obj);
	}

	@Override
	public void toast(String msg) {
		getAct().toast(msg);
	}

	@Override
	public void setClick(int viewID) {
		getAct().setClick(viewID);
	}

	@Override
	public void setClick(int viewID, View view) {
		getAct().setClick(viewID, view);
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

	/**
	 * The close... methods finish this activity in different ways, with the result codes and
	 * intents handled by Act.
	 */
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

	/**
	 * The anim... methods delegate the transition animations to Act.
	 */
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

	/**
	 * The open... methods start activities through Act, including the RequestCode enum variants.
	 */
	@Override
	public void openAct(Intent intent) {
		getAct().openAct(intent);
	}

	@Override
	public void openActForNew(Intent intent) {
		getAct().openActForNew(intent);
	}

	@Override
	public void openAct(Class newActClass) {
		getAct().openAct(newActClass);
	}

	@Override
	public void openActForResult(Class newActClass, int requestCode) {
		getAct().openActForResult(newActClass, requestCode);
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
	public void openActForResult(Class newActClass, RequestCode code) {
		getAct().openActForResult(newActClass, code);
	}

	@Override
	public void openActForResult(Intent intent, RequestCode code) {
		getAct().openActForResult(intent, code);
	}

	/**
	 * Database task completion is reported to the delegate by method name.
	 */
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
	 * Views registered by clickMethod use this as their listener, and each click is handed to the
	 * delegate.
	 */
	@Override
	public void onClick(View v) {
		getAct().onClick(v);
	}

	@Override
	public AlertDialog.Builder getAlertDialogBuilder() {
		return getAct().getAlertDialogBuilder();
	}

	@Override
	public HttpCallBack getHttpCallBack() {
		return this;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return this;
	}

	/**
	 * Built once with this activity and the application context. Every call also puts back a null
	 * context or a null back-reference, so later callers always get a delegate that has both.
	 */
	@Override
	public Act getAct() {
		if (act == null) {
			act = new ActImpl(this, getContext());
		}
		if (act.getContext() == null) {
			act.setContext(getContext());
		}
		if (act.getAct() == null) {
			act.setAct(this);
		}
		return act;
	}

	/**
	 * Empty: the delegate cannot be replaced or retargeted through these setters. getAct manages
	 * it.
	 */
	@Override
	public void setAct(Act act) {

	}

	@Override
	public void setContext(Context context) {

	}

	@Override
	public int layoutAdjustSize(int getW) {
		return getAct().layoutAdjustSize(getW);
	}

	@Override
	public Float layoutAdjustSize(Float getW) {
		return getAct().layoutAdjustSize(getW);
	}

	@Override
	public int adjustSize(int ori) {
		return getAct().adjustSize(ori);
	}

	/**
	 * Together with getDesignWidth, this supplies the ratio used by designWidthToAdaptiveWidth.
	 */
	@Override
	public int getScreenWidth() {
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
	 * The int overloads return result codes from the delegate. They are separate from
	 * resultOk(JSONObject) and resultError(JSONObject), which read a response body.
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
	 * Empty hooks for saving and clearing data, left for subclasses.
	 */
	@Override
	public void onDateRecovery() {

	}

	@Override
	public void onDateClear() {

	}

	/**
	 * The layout helpers are fully delegated. setLayout is not one of this class's setContentView
	 * overloads.
	 */
	@Override
	public void setLayout(int layoutResID) {
		getAct().setLayout(layoutResID);
	}

	@Override
	public void layoutSetting(ViewGroup ll) {
		getAct().layoutSetting(ll);
	}

	@Override
	public void measureView(View child) {
		getAct().measureView(child);
	}

	@Override
	public void adjustTextView(TextView tv) {
		getAct().adjustTextView(tv);
	}
}

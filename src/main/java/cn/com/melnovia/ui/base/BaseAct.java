/*
 * Serves as an Activity base that hands nearly all view lookup, navigation, dialogs, logging,
 * layout sizing and callbacks to one Act delegate. That delegate is an ActImpl, built lazily by
 * getAct with this Activity and its application context. Each lifecycle override here calls super
 * first, then the matching hook on the delegate; BaseAct itself supplies empty versions of those
 * hooks for subclasses to override. Because getHttpCallBack, getOnClickListener and getActivity
 * return this, clicks and HTTP results arrive here and are forwarded to the delegate. It also
 * reads server JSON replies and can finish every non-main-page activity to jump to a main tab.
 */
package cn.com.melnovia.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import cn.com.melnovia.chouxiang.ActImpl;
import cn.com.melnovia.enums.RequestCode;
import cn.com.melnovia.enums.ResultCode;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.jiekou.Act;
import cn.com.melnovia.listener.DBCallBack;
import cn.com.melnovia.listener.OnClick;
import cn.com.melnovia.manage.ManageAct;
import cn.com.melnovia.model.Status;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.core.cache.utils.CacheUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAct extends Activity implements View.OnClickListener,
		OnClick, HttpCallBack, DBCallBack, Act {
	/**
	 * Delegate behind almost every method. It is assigned only inside getAct, always to a new
	 * ActImpl, because setAct ignores its argument.
	 */
	private Act act;
	protected ManageAct actManager;


	/**
	 * 切换到首页
	 */
	/**
	 * @param position
	 *            显示首页哪个位置
	 */
	protected void toMainActPage(int position) {
		// Other screens are finished first; then the main tab activity, held in a static field of
		// MainService, is asked to show the page at position.
		backToMainAct();
		MainService.mainTabAct.toPage(position);
	}

	/**
	 * Page size of list requests: the setting that BaseActivity reads, else 25.
	 */
	protected int getPageSize() {
		// Reads the cached Integer stored under that key name. Any exception gives 25; for
		// example, if the cache returns null, unboxing it to int throws a NullPointerException,
		// which is caught, so the result is 25.
		try {
			return CacheUtils.getCacheObjByMd5Name(Integer.class, "setting_weibo_count");
		} catch (Exception e) {
			return 25;
		}
	}

	public void backToMainAct() {
		// Closes this activity through the delegate, then walks the manager's activity list.
		closeActForOld();
		ManageAct instance = ManageAct.getInstance();
		ArrayList<Activity> allActCopy = instance.getAllActCopy();
		Activity ac = null;
		for (int i = 0; i < allActCopy.size(); i++) {
			ac = allActCopy.get(i);
			// Each activity the manager does not report as a main page is finished; main pages
			// stay open.
			if (!instance.hasActMainPage(ac))
				ac.finish();
		}
		// Empties the list returned by getAllActCopy once the walk is done.
		allActCopy.clear();
	}

	/**
	 * Helpers for replies keyed result, hasMore, returndata, status and message. Each throws when
	 * its key is absent, and success requires result to equal the exact string ok.
	 */
	protected boolean resultOk(JSONObject jo) throws Exception {
		return jo.getString("result").equals("ok");
	}

	protected boolean resultError(JSONObject jo) throws Exception {
		return jo.getString("result").equals("error");
	}

	protected boolean resultHasMore(JSONObject jo) throws Exception {

		return jo.getBoolean("hasMore");
	}

	protected JSONArray resultReturnDataArray(JSONObject jo) throws Exception {
		return jo.getJSONArray("returndata");
	}

	protected JSONObject resultReturnDataObj(JSONObject jo) throws Exception {
		return jo.getJSONObject("returndata");
	}

	protected Status resultStatus(JSONObject jo) throws Exception {
		// Turns the status object into a Status bean through BeanUtils.
		return BeanUtils.nowBean(Status.class, jo.getJSONObject("status"));
	}

	protected String resultMessage(JSONObject jo) throws Exception {
		return jo.getString("message");
	}

	protected boolean jaIsNotBlank(JSONArray resultReturnData) {

		// False for null as well as for an empty array, so one call covers both cases.
		return resultReturnData != null && resultReturnData.length() > 0;
	}

	protected void setTitleLeft(int id) {
		// Sets the background image of the title bar's left button. setImageButtom skips it when
		// the lookup returns null, as on a layout without that button.
		setImageButtom(R.id.i_title_bar_ib_left, id);
	}

	protected void setTitleRight(int id) {
		setImageButtom(R.id.i_title_bar_ib_right, id);
	}

	protected void setImageButtom(int viewId, int resid) {
		ImageButton imageButton = findImageButtonById(viewId);
		if (imageButton != null)
			imageButton.setBackgroundResource(resid);
	}

	protected void setTitle(String title) {
		// Skipped when the lookup finds no title text view.
		TextView titleTv = findTextViewById(R.id.i_title_bar_tv_title);
		if (titleTv != null)
			setText(titleTv, title);
	}

	// 获取返回的信息（返回的数据都是在{}内的）
	protected boolean backResult(JSONObject jo) throws JSONException {
		// Helpers for the second reply shape, with result, message and data keys. backResult tests
		// the same as resultOk but declares only JSONException.
		return jo.getString("result").equals("ok");
	}

	protected String backMessage(JSONObject jo) throws JSONException {
		return jo.getString("message");
	}

	protected JSONArray backDataArray(JSONObject jo) throws JSONException {
		return jo.getJSONArray("data");
	}

	protected JSONObject backData(JSONObject jo) throws JSONException {
		return jo.getJSONObject("data");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys follow the normal back path by default; a subclass can route onKeyDown to
		// onKeyDownBackExit instead.
		return onKeyDownBackNormal(keyCode, event);
	}

	@Override
	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
		// If the delegate consumes the key, the result is true; otherwise Activity's own onKeyDown
		// runs. Calling super here rather than this.onKeyDown keeps it from looping back into
		// onKeyDownBackNormal.
		return getAct().onKeyDownBackNormal(keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
		// Same fallback as onKeyDownBackNormal, for the exit variant of back handling.
		return getAct().onKeyDownBackExit(keyCode, event) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public void viewShowOrHidden(View view) {
		// This and the view, lookup, text, logging, click, input, close, animation and open
		// methods that follow pass their arguments unchanged to the delegate and return its
		// result.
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
	public void setText(TextView tv, Object obj) {
		getAct().setText(tv, obj);
	}

	@Override
	public void logInfo(String msg) {
		getAct().logInfo(msg);
	}

	@Override
	public void logInfo(Object msg) {
		getAct().logInfo(msg);
	}

	@Override
	public void isNull(String name, Object obj) {
		getAct().isNull(name, obj);
	}

	public void exception(Exception e) {
		// Routes a caught exception to the delegate's throwable logging.
		logThrowable(e);
	}

	@Override
	public void logThrowable(Throwable e) {
		getAct().logThrowable(e);
	}

	@Override
	public void toast(String msg) {
		getAct().toast(msg);
	}

	/**
	 * The cast cannot fail: getAct only ever stores a new ActImpl, and setAct ignores its
	 * argument.
	 */
	public void alertExit() {
		((ActImpl) getAct()).alertExit();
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

	@Override
	public void callBack(HttpTask task) {
		// Logs the arrival of each HTTP result before handing the task to the delegate.
		logInfo("callBack");
		getAct().callBack(task);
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

	@Override
	public void onClick(View v) {
		getAct().onClick(v);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Unlike the two View overloads, this one skips super, so the layout id reaches the window
		// only through what the delegate does with it.
		getAct().setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		// The Activity gets the view first, then the delegate is informed of it.
		super.setContentView(view);
		getAct().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		getAct().setContentView(view, params);
	}

	@Override
	public void setLayout(int layoutResID) {
		getAct().setLayout(layoutResID);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android throws if super.onCreate is skipped. Calling it first means the delegate's
		// onCreateAct runs on an Activity that is already created, and the later lifecycle methods
		// keep the same super-first order.
		super.onCreate(savedInstanceState);
		getAct().onCreateAct(savedInstanceState);
	}

	/**
	 * Empty hooks, including onDateRecovery and onDateClear below; BaseAct does nothing at these
	 * stages unless a subclass overrides them.
	 */
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
		super.onStart();
		getAct().onStartAct();
	}

	@Override
	public void onStartAct() {
	}

	@Override
	public void onResume() {
		super.onResume();
		getAct().onResumeAct();
	}

	@Override
	public void onResumeAct() {
	}

	@Override
	public void onDateRecovery() {
	}

	@Override
	public void onRestart() {
		super.onRestart();
		getAct().onRestartAct();
	}

	@Override
	public void onRestartAct() {
	}

	@Override
	public void onPause() {
		super.onPause();
		getAct().onPauseAct();
	}

	@Override
	public void onPauseAct() {
	}

	@Override
	public void onDateClear() {
	}

	@Override
	public void onStop() {
		super.onStop();
		getAct().onStopAct();
	}

	@Override
	public void onStopAct() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getAct().onDestroyAct();
	}

	@Override
	public void onDestroyAct() {
	}

	@Override
	public AlertDialog.Builder getAlertDialogBuilder() {
		return getAct().getAlertDialogBuilder();
	}

	@Override
	public HttpCallBack getHttpCallBack() {
		// Returning this makes the Activity the callback object; its callBack then forwards each
		// task to the delegate.
		return this;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		// Click events therefore reach onClick above, which hands them to the delegate.
		return this;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Act getAct() {
		// Builds the delegate on first use, giving it this Activity and the application context.
		if (act == null)
			act = new ActImpl(this, getContext());
		// On every call, fills in a context or Activity reference the delegate reports as null.
		if (act.getContext() == null)
			act.setContext(getContext());
		if (act.getAct() == null)
			act.setAct(this);
		return act;
	}

	@Override
	public void setAct(Act act) {
	}

	@Override
	public Context getContext() {
		// Returns the application context rather than this Activity; this is the context the
		// delegate receives.
		return this.getApplicationContext();
	}

	@Override
	public void setContext(Context context) {
	}

	@Override
	public View inflate(int resourceId) {
		// Inflating through the delegate lets adapters and screens share one inflate path.
		return getAct().inflate(resourceId);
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

	@Override
	public void setImageView(ImageView imageView, String url, int defaultId) {
		// The default resource id is passed along with the url for the delegate to use.
		getAct().setImageView(imageView, url, defaultId);
	}

	@Override
	public int layoutAdjustSize(int getW) {
		// Scaling against the design width is done entirely by the delegate; the int and Float
		// overloads only differ in type.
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
	 * These int result codes come from the delegate. They are separate from the JSON helpers
	 * resultOk(JSONObject) and resultError(JSONObject) above, despite the shared names.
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
		// Converts between raw ints and the RequestCode and ResultCode enums through the delegate.
		return getAct().requestCode(requestCode);
	}

	@Override
	public ResultCode resultCode(int resultCode) {
		return getAct().resultCode(resultCode);
	}
}

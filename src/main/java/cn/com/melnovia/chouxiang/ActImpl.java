/*
 * Wraps an Act delegate so that one helper handles its activity's lifecycle, layout setup, view
 * binding, navigation and dialogs. Each lifecycle call is forwarded to the delegate inside a try
 * block that logs any exception. Create and destroy also add the activity to ManageAct and remove
 * it again. When content is set, fields marked @InjectView are filled through findViewById.
 * Methods marked @ClickMethod or @HttpMethod are stored in sparse arrays keyed by view id or
 * TaskType ordinal. Clicks, network results and database results later look up a method and invoke
 * it on the activity by reflection, and network and database results are first posted to the UI
 * thread.
 */
package cn.com.melnovia.chouxiang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.Toast;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.enums.RequestCode;
import cn.com.melnovia.enums.ResultCode;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.jiekou.Act;
import cn.com.melnovia.manage.ManageAct;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.utils.ManagerUitls;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ActImpl extends ViewSettingImpl implements Act {
	/**
	 * Created lazily by getClickMethods or getMethods, which share this field; clickMethod fills
	 * it.
	 */
	private SparseArray<Method>	methods; // 用于储存每一个方法并跟id绑定的
	/**
	 * Put overwrites, so if two methods name the same TaskType, only the one registered last is
	 * kept.
	 */
	private SparseArray<Method>	httpMethods;
	
	/**
	 * Receives every forwarded call and supplies the Activity, the click listener and the HTTP
	 * callback.
	 */
	private Act					act;
	
	

	public ActImpl(Act act , Context context) {
		super(context);
		this.act = act;
	}
	
	
	/********************************************************************************/

	
	/**
	 * 添加了 屏幕竖屏显示
	 */
	
	public void onCreateAct(Bundle savedInstanceState) {
		try {
			// Portrait is requested and the activity is registered before the delegate's
			// onCreateAct runs; an exception at any step is logged, not rethrown, and skips the
			// steps after it.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 禁止横屏
			ManageAct.getInstance().addAct(getActivity());
			getAct().onCreateAct(savedInstanceState);
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	public void onStartAct() {
		try {
			getAct().onStartAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	public void onResumeAct() {
		try {
			// Data recovery runs before the delegate's resume logic, so restored data is in place
			// when that logic runs.
			getAct().onDateRecovery();
			getAct().onResumeAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	
	/**
	 *  数据恢复接口
	 */
	public void onDateRecovery(){
		
	}
	
	public void onRestartAct() {
		try {
			getAct().onRestartAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	public void onPauseAct() {
		try {
			// The counterpart of onDateRecovery in onResumeAct; it runs before the delegate's
			// pause logic.
			getAct().onDateClear();
			
			getAct().onPauseAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	
	/**
	 * 在这里关闭页面释放内存
	 */
	public void onDateClear(){
		
	}
	
	public void onStopAct() {
		try {
			
			getAct().onStopAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	public void onDestroyAct() {
		try {
			// The activity leaves ManageAct before the delegate's teardown, so alertExit's finish
			// loop no longer reaches it.
			ManageAct.getInstance().deleteAct(getActivity());
			getAct().onDestroyAct();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	public void setContentView(int layoutResID) {
		// The inflated layout goes to the delegate's View overload and is not applied directly
		// here.
		View layout = inflate(layoutResID);
		
		getAct().setContentView(layout);
		
	}

	public void setContentView(View view) {
		// The view argument is not read; injection searches the activity's view tree, so the
		// content must already be attached for the annotated ids to be found.
		inject();
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		inject();
	}

	public void setLayout(int layoutResID) {
		View layout = inflate(layoutResID);

		// layoutSetting works on a ViewGroup, so any other root type throws before the content is
		// set.
		if (layout instanceof ViewGroup) {

		} else {
			throw new RuntimeException("这个布局不是ViewGroup类型的");
		}
		ViewGroup vGroup = (ViewGroup) layout;

		layoutSetting(vGroup);

		getAct().setContentView(layout);
	}

	/**
	 * VIEW 键绑定
	 */
	private void inject() {
		// Views are bound into fields before click handlers are registered; both steps read the
		// activity's current view tree.
		injectView();
		clickMethod();
	}

	private void injectView() {
		Activity act = getActivity();
		// getDeclaredFields returns only fields of the activity's own class, so annotated fields
		// in superclasses are not bound.
		Field fieldArray[] = act.getClass().getDeclaredFields();

		for (Field field : fieldArray) {
			InjectView temp = field.getAnnotation(InjectView.class);
			if (temp == null) {
				continue;
			}

			int viewID = temp.value();
			// An id missing from the tree gives null, and that null is still written into the
			// field.
			View view = getActivity().findViewById(viewID);
			try {
				// setAccessible lets private fields be set; a failure is logged with the field
				// name and the loop moves on.
				field.setAccessible(true);

				field.set(act, view);
			} catch (Exception e) {
				logInfo("异常:fieldName:" + field.getName());
				logThrowable(e);
			}

		}
	}

	// 这方法 就是用于注播类用的
	private void clickMethod() {
		// Only methods declared on the activity's own class are scanned, private ones included.
		Method[] method = getActivity().getClass().getDeclaredMethods();

		for (int i = 0, size = method.length; i < size; i++) {
			Method temp = method[i];
			Annotation[] ans = temp.getAnnotations();

			for (Annotation anotation : ans) {
				Class anoClass = anotation.annotationType();
				if (anoClass == ClickMethod.class) {
					ClickMethod clickMethod = (ClickMethod) anotation;
					int[] viewIDs = clickMethod.value();
					SparseArray<Method> sparseArrays = getClickMethods();
					for (int viewID : viewIDs) {
						// One method can serve several ids. A later method naming the same id
						// replaces the earlier one. An id with no view in the tree yet keeps its
						// mapping but gets no listener.
						sparseArrays.put(viewID, temp); // 首次对鍵的設置
						View view = getActivity().findViewById(viewID);
						if (view != null) {
							view.setOnClickListener(getOnClickListener());
						}
					}
					continue;
				} else if (anoClass == HttpMethod.class) {
					HttpMethod httpMethod = (HttpMethod) anotation;
					TaskType[] taskTypes = httpMethod.value();
					SparseArray<Method> sparseArrays = getHttpMethods();
					for (TaskType baseType : taskTypes) {
						// Keyed by ordinal, so a method annotated with two TaskTypes is stored
						// under both ordinals.
						sparseArrays.put(baseType.ordinal(), temp); // 首次對鍵的設置
					}
					continue;
				}
			}
		}
	}
	
	public void onClick(View view) {
		// getMethods rescans annotations while the array is empty, so a click that comes before
		// injection can still find its handler; an id with no mapping does nothing.
		Method method = getMethods().get(view.getId());
		if (method != null) {
			try {
				method.setAccessible(true);
				// The handler gets exactly one argument, the clicked View; a method with any other
				// signature makes invoke throw, and the error is logged with its name.
				method.invoke(getActivity(), view);
			} catch (Exception e) {
				logInfo("异常：methodName:" + method.getName());
				logThrowable(e);
			}
		}

	}

	public AlertDialog getAlertDialog() {
		
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own content when first shown and would overwrite the progress layout otherwise.
		AlertDialog myDialog = getAlertDialogBuilder().create();
		
		myDialog.show();
		Window win = myDialog.getWindow();
		win.setContentView(inflate(R.layout.progress));
		
		return myDialog;
	}

	public void dialogCancel(AlertDialog dialog) {
		if(dialog!= null){
			dialog.cancel();
		}
	}

	private SparseArray<Method> getClickMethods() {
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

	public View.OnClickListener getOnClickListener() {
		return getAct().getOnClickListener();
	}

	public HttpCallBack getHttpCallBack() {
		return getAct().getHttpCallBack();
	}

	/**
	 * 网络返回来的数据 都以Object 形式传回来
	 */
	public void callBack(final HttpTask task) {
		// Results may arrive off the UI thread; posting them lets handler methods touch views.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				onCallBack(task);
			}
		});
	}

	/**
	 * 数据返回来后 ，对数据封装 ，放到对象 ，传回解析方法
	 */
	private void onCallBack(HttpTask task) {
		Activity activity = getActivity();

		try {
			// A task whose TaskType ordinal has no registered handler is dropped without any log.
			Method method = getHttpMethods().get(task.getTaskType().ordinal());
			if (method != null) {
				Object bean = task.getData();
				method.setAccessible(true);
				// Handlers are called with two arguments, the task's data and its response code,
				// and their parameters must accept those values.
				method.invoke(activity, bean , task.getResponseCode());
			}
		} catch (Exception e) {
			logThrowable(e);
		}

	}
	
	public void dbTaskFinish(final String methodName, final Object data) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onDbCallBack(methodName,data);
			}
		});
	}

	private void onDbCallBack(String methodName, Object data) {
		Activity activity = getActivity();

		try {
			// Unlike HTTP handlers, database handlers are looked up by name on every call and must
			// declare one parameter of type Object; an unknown name throws NoSuchMethodException,
			// which is logged with the requested name.
			Method method = activity.getClass().getDeclaredMethod(methodName, Object.class);
			methodName = method.getName();
			if (method != null) {
				method.setAccessible(true);
				method.invoke(activity, data);
			}
		} catch (Exception e) {
			logInfo("异常:methodName:" + methodName);
			logThrowable(e);
		}
	}

	/********************************************************************************/

	public void openAct(Intent intent) {
		getActivity().startActivity(intent);
	}
	public void openActForNew(Intent intent) {
		openAct(intent);
		// The transition override follows startActivity because overridePendingTransition applies
		// to the transition just requested.
		animTranslateRightIn();
	}

	public void openAct(Class newActClass) {
		openAct(new Intent(getActivity(), newActClass));
	}

	public void openActForResult(Class newActClass, int requestCode) {
		openActForResult(new Intent(getActivity(), newActClass), requestCode);
	}
	public void openActForNewAndResult(Intent intent , int requestCode) {
		openActForResult(intent, requestCode);
		animTranslateRightIn();
	}


	public void openActForResult(Class newActClass, RequestCode code) {
		// The RequestCode is sent as its ordinal; requestCode(int) turns the number back into the
		// enum.
		openActForResult(newActClass, code.ordinal());
	}

	public void openActForResult(Intent intent, int requestCode) {
		getActivity().startActivityForResult(intent, requestCode);
	}

	public void openActForResult(Intent intent, RequestCode code) {
		openActForResult(intent, code.ordinal());
	}

	/********************************************************************************/

	/**
	 * alphe 0 to 100
	 */
	public void animAlpha(){
		Activity activity = getActivity();
		activity.overridePendingTransition(R.anim.alpha0to100, R.anim.alpha100to0);
	}

	/**
	 * 0 to 100
	 */
	public void animScaleOpen(){
		Activity activity = getActivity();
		activity.overridePendingTransition(R.anim.scale0to100, R.anim.scale100to100);
	}
	
	/**
	 * 100 to 0
	 */
	public void animScaleClose(){
		Activity activity = getActivity();
		activity.overridePendingTransition(R.anim.scale100to100, R.anim.scale100to0);
	}
	
	
	/**
	 * 页面从上面往下走
	 */
	public void animTranslateTopIn(){
		Activity activity = getActivity();
		activity.overridePendingTransition(R.anim.translateyf100to0, R.anim.translatey0to100);
	}
	
	public void animTranslateBottomIn(){
		Activity activity = getActivity();
		activity.overridePendingTransition(R.anim.translatey100to0, R.anim.translatey0tof100);
	}
	
	public void animTranslateRightIn(){
		Activity activity = getActivity();
		activity.overridePendingTransition(R.anim.translatex100to0, R.anim.translatex0tof100);
	}
	
	public void animTranslateLeftIn(){
		Activity activity = getActivity();
		activity.overridePendingTransition(R.anim.translatexf100to0, R.anim.translatex0to100);
	}
	
	
	
	
	public void closeAct(){
		Activity activity = getActivity();
		activity.finish();
	}
	
	public void closeActForOld(){
		closeAct();
		// finish followed by the left-in pair mirrors the right-in animation used by
		// openActForNew.
		animTranslateLeftIn();
	}
	
	public void closeActForOldAndResult(int resultCode){
		closeAct(resultCode);
		animTranslateLeftIn();
	}
	
	public void closeActForOldAndResult(Intent intent , int resultCode){
		closeAct(resultCode,intent);
		animTranslateLeftIn();
	}
	
	/**
	 * 直接关闭
	 * @param resultCode
	 */
	public void closeAct(int resultCode){
		// The result is set before finish so that it reaches the calling activity.
		getActivity().setResult(resultCode);
		closeAct();
	}
	
	/**
	 * 
	 * @param resultCode
	 * @param data 装入intent  再返回给上一个 接受页面
	 */
	public void closeAct(int resultCode ,Intent data){
		getActivity().setResult(resultCode, data);
		closeAct();
	}
	
	
	public void closeActForResultOk(){
		closeAct(resultOk());
	}
	
	public void closeActForResultCanceled(){
		closeAct(resultCancel());
	}
	
	public void closeActForResultError(){
		closeAct(resultError());
	}
	

	
	/**
	 * @param data 返回数据
	 */
	public void closeActForResultOk(Intent data){
		closeAct(resultOk(), data);
	}

	
	
	/********************************************************************************/
	
	
	public void inputHidden(EditText et){
		InputMethodManager imm = getInputMethodManager();  
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);//隐藏键盘
	}
	
	public void inputShow(EditText et){
		InputMethodManager imm = getInputMethodManager();
		imm.showSoftInput(et, 0); //显示键盘
	}
	
	private InputMethodManager getInputMethodManager(){
		return ManagerUitls.getInputMethodManager(getContext());
	}
	
	public void toast (final String msg){
		// Posted to the UI thread so toast can be called from background threads; a blank or null
		// message shows nothing.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(StringUtils.isNotBlank(msg)){
					Toast.makeText(getContext(), msg, 1000).show();
				}
			}
		});
		
	}
	public void alertExit() {
		AlertDialog.Builder ab = getAlertDialogBuilder();
		ab.setTitle("提示");
		
		ab.setMessage("确定退出吗?");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			

			public void onClick(DialogInterface dialog, int which) {
				
				ManageAct manager = ManageAct.getInstance();
				// Every activity still registered through onCreateAct is finished, and then the
				// registry is emptied.
				ArrayList<Activity>	list = manager.getAllAct();
				for (int i = 0; i < list.size(); i++) {
					Activity activity = list.get(i);
					activity.finish();
				}
				manager.clear();
			}
		});
		ab.setNegativeButton("取消", null);
		
		// 当按下回键 不要干什么事情 不要返回
		ab.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Consuming the back key keeps the dialog open, so only its buttons close it; other
			// keys pass through.
			public boolean onKey(DialogInterface dialog, int key, KeyEvent event) {
				if (key == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}

		});
		ab.create().show();
	}

	
	
	public void setClick(int viewID) {
		setClick(getActivity().findViewById(viewID));
	}

	public void setClick(int viewID, View view) {
		if (view != null) {
			// The id is looked up inside the given view, not the whole activity; a null parent
			// does nothing.
			setClick(view.findViewById(viewID));
		}
	}

	public void setClick(View view) {
		if (view != null) {
			view.setOnClickListener(getOnClickListener());
		}
	}

	

	public LinearLayout findLinearLayoutById(int id) {
		
		// Each finder casts the result: a view of another type throws ClassCastException, and an
		// id that is not found returns null.
		return (LinearLayout) getActivity().findViewById(id);
	}

	
	public ListView findListViewById(int id) {
		return (ListView) getActivity().findViewById(id);
	}

	
	public Button findButtonById(int id) {
		return (Button) getActivity().findViewById(id);
	}

	
	
	public ProgressBar findProgressBarById(int id) {
		return (ProgressBar) getActivity().findViewById(id);
	}

	
	public ImageView findImageViewById(int id) {
		return (ImageView) getActivity().findViewById(id);
	}


	public RelativeLayout findRelativeLayoutById(int id) {
		return (RelativeLayout) getActivity().findViewById(id);
	}


	public TextView findTextViewById(int id) {
		return (TextView) getActivity().findViewById(id);
	}


	public CheckBox findCheckBoxById(int id) {
		return (CheckBox) getActivity().findViewById(id);
	}


	public FrameLayout findFrameLayoutById(int id) {
		return (FrameLayout) getActivity().findViewById(id);
	}


	public ImageButton findImageButtonById(int id) {
		return (ImageButton) getActivity().findViewById(id);
	}


	public EditText findEditTextById(int id) {
		return (EditText) getActivity().findViewById(id);
	}
	
	public void viewShow(int id){
		viewShow(getActivity().findViewById(id));
	}
	public void viewGone(int id){
		viewGone(getActivity().findViewById(id));
	}

	
	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event) {
		boolean isOk = false;
		// 返回的按键绑定
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity with the left-in animation and reports the key as
			// handled; other keys return false so the caller can handle them.
			closeAct();
			animTranslateLeftIn();
			isOk = true;
		}
		return isOk;
	}

	
	/**
	 * 退出界面交互
	 */
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event) {
		boolean isOk = false;
		// 返回的按键绑定
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only opens the exit dialog; the activity stays open until the user confirms.
			alertExit();
			isOk = true;
		}
		return isOk;
	}
	
	
	
	/********************************************************************************/
	
	private SparseArray<Method> getMethods(){
		if(methods == null){
			methods = new SparseArray<Method>();
		}
		// An empty array triggers a full rescan, so an activity with no click handlers rescans on
		// every click.
		if(methods.size() <= 0){
			clickMethod();
		}
		return methods;
	}


	public Act getAct() {
		return act;
	}


	public void setAct(Act act) {
		this.act = act;
	}


	public Activity getActivity() {
		// The activity always comes from the delegate, so a null delegate makes any call that
		// needs the activity throw NullPointerException.
		return getAct().getActivity();
	}


	public AlertDialog.Builder getAlertDialogBuilder() {
		return new AlertDialog.Builder(getActivity());
	}
	
	private int dealResultCode(ResultCode code){
		// A result code is the enum ordinal minus one; for example, ordinal 0 gives -1 and ordinal
		// 1 gives 0, and resultCode(int) adds the one back.
		return code.ordinal() - 1;
	}
	
	public int resultOk(){
		return dealResultCode(ResultCode.RESULT_OK);
	}
	
	public int resultCancel(){
		return dealResultCode(ResultCode.RESULT_CANCELED);
	}
	
	public int resultError(){
		return dealResultCode(ResultCode.RESULT_ERROR);
	}
	
	public int resultDelete(){
		return dealResultCode(ResultCode.RESULT_DELETE);
	}
	
	public RequestCode requestCode(int requestCode){
		RequestCode code;
		try{
			// An out-of-range value such as -1 raises ArrayIndexOutOfBoundsException, which is
			// logged and mapped to RequestCode.NO.
			code = RequestCode.values()[requestCode];
		}catch(Exception e){
			logThrowable(e);
			code = RequestCode.NO;
		}
		return code;
	}
	
	public ResultCode resultCode(int resultCode){
		ResultCode code ;
		try{
			// The reverse of dealResultCode, so -1 reads index 0; an out-of-range code is logged
			// and returns null, so callers must check for null.
			code = ResultCode.values()[resultCode + 1];
		}catch(Exception e){
			logThrowable(e);
			code = null;
		}
		return code;
	}
}

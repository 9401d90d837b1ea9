/*
 * Contract for a screen object that builds on ViewSetting with lookups by id alone, toasts and
 * dialogs, showing or hiding views by id, HTTP and database task callbacks, transition animations,
 * opening and closing activities with or without results, and hooks named after the Activity
 * lifecycle. Only method signatures are declared, so behaviour and call order rest on the
 * implementing class.
 */
package cn.com.melnovia.jiekou;

import android.app.Activity;
import android.app.AlertDialog;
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

import cn.com.melnovia.enums.RequestCode;
import cn.com.melnovia.enums.ResultCode;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;

public interface Act extends ViewSetting {

	/**
	 * Paired with setAct to expose or replace the Act this object works through.
	 */
	public Act getAct();

	public void setAct(Act act);

	public void setContentView(View view);

	public void setContentView(int layoutResID);

	public void setContentView(View view, ViewGroup.LayoutParams params);

	/**
	 * Unlike the ViewSetting overloads, these finders take no parent View, so the implementation
	 * picks the root to search.
	 */
	public EditText findEditTextById(int id);

	public ImageView findImageViewById(int id);

	public ImageButton findImageButtonById(int id);

	public TextView findTextViewById(int id);

	public Button findButtonById(int id);

	public CheckBox findCheckBoxById(int id);

	public LinearLayout findLinearLayoutById(int id);

	public RelativeLayout findRelativeLayoutById(int id);

	public FrameLayout findFrameLayoutById(int id);

	public ListView findListViewById(int id);

	public ProgressBar findProgressBarById(int id);

	/**
	 * Listener an implementation can attach to views registered through setClick.
	 */
	public View.OnClickListener getOnClickListener();

	public AlertDialog.Builder getAlertDialogBuilder();

	public Activity getActivity();

	public void toast(String content);

	public void viewShow(int id);

	public void viewGone(int id);

	public void onClick(View v);

	/**
	 * Receives a finished HttpTask; getHttpCallBack exposes the callback object for requests.
	 */
	public void callBack(HttpTask task);

	public void inputShow(EditText et);

	public void inputHidden(EditText et);

	public HttpCallBack getHttpCallBack();

	/**
	 * Takes a raw int code and returns the matching enum; requestCode does the same for request
	 * codes.
	 */
	public ResultCode resultCode(int resultCode);

	public RequestCode requestCode(int requestCode);

	public void dialogCancel(AlertDialog dialog);

	public AlertDialog getAlertDialog();

	/**
	 * Called with a name and a result object when a database task finishes.
	 */
	public void dbTaskFinish(String name, Object object);

	public void animTranslateBottomIn();

	public void animTranslateTopIn();

	public void animTranslateRightIn();

	public void animTranslateLeftIn();

	public void animScaleOpen();

	public void animScaleClose();

	public void animAlpha();

	public void openAct(Intent intent);

	/**
	 * Overloads accept either a prepared Intent or an Activity class.
	 */
	public void openAct(Class activityClass);

	public void openActForNew(Intent intent);

	public void closeActForOldAndResult(int code);

	public void closeActForOldAndResult(Intent intent, int code);

	public void setLayout(int layoutId);

	public void closeAct();

	public void closeAct(int resultCode);

	public void closeAct(int resultCode, Intent intent);

	public void closeActForOld();

	/**
	 * The RequestCode enum and plain int variants let callers pass either form of request code.
	 */
	public void openActForResult(Intent intent,
			cn.com.melnovia.enums.RequestCode requestCode);

	public void openActForResult(Intent intent, int requestCode);

	public void openActForResult(Class activityClass,
			cn.com.melnovia.enums.RequestCode requestCode);

	public void openActForResult(Class activityClass, int requestCode);

	public void openActForNewAndResult(Intent intent, int requestCode);

	/**
	 * These four methods return int result codes for success, cancel, delete and error, used by
	 * the closeAct methods.
	 */
	public int resultOk();

	public int resultCancel();

	public int resultDelete();

	public int resultError();

	/**
	 * Closes the screen with the success result, optionally carrying an Intent of data.
	 */
	public void closeActForResultOk(Intent intent);

	public void closeActForResultOk();

	public void closeActForResultCanceled();

	public void closeActForResultError();

	/**
	 * Registers a view for clicks, given directly, by id, or by id inside a parent.
	 */
	public void setClick(View child);

	public void setClick(int id);

	public void setClick(int id, View parent);

	/**
	 * Lifecycle hooks carry an Act suffix; the interface does not say which Activity callback
	 * invokes each.
	 */
	public void onResumeAct();

	public void onPauseAct();

	public void onCreateAct(Bundle savedInstanceState);

	public void onStartAct();

	public void onStopAct();

	public void onRestartAct();

	public void onDestroyAct();

	public void onDateClear();

	public void onDateRecovery();

	/**
	 * Two back-key handlers, one for leaving the app and one for normal back navigation, each
	 * returning whether the event was consumed.
	 */
	public boolean onKeyDownBackExit(int keyCode, KeyEvent event);

	public boolean onKeyDownBackNormal(int keyCode, KeyEvent event);

}

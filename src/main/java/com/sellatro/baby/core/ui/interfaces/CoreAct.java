/*
 * Extends Core with activity lifecycle hooks that ActUtils drives. onCreateAct runs after the
 * portrait lock and registration, and the other on…Act methods run from the matching helpers.
 * ActUtils casts implementers to Context on resume and pause, so an implementer must be a Context.
 */
package com.sellatro.baby.core.ui.interfaces;

import android.app.Activity;
import android.os.Bundle;

public interface CoreAct extends Core {
	/**
	 * 初始方法声明,由框架调用
	 */
	public void onCreateAct(Bundle savedInstanceState);

	/*****************************************
	 * 
	 * 这里的方法由框架声明
	 * 
	 ******************************************/
	/**
	 * 获取CoreAct
	 * 
	 * @return
	 */
	public CoreAct getCoreAct();

	/**
	 * 获取act
	 * 
	 * @return
	 */
	public Activity getActivity();

	/**********************************************************************************
	 * 
	 * 这里主要用在onCreate中操作activity过程中添加此方法
	 * 
	 **********************************************************************************/
	public void onStartAct();

	public void onResumeAct();

	public void onRestartAct();

	public void onPauseAct();

	public void onStopAct();

	public void onDestroyAct();

}

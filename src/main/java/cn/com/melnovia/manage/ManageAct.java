/*
 * Keeps a process-wide registry of Activities in two independent lists behind one eagerly created
 * singleton: every registered Activity, and the ones registered as main pages. Callers add and
 * remove entries themselves. Removing from one list never touches the other, and only clear
 * empties both.
 */
package cn.com.melnovia.manage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 活动管理
 * 
 */
public class ManageAct {
	private ArrayList<Activity> allAct = new ArrayList<Activity>();
	private ArrayList<Activity> actMainPages = new ArrayList<Activity>();
	private static ManageAct instance = new ManageAct();

	private ManageAct() {

	}

	/***
	 * 单实例
	 * 
	 * @return
	 */
	public static ManageAct getInstance() {
		return instance;
	}

	/**
	 * 添加一个活动
	 * 
	 * @param act
	 */
	public void addAct(Activity act) {
		allAct.add(act);
	}

	/**
	 * 添加一个主界面的活动
	 * 
	 * @param act
	 */
	public void addActMainPage(Activity act) {
		actMainPages.add(act);
	}

	/***
	 * 删除一个活动
	 * 
	 * @param act
	 */
	public void deleteAct(Activity act) {
		// Removes only the first matching entry, so an Activity added twice stays once;
		// actMainPages is left as it is.
		allAct.remove(act);
	}

	/**
	 * 返回所有存储的活动
	 * 
	 * @return 所有存储的活动
	 */
	public ArrayList<Activity> getAllAct() {
		// Returns the live list, not a copy; use getAllActCopy when the loop may call deleteAct.
		return allAct;
	}

	/**
	 * 返回所有存储的活动的副本
	 * 
	 * @return 所有存储的活动
	 */
	public ArrayList<Activity> getAllActCopy() {
		ArrayList<Activity> acts = new ArrayList<Activity>();
		for (int i = 0; i < allAct.size(); i++) {
			acts.add(allAct.get(i));
		}
		return acts;
	}

	/**
	 * 返回主界面的Activity
	 * 
	 * @return
	 */
	public ArrayList<Activity> getActMainPage() {
		return actMainPages;
	}

	/**
	 * 清空所有的Activity
	 */
	public void clear() {
		allAct.clear();
		clearActMainPage();
	}

	/**
	 * 清空主页的Activity
	 */
	public void clearActMainPage() {
		actMainPages.clear();
	}

	/***
	 * 删除一个主页的活动
	 * 
	 * @param act
	 */
	public void deleteActMainPage(Activity act) {
		actMainPages.remove(act);
	}

	/***
	 * 有这个主界面的活动吗
	 * 
	 * @param act
	 */
	public boolean hasActMainPage(Activity act) {
		return actMainPages.contains(act);
	}

}

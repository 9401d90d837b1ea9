package cn.com.melnovia.config;

import com.sellatro.baby.act.ActMainTab;

/**
 * App-wide settings.
 */
public class Configs {

	/**
	 * The screen that the launcher opens after the splash.
	 */
	public static final Class<?> FIRST_START_ACT_CLASS = ActMainTab.class;
}

package com.sellatro.core.utils;

import java.util.Calendar;

/**
 * Texts for year/month/day wheels: plain numbers ("2014", "3", "15") that the screens join with
 * "-" and parse back.
 */
public class DateUtilsNew {
	/**
	 * Years before the current one on the last-period wheel; the current year is the last entry,
	 * at this index.
	 */
	private static final int YEARS_BACK = 29;

	public static String[] getYearArray() {
		int year = thisYear();
		// Gives YEARS_BACK + 1 = 30 entries, the last being the current year.
		return numbers(year - YEARS_BACK, year);
	}

	/**
	 * "1" to "12"; wheel index i is Calendar month i.
	 */
	public static String[] getMonthArray() {
		return numbers(1, 12);
	}

	/**
	 * "1" to the last day of the month, month being zero-based as in Calendar. A year that is no
	 * number counts as the current year.
	 */
	public static String[] getDayArray(String year, int month) {
		int y;
		try {
			// A null year is caught too, as NullPointerException, and falls back to the current
			// year.
			y = Integer.parseInt(year.trim());
		} catch (Exception e) {
			y = thisYear();
		}
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only year, month and day 1 decide the month
		// length. February of a leap year gives 29.
		c.clear();
		c.set(y, month, 1);
		return numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public static int thisYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * The numbers from..to (both included) as texts.
	 */
	public static String[] numbers(int from, int to) {
		// to == from - 1 gives an empty array. A smaller to gives a negative size and throws.
		String[] array = new String[to - from + 1];
		for (int i = 0; i < array.length; i++) {
			array[i] = String.valueOf(from + i);
		}
		return array;
	}
}

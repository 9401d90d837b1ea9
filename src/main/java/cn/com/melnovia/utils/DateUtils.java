package cn.com.melnovia.utils;

import com.sellatro.core.utils.DateUtilsNew;

/**
 * Wheel texts for the due date and the baby's birthday. Both year arrays start YEARS_BACK years
 * before the current one, so a year wheel index means the same year on either (the current year
 * is at index YEARS_BACK); getDayArray takes such an index.
 */
public class DateUtils {
	private static final int YEARS_BACK = 50;

	/**
	 * Up to next year, for due dates.
	 */
	public static String[] getEdcYearArray() {
		int year = DateUtilsNew.thisYear();
		return DateUtilsNew.numbers(year - YEARS_BACK, year + 1);
	}

	/**
	 * Up to the current year, its last entry.
	 */
	public static String[] getBabyYearArray() {
		int year = DateUtilsNew.thisYear();
		return DateUtilsNew.numbers(year - YEARS_BACK, year);
	}

	public static String[] getMonthArray() {
		return DateUtilsNew.getMonthArray();
	}

	/**
	 * Days of the zero-based month in the year at yearIndex of the year arrays above.
	 */
	public static String[] getDayArray(int yearIndex, int month) {
		return DateUtilsNew.getDayArray(
				String.valueOf(DateUtilsNew.thisYear() - YEARS_BACK + yearIndex), month);
	}
}

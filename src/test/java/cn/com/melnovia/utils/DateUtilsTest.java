/*
 * Checks that the EDC and baby year arrays put the same year at the same index, and that
 * getDayArray takes that index with a Calendar month. The baby list ends at the current year, and
 * the EDC list runs one year past it.
 */
package cn.com.melnovia.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class DateUtilsTest {

	@Test
	public void aYearIndexIsTheSameYearOnBothWheels() {
		String[] edc = DateUtils.getEdcYearArray(), baby = DateUtils.getBabyYearArray();
		String now = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals(now, baby[baby.length - 1]);
		// 2024 is a leap year, so February at index i has 29 days and at i + 1 has 28.
		int i = Arrays.asList(edc).indexOf("2024");
		assertEquals("2024", baby[i]);
		assertEquals(now, edc[edc.length - 2]);
		assertEquals(29, DateUtils.getDayArray(i, Calendar.FEBRUARY).length);
		assertEquals(28, DateUtils.getDayArray(i + 1, Calendar.FEBRUARY).length);
		assertEquals("31", DateUtils.getDayArray(i, Calendar.DECEMBER)[30]);
	}
}

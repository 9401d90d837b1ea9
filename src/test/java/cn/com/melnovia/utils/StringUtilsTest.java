/*
 * Checks StringUtils against its Chinese UI text. It covers the all-fields-filled check, relative
 * "time ago" labels for timestamps, and the replacement of bracketed face codes with image spans.
 */
package cn.com.melnovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sellatro.baby.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void everyFieldMustBeFilled() {
		assertTrue(StringUtils.isNotBlank("a", "b", "c"));
		assertFalse(StringUtils.isNotBlank("a", " ", "c"));
		assertFalse(StringUtils.isNotBlank("a", "b", null));
		assertFalse(StringUtils.isNotBlank(" ", "b"));
	}

	/**
	 * Formats the moment ms before now in the pattern getFormatDate parses. A negative ms gives a
	 * time in the future.
	 */
	private static String ago(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - ms));
	}

	@Test
	public void createTimeIsShownAsTheTimeSince() {
		// A time one minute ahead still shows as 0 seconds ago. 330000 ms is 5.5 minutes, which is
		// truncated to 5 minutes.
		assertEquals("0秒前", StringUtils.getFormatDate(ago(-60000)));
		assertEquals("5分钟前", StringUtils.getFormatDate(ago(330000)));
		assertEquals("3小时前", StringUtils.getFormatDate(ago(3 * 3600000L + 60000)));
		// At three days the timestamp is returned unchanged, and so is a string not in the
		// pattern.
		String old = ago(3 * 86400000L);
		assertEquals(old, StringUtils.getFormatDate(old));
		assertEquals("昨天 12:00", StringUtils.getFormatDate("昨天 12:00"));
	}

	@Test
	public void faceCodesBecomePictures() {
		Spanned s = (Spanned) StringUtils.getFaceCs("hi[good]a]b[呵呵][nope][good]", RuntimeEnvironment.getApplication());
		assertEquals("hi\uFFFCa]b\uFFFC[nope]\uFFFC", s.toString());
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(3, spans.length);
		assertEquals(String.valueOf(R.drawable.face_001), spans[0].getSource());
		assertEquals(String.valueOf(R.drawable.face_017), spans[1].getSource());
	}
}

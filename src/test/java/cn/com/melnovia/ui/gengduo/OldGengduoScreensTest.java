/*
 * Opens the "more" screen, waits for its list to hold three entries from the backend, and then
 * checks the first row.
 */
package cn.com.melnovia.ui.gengduo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The earlier-version "more" screen against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OldGengduoScreensTest extends AppTestSupport {

	@Test
	public void listsTheServersModules() throws Exception {
		final AdapterView<?> lv = (AdapterView<?>) open(GengduoAct.class, new Intent()).findViewById(R.id.i_gengduo_lv);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(0, null, lv);
		// The first row holds three cells, and the first cell's first child carries the module
		// picture's url as its tag.
		assertEquals(3, row.getChildCount());
		assertEquals("http://access.portal.example/pic/module1.png", ((ViewGroup) row.getChildAt(0)).getChildAt(0).getTag());
	}
}

/*
 * Drives the message screens against the backend: a mentions list, the labels tab, and a
 * conversation that gets a reply. shown joins the texts of one view id across all rows of a list,
 * and the tests poll it until the expected text appears; OldShequScreensTest.shows waits on it
 * too.
 */
package cn.com.melnovia.ui.xiaoxi;

import static cn.com.melnovia.ui.shequ.OldShequScreensTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melnovia.model.User;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The earlier-version message screens against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OldXiaoxiScreensTest extends AppTestSupport {

	/** The texts of the views with this id in all rows of a list, joined. */
	public static String shown(AdapterView<?> lv, int id) {
		Adapter a = lv.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			// Rows without a view of this id are skipped, so lists with mixed row layouts can be
			// read; each text found is followed by "|".
			View v = a.getView(i, null, lv).findViewById(id);
			if (v != null) b.append(((TextView) v).getText()).append('|');
		}
		return b.toString();
	}

	@Test
	public void atMeListShowsMentions() throws Exception {
		// b writes a post that mentions a, and a is the logged-in user who opens the mentions tab.
		User a = user("oldxiaoxi1", true), b = user("oldxiaoxi1b", false);
		call("microblog/addblog.do", b, "content", "@oldxiaoxi1 look here");
		XiaoxiAct x = open(XiaoxiAct.class, new Intent());
		x.findViewById(R.id.i_xiaoxi_bt_atme).performClick();
		final AdapterView<?> lv = (AdapterView<?>) x.findViewById(R.id.i_xiaoxi_lv_atme);
		// Waits for the content first, then checks the author's nickname in the same rows.
		waitFor(() -> shown(lv, R.id.i_shequ_detail_list_item_second_tv_content).contains("@oldxiaoxi1 look here"));
		assertTrue(shown(lv, R.id.i_shequ_detail_list_item_second_tv_nickname).contains("oldxiaoxi1b"));
	}

	@Test
	public void labelsTabShowsTheUsersLabels() throws Exception {
		User a = user(unique("oldlabel"), true);
		// This fresh user posts one text that carries a label marker.
		addBlog(a, "#早教# old labels", 0);
		XiaoxiAct x = open(XiaoxiAct.class, new Intent());
		x.findViewById(R.id.i_xiaoxi_bt_wode).performClick();
		x.findViewById(R.id.i_xiaoxi_bt_label).performClick();
		final AdapterView<?> lv = (AdapterView<?>) x.findViewById(R.id.i_xiaoxi_lv_label);
		// equals rather than contains: the tab must list exactly that one label with a count of
		// one, followed by the "|" that shown adds.
		waitFor(() -> shown(lv, R.id.i_label_item_tv_label).equals("#早教# (1)|"));
	}

	@Test
	public void conversationShowsAndNewMessageIsStored() throws Exception {
		User a = user("oldxiaoxi2", true), b = user("oldxiaoxi2b", false);
		call("user/send_message.do", b, "to_uid", a.getId() + "", "content", "hi from b");
		// The conversation with b is opened by passing b as the user extra, and b's message must
		// appear in its list.
		MessageAct m = open(MessageAct.class, new Intent().putExtra("user", b));
		final AdapterView<?> lv = (AdapterView<?>) m.findViewById(R.id.i_message_lv);
		waitFor(() -> shown(lv, R.id.i_message_content_list_my_item_tv_content).contains("hi from b"));

		WriteMessageAct w = open(WriteMessageAct.class, new Intent().putExtra("user", b));
		w.findViewById(R.id.i_title_bar_ib_right).performClick();
		// A click while the field is empty is refused with a toast, read right away.
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.i_message_et_message)).setText("hi back from a");
		w.findViewById(R.id.i_title_bar_ib_right).performClick();
		waitFor(() -> w.isFinishing());
		// The new message is checked on the server, searched in the raw JSON of the message list.
		assertTrue(call("user/user_message_list.do", b, "uid", a.getId() + "").toString().contains("hi back from a"));
	}
}

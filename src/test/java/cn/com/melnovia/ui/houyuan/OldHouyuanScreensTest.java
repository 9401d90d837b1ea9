/*
 * Drives the earlier registration and personal-page screens under Robolectric, against a backend
 * that the tests also call directly. Data is first set up through call, for example one user
 * following another, and then read back from the screens. The sign-in, list-reading and
 * list-checking helpers are shared from OldShequScreensTest and OldXiaoxiScreensTest.
 */
package cn.com.melnovia.ui.houyuan;

import static cn.com.melnovia.ui.shequ.OldShequScreensTest.shows;
import static cn.com.melnovia.ui.shequ.OldShequScreensTest.user;
import static cn.com.melnovia.ui.xiaoxi.OldXiaoxiScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.backend.BackendServer;
import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.act.mine.ActFansOld;
import com.sellatro.baby.act.mine.ActFollowsOld;
import com.sellatro.baby.act.mine.ActMineOld;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.mine.ActUserInfoOld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The earlier-version registration screens against the backend. */
@RunWith(RobolectricTestRunner.class)
public class OldHouyuanScreensTest extends AppTestSupport {

	@Test
	public void registersThroughPhoneAndCode() throws Exception {
		RegisterAct r = open(RegisterAct.class, new Intent());
		((EditText) r.findViewById(R.id.i_register_et_username)).setText("13900000117");
		((EditText) r.findViewById(R.id.i_register_et_psw)).setText("pw123456");
		((EditText) r.findViewById(R.id.i_register_et_nickname)).setText("oldreg1");
		r.findViewById(R.id.i_register_tv_register).performClick();
		// The register click only records a start request; nextStarted returns it so the code
		// screen can be opened with the same extras.
		Intent next = nextStarted();
		assertEquals(RegisterCodeAct.class.getName(), next.getComponent().getClassName());
		RegisterCodeAct c = open(RegisterCodeAct.class, next);
		((EditText) c.findViewById(R.id.i_register_code_et_code)).setText(BackendServer.codeFor("13900000117"));
		c.findViewById(R.id.i_register_code_bt_next).performClick();
		assertEquals(RegisterCodeSuccessAct.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * Reads a view's text as a String; it casts to TextView, so a non-text view throws
	 * ClassCastException and a missing id throws NullPointerException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mineScreensShowTheUser() throws Exception {
		User u = user("oldmine1", true), v = user("oldmine1b", false);
		// v now follows u, which gives u exactly one fan, the basis of the fan count of "1" and of
		// the fan lists checked below.
		call("user/concern_user.do", v, "add", u.getId() + "");
		final HouyuanActOld h = open(HouyuanActOld.class, new Intent());
		// A non-empty i_houyuan4_ll_phy container is taken as the sign that the page has loaded.
		waitFor(() -> ((ViewGroup) h.findViewById(R.id.i_houyuan4_ll_phy)).getChildCount() > 0);
		assertEquals("oldmine1", text(h, R.id.i_shequ_detail_user_info_nickname));
		h.findViewById(R.id.i_shequ4_bt_fan).performClick();
		final AdapterView<?> hl = (AdapterView<?>) h.findViewById(R.id.i_houyuan_lv);
		waitFor(() -> shown(hl, R.id.i_shequ_detail_user_follow_tv_nickname).contains("oldmine1b"));
		// v is the only fan, so the get-more row holds just the end-of-list text followed by
		// shown's separator.
		assertEquals("没有更多了|", shown(hl, R.id.i_houyuan_tv_get_more));
		AdapterView<?> m = (AdapterView<?>) open(ActMineOld.class, new Intent()).findViewById(R.id.hlv);
		assertTrue(shown(m, R.id.nameTv).contains("oldmine1"));
		Intent byU = new Intent().putExtra("uid", u.getId());
		final ActUserInfoOld i = open(ActUserInfoOld.class, byU);
		waitFor(() -> "oldmine1".equals(text(i, R.id.i_shequ_detail_user_info_nickname)));
		// The count is "1" because only v follows u at this point.
		assertEquals("1", text(i, R.id.i_shequ_detail_user_info_tv_fanscount));
		int nick = R.id.i_shequ_detail_user_follow_tv_nickname;
		// shows checks from both sides: u's fans list must contain v, and v's follows list must
		// contain u.
		shows(ActFansOld.class, byU, R.id.hlv, nick, "oldmine1b");
		shows(ActFollowsOld.class, new Intent().putExtra("uid", v.getId()), R.id.hlv, nick, "oldmine1");
		// a row of the follows list opens that user's page
		call("user/concern_user.do", u, "add", v.getId() + "");
		final AdapterView<?> f = (AdapterView<?>) open(ActFollowsOld.class, byU).findViewById(R.id.hlv);
		// The row at position 1 is the one clicked, so at least two children must be laid out
		// before the click.
		waitFor(() -> shown(f, nick).contains("oldmine1b") && f.getChildCount() > 1);
		f.performItemClick(f.getChildAt(1), 1, f.getItemIdAtPosition(1));
		Intent next = nextStarted();
		assertEquals(ActUserInfo.class.getName(), next.getComponent().getClassName());
		// The uid extra must carry v's id; the default of 0 would fail the check if the extra were
		// missing.
		assertEquals(v.getId(), next.getLongExtra("uid", 0));
	}

	@Test
	public void houyuanShowsTheUserFromTheServer() throws Exception {
		User u = user(unique("oldhy"), true);
		open(ActMainTab.class, new Intent()); // the host that HouyuanAct goes back to after a log-in
		final HouyuanAct h = open(HouyuanAct.class, new Intent());
		assertEquals(u.getNickname(), text(h, R.id.i_houyuan_new_tv_nickname));
		// The nickname changes on the server after the screen has shown it, so the left title-bar
		// click must make the screen fetch the user again for the wait below to pass.
		call("user/fill_userinfo.do", u, "nickname", u.getNickname() + "n");
		h.findViewById(R.id.i_title_bar_ib_left).performClick();
		waitFor(() -> (u.getNickname() + "n").equals(text(h, R.id.i_houyuan_new_tv_nickname)));
		assertEquals("12", text(h, R.id.i_houyuan_new_tv_psy));
	}

	@Test
	public void registerInfoShowsAndSavesTheUsersInfo() throws Exception {
		User u = user("oldinfo1", true);
		// The fill_userinfo response's returndata is turned into a User by BeanUtils.nowBean and
		// passed in the "user" extra, so the screen starts with the stored province, city and
		// intro.
		User held = BeanUtils.nowBean(User.class, call("user/fill_userinfo.do", u, "province", "北京", "city", "海淀",
				"info", "old intro").getJSONObject("returndata"));
		RegisterInfoAct r = open(RegisterInfoAct.class, new Intent().putExtra("register_info", true).putExtra("user", held));
		// Province and city are joined by one space in the position field.
		assertEquals("北京 海淀", text(r, R.id.i_edit_info_tv_position));
		assertEquals("old intro", text(r, R.id.i_edit_info_tv_introduce));
		((EditText) r.findViewById(R.id.i_edit_info_et_nickname)).setText("oldinfo1new");
		r.findViewById(R.id.i_edit_info_btn_save).performClick();
		// Saving finishes the activity; the server is then asked directly, to show that the new
		// nickname was stored and not only displayed.
		waitFor(() -> r.isFinishing());
		assertEquals("oldinfo1new", call("user/userinfo.do", null, "uid", u.getId() + "").getJSONObject("returndata").getString("nickname"));
	}
}

/*
 * Walks the sign-up screens and the profile editor. The first test registers and binds a phone
 * with the code the backend issued. It then picks a position, saves, and logs in by phone. The
 * second test sets a pregnancy or a born-baby status and checks how the Mine list and a reopened
 * editor show it. The third test checks the due date ActPregnentInfo computes for a 30-day cycle.
 * Results between screens opened one after another are passed back by hand with receiveResult,
 * child to parent.
 */
package com.sellatro.baby.act.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.compenent.wheelview.WheelView;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.backend.BackendServer;
import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActMine;
import com.sellatro.baby.act.mine.ActPregnentInfo;
import com.sellatro.baby.act.mine.ActRegisterCode;
import com.sellatro.baby.act.mine.ActRegisterCodeSuccess;
import com.sellatro.baby.act.mine.ActRegisterInfo;
import com.sellatro.baby.act.mine.ActRegisterPhone;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActRegisterTest extends AppTestSupport {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerBindPhoneFillInfoThenLogInByPhone() throws Exception {
		loggedOut();
		// Gives an 11-digit number starting with 139. For a non-negative nanoTime, the remainder
		// lies from 0 to 89999999, so the suffix has eight digits; for example, remainder 1234567
		// gives 13911234567.
		String phone = "139" + (10000000 + System.nanoTime() % 90000000);

		ActRegister reg = open(ActRegister.class, new Intent());
		type(reg, R.id.i_register_et_username, "mama1@mail.example");
		type(reg, R.id.i_register_et_psw, "pw123");
		type(reg, R.id.i_register_et_nickname, "新妈妈1");
		reg.findViewById(R.id.i_register_btn_register).performClick();
		final ActRegisterInfo info = openNext(ActRegisterInfo.class);

		info.findViewById(R.id.i_edit_info_ll_phone).performClick();
		ActRegisterPhone ph = openNext(ActRegisterPhone.class);
		type(ph, R.id.i_register_phone_et_username, phone);
		ph.findViewById(R.id.a_register_phone_tv_next).performClick();
		ActRegisterCode code = openNext(ActRegisterCode.class);
		// The verification code is taken straight from the test backend for this number.
		type(code, R.id.i_register_code_et_code, BackendServer.codeFor(phone));
		code.findViewById(R.id.a_register_code_tv_next).performClick();
		ActRegisterCodeSuccess ok = openNext(ActRegisterCodeSuccess.class);
		ok.findViewById(R.id.i_title_bar_ib_left).performClick();
		// each screen hands the OK down to the one that opened it
		shadowOf(code).receiveResult(ok.getIntent(), shadowOf(ok).getResultCode(), null);
		shadowOf(ph).receiveResult(code.getIntent(), shadowOf(code).getResultCode(), null);
		shadowOf(info).receiveResult(ph.getIntent(), shadowOf(ph).getResultCode(), null);
		// Once a phone is bound, the editor hides the phone row.
		assertEquals(View.GONE, info.findViewById(R.id.i_edit_info_ll_phone).getVisibility());

		info.findViewById(R.id.i_edit_info_tv_position).performClick();
		// Accepts the position dialog as offered. Idling the main looper lets the choice reach the
		// position field before saving.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.i_title_bar_ib_right).performClick();
		waitFor(() -> info.isFinishing());
		// Handing the info screen's result to the register screen makes that screen finish too.
		shadowOf(reg).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
		assertTrue(reg.isFinishing());

		final ActLogin login = logIn(phone, "pw123");
		waitFor(() -> login.isFinishing());
		User u = AccountManager.getInstance().getNowUser(login);
		assertEquals("新妈妈1", u.getNickname());
		// The editor's position text must equal the saved province and city, joined by one space.
		assertEquals(((TextView) info.findViewById(R.id.i_edit_info_tv_position)).getText().toString(),
				u.getProvince() + " " + u.getCity());
	}

	@Test
	public void babyBirthdayAndDueDateShowOnMineAndInTheEditor() throws Exception {
		// February of next year keeps the due date in the future whenever the test runs.
		String due = (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-2-20";
		// results[0] is the answer for dialog item 1 (pregnant, a due date); results[1] is the
		// answer for item 2 (baby born, a nickname and a birthday).
		Intent[] results = { new Intent().putExtra("edc_ymd", due),
				new Intent().putExtra("nickname", "小米").putExtra("birthday", "2024-3-9") };
		for (int which = 1; which <= 2; which++) {
			User u = register(unique("bb"));
			// Saves province and city first, then signs in with the user from that answer, so the
			// editor opens with a location already set.
			User placed = signInAs(BeanUtils.nowBean(User.class, call("user/fill_userinfo.do", u, "province", "北京", "city", "海淀")
					.getJSONObject("returndata")));
			final ActRegisterInfo info = open(ActRegisterInfo.class, new Intent().putExtra("user", placed));
			info.findViewById(R.id.i_edit_info_tv_status).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			// Fakes the answer of whichever screen the chosen item started, with the extras for
			// that case.
			shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, results[which - 1]);
			info.findViewById(R.id.i_title_bar_ib_right).performClick();
			waitFor(() -> info.isFinishing());

			ListView hlv = (ListView) open(ActMine.class, null).findViewById(R.id.hlv);
			waitFor(() -> hlv.getAdapter().getCount() > 1);
			View row = hlv.getAdapter().getView(1, null, hlv);
			// Row 1 of Mine shows the baby panel for the born-baby case and hides it for the
			// pregnancy case.
			assertEquals(which == 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.babyLl).getVisibility());
			if (which == 2) assertEquals("2024年03月09日", text(row, R.id.babyBirthdayTv));
			// Reopens the editor with the user as AccountManager now holds it, so the status it
			// shows is the one that was saved.
			ActRegisterInfo again = open(ActRegisterInfo.class, new Intent().putExtra("user", AccountManager.getInstance().getNowUser(RuntimeEnvironment.getApplication())));
			assertEquals(which == 1 ? "怀孕" : "宝宝已出生", text(again.findViewById(android.R.id.content), R.id.i_edit_info_tv_status));
		}
	}

	@Test
	public void dueDateFromLastPeriodWithA30DayCycle() throws Exception {
		User u = signInAs(register(unique("edc")));
		ActRegisterInfo info = open(ActRegisterInfo.class, new Intent().putExtra("user", u));
		info.findViewById(R.id.i_edit_info_tv_status).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ActPregnentInfo p = openNext(ActPregnentInfo.class);
		p.findViewById(R.id.lastTv).performClick();
		p.findViewById(R.id.typeTv).performClick();
		((WheelView) p.findViewById(R.id.typeWv)).setCurrentItem(10);
		assertEquals("30天", text(p.findViewById(android.R.id.content), R.id.typeTv));
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-M-d");
		Calendar due = Calendar.getInstance();
		due.setTime(ymd.parse(text(p.findViewById(android.R.id.content), R.id.lastTv)));
		// The expected due date is the displayed last-period date plus 282 days; a last period on
		// day 10 of a year, for instance, gives day 292.
		due.add(Calendar.DAY_OF_YEAR, 282);
		p.findViewById(R.id.i_title_bar_ib_right).performClick();
		// The result extra is zero-padded yyyy-MM-dd, unlike the yyyy-M-d text on screen.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()), shadowOf(p).getResultIntent().getStringExtra("edc_ymd"));
	}
}

/*
 * Drives the private-message flow under Robolectric against the backend: user a writes to user b,
 * MainService's polling raises b's unread count, and b opens the conversation from the message
 * tab. From there b replies with a face and an @-mention, deletes a's message, and finally deletes
 * the whole conversation. Other tests cover refusing a blank message and opening the action dialog
 * on a message that contains a percent sign. signInAs switches the current account between steps,
 * and the server lists are read through call to confirm what was stored.
 */
package com.sellatro.baby.act.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.compenent.HeadListView;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.MessageContent;
import cn.com.melnovia.model.User;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.ActMainTab;
import com.sellatro.baby.act.shequ.AtListAct;


import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActMessageTest extends AppTestSupport {

	/**
	 * Opens the compose screen with the recipient in the "user" extra and clicks send without
	 * waiting, so callers either wait for isFinishing or read the toast.
	 */
	static ActWriteMessage write(User to, String text) {
		ActWriteMessage w = open(ActWriteMessage.class, new Intent().putExtra("user", to));
		((TextView) w.findViewById(R.id.msgEt)).setText(text);
		w.findViewById(R.id.sendBt).performClick();
		return w;
	}

	@Test
	public void messageReachesOtherUserWhoAnswersAndDeletesIt() throws Exception {
		User a = register(unique("ma")), b = register(unique("mb"));
		signInAs(a);
		final ActWriteMessage w = write(b, "你好 B");
		waitFor(() -> w.isFinishing());

		signInAs(b);
		// Snapshots the live threads so that only threads started by the service below are checked
		// afterwards.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// isClose is a static flag, so it is set to false before create and a value left by an
		// earlier test in the same JVM cannot carry over.
		MainService.isClose = false;
		ServiceController<MainService> sc = Robolectric.buildService(MainService.class).create();
		// Waits until the service's polling has delivered exactly one unread message for b.
		waitFor(() -> AccountManager.getInstance().getMessageCount() == 1);
		sc.destroy();
		// its polling thread ends with it
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads that are new since the snapshot and whose class is nested in
			// MainService are checked; each gets up to 5000 ms to end after destroy.
			if (!before.contains(t) && t.getClass().getEnclosingClass() == MainService.class) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		}
		ActMainTab main = open(ActMainTab.class, new Intent());
		main.toPage(ActMainTab.TAB_XIAOXI);
		// The message tab is an embedded activity, so it is reached through the tab host's
		// LocalActivityManager and not through nextStarted.
		ActXiaoxi x = (ActXiaoxi) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("1", ((TextView) x.findViewById(R.id.i_xiaoxi_tv_message_count)).getText().toString());
		x.findViewById(R.id.i_xiaoxi_bt_message).performClick();
		HeadListView lv = (HeadListView) x.findViewById(R.id.i_xiaoxi_lv_message);
		waitForRows(lv, 2); // the conversation and the more row
		assertEquals(a.getNickname(), ((User) lv.getItemAtPosition(1)).getNickname());
		// Opening the message list has reset the unread count to 0.
		assertEquals(0, AccountManager.getInstance().getMessageCount());
		lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
		Intent conv = nextStarted();
		assertEquals(ActMessage.class.getName(), conv.getComponent().getClassName());
		// without the app's own permission, the same request opens nothing
		Application app = RuntimeEnvironment.getApplication();
		// With the app's own permission removed from both the requested list and the granted set,
		// the broadcast must start nothing; the saved list is put back once the looper has run.
		PackageInfo pi = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		String[] held = pi.requestedPermissions;
		pi.requestedPermissions = new String[0];
		shadowOf(app).denyPermissions("com.sellatro.baby.permission.OPEN_NEW_ACT");
		x.sendBroadcast(new Intent(ActMainTab.ACTION_OPEN_NEW_ACT).putExtra("intent", conv));
		// Runs the main looper so the broadcast is delivered before the check.
		shadowOf(Looper.getMainLooper()).idle();
		pi.requestedPermissions = held;
		assertNull(shadowOf(app).getNextStartedActivity());

		// The controller is kept so the same activity can be taken through its lifecycle later to
		// reload the conversation.
		ActivityController<ActMessage> mc = Robolectric.buildActivity(ActMessage.class, conv).setup();
		ActMessage m = mc.get();
		final ListView ml = (ListView) m.findViewById(R.id.i_message_lv);
		waitForRows(ml, 3); // top, the message, more
		assertEquals("你好 B", ((MessageContent) ml.getItemAtPosition(2)).getContent());

		// B answers from the conversation
		m.findViewById(R.id.i_message_content_btn_write_message).performClick();
		final ActWriteMessage w2 = open(ActWriteMessage.class, nextStarted());
		EditText et = (EditText) w2.findViewById(R.id.msgEt);
		et.setText("收到");
		// Puts the cursor after the two typed characters, so the chosen face is added after them.
		et.setSelection(2);
		w2.findViewById(R.id.faceRl).performClick();
		GridView faces = (GridView) w2.findViewById(R.id.i_message_gv_face);
		faces.performItemClick(null, 0, 0);
		w2.findViewById(R.id.i_message_ib_at).performClick();
		Intent at = nextStarted();
		assertEquals(AtListAct.class.getName(), at.getComponent().getClassName());
		// The nickname returned from the at-list is appended as "@" plus that nickname.
		shadowOf(w2).receiveResult(at, Activity.RESULT_OK, new Intent().putExtra("nickname", a.getNickname()));
		w2.findViewById(R.id.sendBt).performClick();
		waitFor(() -> w2.isFinishing());
		// Cycling through pause, stop, restart, start and resume makes the conversation load
		// again, now with four rows.
		mc.pause().stop().restart().start().resume();
		waitForRows(ml, 4);
		// The stored reply is the typed text, then the name of face 0, then "@" and a's nickname,
		// and it is now at position 2 ahead of a's message.
		assertEquals("收到" + FaceUtils.getFaceNameResource().get(0) + "@" + a.getNickname(), ((MessageContent) ml.getItemAtPosition(2)).getContent());
		// The rendered row only has to start with the typed text.
		assertTrue(text(ml.getAdapter().getView(2, null, ml), R.id.i_message_content_list_my_item_tv_content).startsWith("收到"));

		// delete A's message, then the whole conversation
		ml.performItemClick(null, 3, ml.getItemIdAtPosition(3));
		// Item 0 of the action dialog deletes the single message, which leaves three rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForRows(ml, 3);
		assertEquals("删除评论成功", ShadowToast.getTextOfLatestToast());
		// After the deletion, position 2 holds b's own reply.
		assertEquals(b.getId(), ((MessageContent) ml.getItemAtPosition(2)).getSendUid());
		ml.performItemClick(null, 2, ml.getItemIdAtPosition(2));
		// Item 2 of the dialog deletes the whole conversation; the activity finishes and the
		// server then lists no messages for b.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitFor(() -> m.isFinishing());
		assertEquals(0, call("user/message_list.do", b).getJSONArray("returndata").length());
	}

	@Test
	public void emptyMessageIsRefused() throws Exception {
		User a = register(unique("ea")), b = register(unique("eb"));
		signInAs(a);
		// A message of only spaces is refused: a toast appears, the screen stays open and the
		// server stores nothing.
		ActWriteMessage w = write(b, "  ");
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
		assertEquals(0, call("user/message_list.do", b).getJSONArray("returndata").length());
	}

	@Test
	public void messageWithAPercentSignOffersItsActions() throws Exception {
		User a = register(unique("pa")), b = register(unique("pb"));
		signInAs(a);
		// The content contains a percent sign, and its action dialog must still open with the
		// right title and a working copy item.
		final ActWriteMessage w = write(b, "宝宝体重涨了100%");
		waitFor(() -> w.isFinishing());
		signInAs(b);
		ActMessage m = open(ActMessage.class, new Intent().putExtra("user", a));
		final ListView ml = (ListView) m.findViewById(R.id.i_message_lv);
		waitForRows(ml, 3);
		ml.performItemClick(null, 2, ml.getItemIdAtPosition(2));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("选择您要的操作", String.valueOf(shadowOf(d).getTitle()));
		// Item 1 of the dialog copies the content and confirms it with a toast.
		shadowOf(d).clickOnItem(1);
		assertEquals("复制到粘贴板", ShadowToast.getTextOfLatestToast());
	}
}

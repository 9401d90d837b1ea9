/*
 * Writes a post from an area screen. The post carries a picture turned and saved by ActImageDeal,
 * an @ to a user picked in AtListAct, and a label picked in ActLabels. The area list, the label
 * list and the served image are then checked through the APIs. Two smaller tests check that empty
 * text is refused and that a signed-out user tapping write is sent to ActLogin. pickFirst hands
 * each list screen's answer back to the writer.
 */
package com.sellatro.baby.act.shequ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Shequ;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActWriteAtTest extends AppTestSupport {

	/**
	 * Area 2 with its name, built locally as the area screen expects it in its shequ extra.
	 */
	static Shequ area() {
		Shequ area = new Shequ();
		area.setId(2);
		area.setName("新手妈妈");
		return area;
	}

	/** Picks the first row of the list screen w started and hands its answer back to w. */
	static void pickFirst(Activity w, Class<? extends Activity> cls, int list) throws Exception {
		Activity p = openNext(cls);
		ListView lv = p.findViewById(list);
		// The list fills asynchronously, so the click waits for at least one row.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(null, 0, 0);
		shadowOf(w).receiveResult(p.getIntent(), Activity.RESULT_OK, shadowOf(p).getResultIntent());
	}

	/** Text with a picture, a label and an @friend, written in area 2 from the area's screen. */
	@Test
	public void postWithPictureAndLabelShowsInItsAreaAndUnderItsLabel() throws Exception {
		signInAs(register(unique("writer")));
		String text = "第一次发帖";
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// the picked picture goes through ActImageDeal: turned left, then saved
		ActImageDeal deal = open(ActImageDeal.class, new Intent().putExtra("file", png));
		deal.findViewById(R.id.clickZuoXuan).performClick();
		deal.findViewById(R.id.clickSave).performClick();
		Intent picked = shadowOf(deal).getResultIntent();
		File dealt = (File) picked.getSerializableExtra("file");
		// Turning a 6 by 4 picture left makes it 4 wide, which shows the turn was applied to the
		// saved file.
		assertEquals(4, ImageIO.read(dealt).getWidth());

		ActStatus list = open(ActStatus.class, new Intent().putExtra("shequ", area()));
		list.findViewById(R.id.i_title_bar_ib_right).performClick();
		ActWriteAt w = open(ActWriteAt.class, nextStarted());
		w.<android.widget.EditText>findViewById(R.id.i_write_comment_et_message).setText(text);
		// Request code 3 hands the writer the processed picture, as on the comment screen.
		w.onActivityResult(3, Activity.RESULT_OK, picked);
		// @ a followed user picked from AtListAct
		api(cb -> new UserAPI(w).concernUserTask(142393, cb));
		w.findViewById(R.id.atBt).performClick();
		pickFirst(w, AtListAct.class, R.id.i_at_list_lv);
		w.findViewById(R.id.jinghaoBt).performClick();
		// The first label ActLabels offers is the one the content check below expects.
		pickFirst(w, ActLabels.class, R.id.lv);
		w.findViewById(R.id.sendBt).performClick();
		waitFor(() -> w.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// The new post is expected first in area 2's list.
		JSONArray area = api(cb -> new MicroblogAPI(w).getShequDetailContentlist(0, 2, 20, cb)).getJSONArray("returndata");
		JSONObject post = area.getJSONObject(0);
		// The @ name and the label come before the typed text in the posted content.
		assertEquals("@萌宝小编 #孕期饮食#" + text, post.getString("content"));
		JSONArray byLabel = api(cb -> new MicroblogAPI(w).getLabelBlogTask(0, "孕期饮食", 20, cb)).getJSONArray("returndata");
		assertEquals(post.getLong("id"), byLabel.getJSONObject(0).getLong("id"));
		// the picture is served at the URL the answer gives, as uploaded
		try (InputStream in = new URL(post.getString("imgurl")).openStream()) {
			assertArrayEquals(Files.readAllBytes(dealt.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		signInAs(register(unique("empty")));
		// Here the writer is opened directly with area_id 2 rather than from the area screen.
		ActWriteAt w = open(ActWriteAt.class, new Intent().putExtra("area_id", 2L));
		w.findViewById(R.id.sendBt).performClick();
		assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
	}

	@Test
	public void notLoggedInIsSentToLogin() throws Exception {
		AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
		ActStatus a = open(ActStatus.class, new Intent().putExtra("shequ", area()));
		a.findViewById(R.id.i_title_bar_ib_right).performClick();
		assertEquals(ActLogin.class.getName(), nextStarted().getComponent().getClassName());
	}
}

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
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;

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

	/** Runs one of the app's API calls and waits for its answer. */
	static JSONObject call(Consumer<HttpCallBack> request) throws Exception {
		final HttpTask[] done = new HttpTask[1];
		request.accept(t -> done[0] = t);
		return new JSONObject(waitFor(() -> done[0]).getData());
	}

	/** Registers a new user and logs in through the login endpoint, keeping the user as ActLogin does. */
	static User login(String name) throws Exception {
		UserAPI api = new UserAPI(RuntimeEnvironment.getApplication());
		call(cb -> api.register(name, "pw123456", name, 0, 0, cb));
		JSONObject jo = call(cb -> api.login(0, 0, name, "pw123456", cb));
		User user = BeanUtils.nowBean(User.class, jo.getJSONObject("returndata"));
		AccountManager.getInstance().setNowUser(RuntimeEnvironment.getApplication(), user);
		UserParameters.UID = user.getId() + "";
		UserParameters.COOKIE = user.getCookie();
		return user;
	}

	static Shequ area() {
		Shequ area = new Shequ();
		area.setId(2);
		area.setName("新手妈妈");
		return area;
	}

	/** Text with a picture, a label and an @friend, written in area 2 from the area's screen. */
	@Test
	public void postWithPictureAndLabelShowsInItsAreaAndUnderItsLabel() throws Exception {
		login("writer" + System.nanoTime() % 100000);
		String text = "第一次发帖";
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// the picked picture goes through ActImageDeal: turned left, then saved
		ActImageDeal deal = open(ActImageDeal.class, new Intent().putExtra("file", png));
		deal.findViewById(R.id.clickZuoXuan).performClick();
		deal.findViewById(R.id.clickSave).performClick();
		Intent picked = shadowOf(deal).getResultIntent();
		File dealt = (File) picked.getSerializableExtra("file");
		assertEquals(4, ImageIO.read(dealt).getWidth());

		ActStatus list = open(ActStatus.class, new Intent().putExtra("shequ", area()));
		list.findViewById(R.id.i_title_bar_ib_right).performClick();
		ActWriteAt w = open(ActWriteAt.class, nextStarted());
		w.<android.widget.EditText>findViewById(R.id.i_write_comment_et_message).setText(text);
		w.onActivityResult(3, Activity.RESULT_OK, picked);
		// @ a followed user picked from AtListAct
		call(cb -> new UserAPI(w).concernUserTask(142393, cb));
		w.findViewById(R.id.atBt).performClick();
		Intent toAt = nextStarted();
		AtListAct at = open(AtListAct.class, toAt);
		ListView friends = at.findViewById(R.id.i_at_list_lv);
		waitFor(() -> friends.getAdapter().getCount() > 0);
		friends.performItemClick(null, 0, 0);
		shadowOf(w).receiveResult(toAt, Activity.RESULT_OK, shadowOf(at).getResultIntent());
		w.findViewById(R.id.jinghaoBt).performClick();
		Intent toLabels = nextStarted();
		ActLabels labels = open(ActLabels.class, toLabels);
		ListView lv = labels.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(null, 0, 0);
		shadowOf(w).receiveResult(toLabels, Activity.RESULT_OK, shadowOf(labels).getResultIntent());
		w.findViewById(R.id.sendBt).performClick();
		waitFor(() -> w.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		JSONArray area = call(cb -> new MicroblogAPI(w).getShequDetailContentlist(0, 2, 20, cb)).getJSONArray("returndata");
		JSONObject post = area.getJSONObject(0);
		assertEquals("@萌宝小编 #孕期饮食#" + text, post.getString("content"));
		JSONArray byLabel = call(cb -> new MicroblogAPI(w).getLabelBlogTask(0, "孕期饮食", 20, cb)).getJSONArray("returndata");
		assertEquals(post.getLong("id"), byLabel.getJSONObject(0).getLong("id"));
		// the picture is served at the URL the answer gives, as uploaded
		try (InputStream in = new URL(post.getString("imgurl")).openStream()) {
			assertArrayEquals(Files.readAllBytes(dealt.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		login("empty" + System.nanoTime() % 100000);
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

package com.sellatro.baby.act.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sellatro.baby.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActUserInfoTest extends MineTestSupport {

	@Test
	public void followShowsInFansAndFollowsAndUnfollowRemovesIt() throws Exception {
		final JSONObject a = register("fa" + T), b = register("fb" + T);
		login(a);
		final ActUserInfo info = open(ActUserInfo.class, new Intent().putExtra("uid", b.getLong("uid")));
		waitFor(() -> ("fb" + T).equals(((TextView) info.findViewById(R.id.nameTv)).getText().toString()));
		info.findViewById(R.id.addIv).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

		ActFans fans = open(ActFans.class, new Intent().putExtra("uid", b.getLong("uid")));
		ListView fl = (ListView) fans.findViewById(R.id.hlv);
		rows(fl, 1);
		assertEquals("fa" + T, rowText(fl, 0, R.id.i_shequ_detail_user_follow_tv_nickname));
		ActFollows follows = open(ActFollows.class, new Intent().putExtra("uid", a.getLong("uid")));
		ListView ol = (ListView) follows.findViewById(R.id.hlv);
		rows(ol, 1);
		assertEquals("fb" + T, rowText(ol, 0, R.id.i_shequ_detail_user_follow_tv_nickname));

		info.findViewById(R.id.addIv).performClick();
		waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, call("user/followerslist.do", a, "uid", a.getString("uid")).getJSONArray("returndata").length());
		assertEquals(0, call("user/fanslist.do", b, "uid", b.getString("uid")).getJSONArray("returndata").length());
	}
}

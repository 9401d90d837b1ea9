/*
 * A follow made from another user's profile shows up in both users' lists, and a second tap undoes
 * it. User a follows b. The first row of b's fans list then names a, and the first row of a's
 * follows list names b. After the unfollow, the backend's follower and fan lists for both users
 * come back empty.
 */
package com.sellatro.baby.act.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.model.User;

import com.sellatro.baby.AppTestSupport;
import com.sellatro.baby.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActUserInfoTest extends AppTestSupport {

	@Test
	public void followShowsInFansAndFollowsAndUnfollowRemovesIt() throws Exception {
		final User a = register(unique("fa")), b = register(unique("fb"));
		signInAs(a);
		final ActUserInfo info = open(ActUserInfo.class, new Intent().putExtra("uid", b.getId()));
		// Waiting until b's nickname is on screen makes sure the profile has loaded before the
		// follow button is tapped.
		waitFor(() -> b.getNickname().equals(((TextView) info.findViewById(R.id.nameTv)).getText().toString()));
		info.findViewById(R.id.addIv).performClick();
		waitToast("关注成功");

		ActFans fans = open(ActFans.class, new Intent().putExtra("uid", b.getId()));
		ListView fl = (ListView) fans.findViewById(R.id.hlv);
		waitForRows(fl, 1 + 1); // and the more row
		assertEquals(a.getNickname(), rowText(fl, 0, R.id.i_shequ_detail_user_follow_tv_nickname));
		ActFollows follows = open(ActFollows.class, new Intent().putExtra("uid", a.getId()));
		ListView ol = (ListView) follows.findViewById(R.id.hlv);
		waitForRows(ol, 1 + 1);
		assertEquals(b.getNickname(), rowText(ol, 0, R.id.i_shequ_detail_user_follow_tv_nickname));

		// The same button toggles: tapped again on the profile that is still open, it unfollows.
		info.findViewById(R.id.addIv).performClick();
		waitToast("取消关注成功");
		assertEquals(0, call("user/followerslist.do", a, "uid", a.getId() + "").getJSONArray("returndata").length());
		assertEquals(0, call("user/fanslist.do", b, "uid", b.getId() + "").getJSONArray("returndata").length());
	}
}

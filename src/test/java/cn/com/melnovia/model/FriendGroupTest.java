/*
 * Checks how FriendGroup sorts users into sections by first letter. Letters are upper-cased, a
 * missing or empty letter is taken from the nickname, and users whose nickname does not start with
 * a Latin letter go into a trailing "#" section.
 */
package cn.com.melnovia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.melnovia.utils.BeanUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class FriendGroupTest {

	private static User user(String letter, String nickname) throws Exception {
		return BeanUtils.nowBean(User.class, new JSONObject().put("firstLetter", letter).put("nickname", nickname));
	}

	@Test
	public void friendsAreGroupedByFirstLetterWithOthersLast() throws Exception {
		ArrayList<User> users = new ArrayList<User>(Arrays.asList(user(null, "张三"), user("b", "小白"),
				user(null, "alice"), user("", "Bob"), user(null, "9ma"), user("A", "安安")));
		FriendGroup g = new FriendGroup(users);
		assertEquals(Arrays.asList("A", "B", "#"), g.getFirstChars());
		// Section starts in the flat list: A holds two users, B two, and "#" the last two.
		assertEquals(Arrays.asList(0, 2, 4), g.getFirstCharPosition());
		ArrayList<User> f = g.getFriends();
		// Within each of these sections the users keep their input order.
		assertEquals("alice", f.get(0).getNickname());
		assertEquals("小白", f.get(2).getNickname());
		assertEquals("B", f.get(3).getFirstLetter());
		// Only the first user of a section is flagged isFirst, and a user without a usable letter
		// gets "#" set as its letter.
		assertTrue(f.get(4).isFirst());
		assertFalse(f.get(5).isFirst());
		assertEquals("#", f.get(5).getFirstLetter());
	}
}

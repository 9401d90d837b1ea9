package cn.com.melnovia.model;

import cn.com.melnovia.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Friends sorted into groups by the first letter of their names (A-Z, then "#" for the rest), for
 * a list with a letter index bar. The first user of each group is marked with setFirst(true).
 */
public class FriendGroup extends BaseObject {

	private static final String OTHER = "#";
	private ArrayList<User> friends;
	private ArrayList<String> firstChars = new ArrayList<String>();
	/** list position of the first user of each letter in firstChars */
	private ArrayList<Integer> firstCharPosition = new ArrayList<Integer>();

	public FriendGroup(ArrayList<User> users) {
		// The list is copied so the caller's order is untouched, but the User objects are shared
		// and changed by setFirstLetter and setFirst.
		friends = new ArrayList<User>(users);
		for (User u : friends) {
			u.setFirstLetter(letterOf(u));
		}
		// Collections.sort is stable, so users with the same letter keep their input order.
		Collections.sort(friends, new Comparator<User>() {
			public int compare(User a, User b) {
				String la = a.getFirstLetter(), lb = b.getFirstLetter();
				if (la.equals(lb)) return 0;
				// "#" sorts after Z.
				if (OTHER.equals(la)) return 1;
				if (OTHER.equals(lb)) return -1;
				return la.compareTo(lb);
			}
		});
		for (int i = 0; i < friends.size(); i++) {
			User u = friends.get(i);
			// Letters A, A, B, # give firstChars [A, B, #] and firstCharPosition [0, 2, 3].
			boolean first = i == 0 || !u.getFirstLetter().equals(friends.get(i - 1).getFirstLetter());
			u.setFirst(first);
			if (first) {
				firstChars.add(u.getFirstLetter());
				firstCharPosition.add(i);
			}
		}
	}

	/**
	 * The letter the server gives, else the first character of the nickname; "#" unless A-Z.
	 */
	private static String letterOf(User u) {
		String s = u.getFirstLetter();
		if (StringUtils.isEmpty(s)) s = u.getNickname();
		if (StringUtils.isEmpty(s)) return OTHER;
		// Any first character outside A-Z, a Chinese one included, falls into "#".
		char c = Character.toUpperCase(s.trim().charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : OTHER;
	}

	public ArrayList<User> getFriends() {
		return friends;
	}

	public ArrayList<String> getFirstChars() {
		return firstChars;
	}

	public ArrayList<Integer> getFirstCharPosition() {
		return firstCharPosition;
	}
}

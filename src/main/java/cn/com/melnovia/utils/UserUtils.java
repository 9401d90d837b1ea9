/*
 * Static helpers around the signed-in user. They read the current User from a lazily obtained
 * AccountManager, change counters or score on it and hand it back. They also store a relation
 * value per pair of users in an MD5-named cache keyed by both ids, and turn a yyyy-MM-dd birthday
 * into an elapsed-age string. Several helpers catch exceptions and fall back to a default result
 * instead of throwing.
 */
package cn.com.melnovia.utils;

import android.content.Context;

import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.User;

import com.sellatro.baby.core.utils.LogUtils;
import com.sellatro.core.cache.utils.CacheUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserUtils {

	/**
	 * Filled on first use by getAccountManager and reused afterwards; addFollowCount calls
	 * AccountManager.getInstance() directly instead.
	 */
	private static AccountManager accountManager;
	private static final String CACHE_NAME_RELATION = "relation_";

	
	public static boolean isEmpty(User user) {
		// A user counts as empty when it is null or its id is zero or negative.
		return user == null || user.getId() <= 0;
	}

	public static boolean isMe(Context context, long id) {
		boolean flag = false;
		try {
			// If reading the current user throws, the exception is only logged and false is
			// returned.
			if (getNowUser(context).getId() == id) {
				flag = true;
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		return flag;
	}

	public static int getRelation(Context context, long userid) {
		int result = -1;
		try {
			long nowid = getNowUser(context).getId();
			// The key joins viewer and target ids, e.g. current user 5 looking at user 9 gives
			// relation_5_9, so each pair has its own entry.
			String file = CACHE_NAME_RELATION + nowid + "_" + userid;
			// When nothing is cached and null comes back, unboxing into int throws, the catch logs
			// it, and -1 is returned.
			result = getCacheObjByMd5Name(Integer.class, file);
		} catch (Exception e) {
			logThrowable(e);
		}
		return result;
	}

	private static void logThrowable(Exception e) {
		LogUtils.logThrowable(e);
	}

	public static <T> T getCacheObjByMd5Name(Class<T> cls, String md5Name) {
		return CacheUtils.getCacheObjByMd5Name(cls, md5Name);
	}

	public static void setRelation(Context context, long userid, int relation) {
		try {
			long nowid = getNowUser(context).getId();
			// Same key layout that getRelation reads, so a value written here is found there for
			// the same pair.
			String file = CACHE_NAME_RELATION + nowid + "_" + userid;
			CacheUtils.cacheObjByMd5Name(relation, file);
		} catch (Exception e) {
		}
	}

	/**
	 * 修改关注数
	 * 
	 * @param relation
	 *            关系: 1 为关注，其他为取消
	 */
	public static void addFollowCount(Context context, int relation) {
		try {
			AccountManager am = AccountManager.getInstance();
			User user = am.getNowUser(context);
			int f = user.getFollowersCount();
			// Relation 1 adds one follower and any other value removes one; the result is floored
			// at 0, so an unfollow at 0 stays 0.
			f = relation == 1 ? f + 1 : f - 1;
			if (f < 0) f = 0;
			user.setFollowersCount(f);
			am.setNowUser(context, user);

			// Also writes the updated user as JSON into AccountCache, so the cached copy matches
			// the one given to the manager.
			AccountCache ac = new AccountCache(context);
			ac.setNowUser(BeanUtils.nowJson(user).toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Month is 0-based as in Calendar; February gets 29 days when the year divides by 4, otherwise
	 * 28.
	 */
	private static int getDays(int year, int month) {
		int days;
		switch (month) {
		case 0:
		case 2:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
			days = 31;
			break;
		case 1:
			days = year % 4 == 0 ? 29 : 28;
			break;
		default:
			days = 30;
		}
		return days;

	}

	/**
	 * Turns a yyyy-MM-dd birthday into an age text measured up to today; future dates and
	 * unparsable input give an empty string.
	 */
	public static String birthdayDeal(String birthday) {
		String info = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date d = sdf.parse(birthday);
			long birthdayms = d.getTime();
			if(birthdayms>System.currentTimeMillis()) return info;
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			// Date's year counts from 1900 and its month is 0-based, so both line up with the
			// Calendar fields read above.
			int birthyear = d.getYear()+1900;
			int birthmonth = d.getMonth();
			int birthday2 = d.getDate();
			
			if(year==birthyear){
				if(month==birthmonth){
					if(day==birthday2) info = "今天出生";
					else info = "出生"+(day-birthday2)+"天";
				}else{
					// Birth day of month not yet reached, so one month is borrowed; e.g. born
					// month 1 day 20, today month 3 day 10, in a year not divisible by 4: month3 =
					// 2, day3 = 28 - 20 + 10 = 18, giving 1个月18天.
					if(birthday2 > day){
						int month3 = (month - birthmonth);
						int day3 = (getDays(year,birthmonth)-birthday2+day);
						if(month3 > 1) info = (month3-1)+"个月"+day3+"天";
						else info = "出生"+day3+"天";
					}else if(birthday2 < day){
						info = (month-birthmonth)+"个月"+(day-birthday2)+"天";
					}else{
						info = (month-birthmonth)+"个月";
					}
				}
			}else{
				if(month == birthmonth){
					int y = year-birthyear;
					if(day == birthday2){
						info = y+"岁";
					}else if(day > birthday2){
						info = y+"岁零"+(day-birthday2)+"天";
					}else{
						// Birthday not yet reached this month, so the year count drops by one;
						// with zero full years the day remainder uses a fixed 30-day month.
						y--;
						if(y==0)
							info = "11个月"+(30-birthday2+day)+"天";
						else
							info = y+"岁零11个月";
					}
				}else if(month>birthmonth){
					int y = year-birthyear;
					int m = month - birthmonth;
					if(day>=birthday2) info = y+"岁零"+m+"个月";
					else  info = y+"岁零"+(((--m)==0)?((30-birthday2+day)+"天"):(m+"个月"));
				}else{
					// Current month is before the birth month, so one year is dropped and months
					// wrap past December, e.g. born month 10, now month 2 gives 12 - 10 + 2 = 4
					// months.
					int y = year - birthyear - 1;
					if(day==birthday2){
						info = (y==0?"":y+"岁零")+(12-birthmonth+month)+"个月";
					}else{
						if(day>birthday2){
							if(y==0) info = (12-birthmonth+month)+"个月"+(day-birthday2)+"天";
							else info = y+"岁零"+(12-birthmonth+month)+"个月";
						}else{
							if(y==0) info = (11-birthmonth+month)+"个月"+(30-birthday2+day)+"天";
							else info = y+"岁零"+(11-birthmonth+month)+"个月";
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return info;
	}

	private static void log(String msg) {
		LogUtils.logInfo(msg);
	}

	public static void cacheNowUser(Context context, User user) {
		AccountCache ac = new AccountCache(context);
		// Only the JSON cache is written here; AccountManager.setNowUser is not called.
		ac.setNowUser(BeanUtils.nowJson(user).toString());
	}

	/**
	 * 发表博文数加1， 积分减2
	 * 
	 * @param context
	 */
	public static void addBlogCount(Context context) {
		// Each counter helper reads the current user, changes it in place and passes it back to
		// setNowUser; posting a blog also takes 2 points off the score.
		AccountManager am = getAccountManager();
		User user = am.getNowUser(context);
		int count = user.getBlogCount();
		user.setBlogCount(count + 1);
		int score = user.getScore();
		user.setScore(score - 2);

		am.setNowUser(context, user);
	}

	/**
	 * 发表博文数减1
	 * 
	 * @param context
	 */
	public static void minusBlogCount(Context context) {
		AccountManager am = getAccountManager();
		User user = am.getNowUser(context);
		int count = user.getBlogCount();
		user.setBlogCount(count - 1);

		am.setNowUser(context, user);
	}

	/**
	 * 收藏数加1
	 * 
	 * @param context
	 */
	public static void addCollectionCount(Context context) {
		AccountManager am = getAccountManager();
		User user = am.getNowUser(context);
		int count = user.getFavoriteCount();
		user.setFavoriteCount(count + 1);

		am.setNowUser(context, user);
	}

	private static AccountManager getAccountManager() {
		if (accountManager == null) {
			accountManager = AccountManager.getInstance();
		}
		return accountManager;
	}

	/**
	 * 收藏数减1
	 * 
	 * @param context
	 */
	public static void minusCollectionCount(Context context) {
		AccountManager am = getAccountManager();
		User user = am.getNowUser(context);
		int count = user.getFavoriteCount();
		user.setFavoriteCount(count - 1);

		am.setNowUser(context, user);
	}

	public static void addScore(Context context, int j) {
		AccountManager am = getAccountManager();
		User user = am.getNowUser(context);
		int score = user.getScore();
		// Subtracts j from the score, so a positive j lowers it.
		user.setScore(score - j);
		am.setNowUser(context, user);
	}

	private static User getNowUser(Context context) {
		// Shared by isMe, getRelation and setRelation, whose catch blocks receive anything thrown
		// while this lookup runs or while they read the result.
		return getAccountManager().getNowUser(context);
	}
}

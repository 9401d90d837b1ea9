package cn.com.melnovia.model;

import cn.com.melnovia.annotation.NowJson;

import com.sellatro.core.json.annotation.JsonKey;

import java.util.ArrayList;

/**
 * A member as the server returns it; for the signed-in user it also carries the log-in cookie.
 * openLogin, sinaLogin and babyStatus are set on this side and kept in the cached JSON.
 */
public class User extends BaseObject {

	@NowJson("uid") @JsonKey("uid")
	private long id;
	@NowJson("seq") @JsonKey("seq")
	private long seq;
	@NowJson("nickname") @JsonKey("nickname")
	private String nickname;
	@NowJson("cookie") @JsonKey("cookie")
	private String cookie;
	@NowJson("face") @JsonKey("face")
	private String faceUrl;
	@NowJson("middleface") @JsonKey("middleface")
	private String middlefaceUrl;
	@NowJson("grade") @JsonKey("grade")
	private String gradeUrl;
	@NowJson("vipType") @JsonKey("vipType")
	private String vipTypeUrl;
	/** 1 father, otherwise mother */
	@NowJson("gender") @JsonKey("gender")
	private int gender;
	@NowJson("province") @JsonKey("province")
	private String province;
	@NowJson("city") @JsonKey("city")
	private String city;
	@NowJson("info") @JsonKey("info")
	private String info;
	@NowJson("coins") @JsonKey("coins")
	private int coins;
	@NowJson("score") @JsonKey("score")
	private int score;
	@NowJson("blogCount") @JsonKey("blogCount")
	private int blogCount;
	@NowJson("favoriteCount") @JsonKey("favoriteCount")
	private int favoriteCount;
	@NowJson("followersCount") @JsonKey("followersCount")
	private int followersCount;
	@NowJson("fansCount") @JsonKey("fansCount")
	private int fansCount;
	@NowJson("totalCount") @JsonKey("totalCount")
	private int totalCount;
	/** relation of the signed-in user to this one: 1 follows */
	@NowJson("relation") @JsonKey("relation")
	private int relation;
	/** 0 while the mobile number is not verified */
	@NowJson("mobileCheck") @JsonKey("mobileCheck")
	private int mobileCheck;
	/** bound open platforms, e.g. "sina" */
	@NowJson("bindList") @JsonKey("bindList")
	private String bindList;
	@NowJson("firstLetter") @JsonKey("firstLetter")
	private String firstLetter;
	@NowJson("babies") @JsonKey("babies")
	private ArrayList<Baby> babaies;
	/** 1 expecting, 2 born */
	@NowJson("babyStatus") @JsonKey("babyStatus")
	private int babyStatus;
	@NowJson("openLogin") @JsonKey("openLogin")
	private boolean openLogin;
	@NowJson("sinaLogin") @JsonKey("sinaLogin")
	private boolean sinaLogin;
	/** first of its letter group in a FriendGroup */
	private boolean first;

	public long getId() {
		return id;
	}

	public long getSeq() {
		return seq;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCookie() {
		return cookie;
	}

	public String getFaceUrl() {
		return faceUrl;
	}

	public String getMiddlefaceUrl() {
		return middlefaceUrl;
	}

	public String getGradeUrl() {
		return gradeUrl;
	}

	public String getVipTypeUrl() {
		return vipTypeUrl;
	}

	public int getGender() {
		return gender;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getInfo() {
		return info;
	}

	public int getCoins() {
		return coins;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getBlogCount() {
		return blogCount;
	}

	public void setBlogCount(int blogCount) {
		this.blogCount = blogCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public int getMobileCheck() {
		return mobileCheck;
	}

	public String getBindList() {
		return bindList;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public ArrayList<Baby> getBabaies() {
		return babaies;
	}

	public void setBabyStatus(int babyStatus) {
		this.babyStatus = babyStatus;
	}

	public boolean isOpenLogin() {
		return openLogin;
	}

	public void setOpenLogin(boolean openLogin) {
		this.openLogin = openLogin;
	}

	public boolean isSinaLogin() {
		return sinaLogin;
	}

	public void setSinaLogin(boolean sinaLogin) {
		this.sinaLogin = sinaLogin;
	}
}

/*
 * Holds the signed-in user and unread counts for the process in one eager singleton, and mirrors
 * the user into AccountCache. autoLogin restores the user, the Weibo and QQ bindings and the
 * counts from the cache at start. logout clears memory, cache and UserParameters, ends the Weibo
 * session and tells any registered screens. Count getters return 0 while no counts are loaded.
 */
package cn.com.melnovia.manager;

import android.content.Context;

import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.OpenType;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.model.UnReadCount;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.houyuan.HouyuanAct;
import cn.com.melnovia.ui.xiaoxi.XiaoxiAct;
import cn.com.melnovia.utils.BeanUtils;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.AccountAPI;
import com.sellatro.baby.act.message.ActXiaoxi;
import com.sellatro.baby.core.utils.LogUtils;

public class AccountManager {
  private HouyuanAct houyuan;
  private ActXiaoxi xiaoxi;
  private XiaoxiAct xiaoxiOld;
  private User nowUser;
  private static AccountManager instance=new AccountManager();
  private AccountManager(){
	  
  }
  public void setHouyuan(HouyuanAct houyuan) {
	this.houyuan = houyuan;
}
  public void setXiaoxi(ActXiaoxi xiaoxi) {
	this.xiaoxi = xiaoxi;
}
  /** The messages screen of the earlier version, told of a logout too. */
  public void setXiaoxi(XiaoxiAct xiaoxiOld) {
	this.xiaoxiOld = xiaoxiOld;
}
  public static AccountManager getInstance(){
	  return instance;
  }
  private UnReadCount count;
  public void setNowUser(Context context,User nowUser) {
	 this.nowUser=nowUser;
	 // Stored as JSON text from BeanUtils, so a later getNowUser with an empty field can read it
	 // back from the cache.
	 getAccountCache(context).setNowUser(BeanUtils.nowJson(nowUser).toString());
  }
  private AccountCache getAccountCache(Context context){
	  // Creates a new AccountCache on each call; no instance is held between calls.
	  return new AccountCache(context);
  } 
  public User getNowUser(Context context) {
	if(nowUser==null){
		nowUser=getAccountCache(context).getNowUser();
	}
	return nowUser;
  }
  /**
   * 自动登录
   */
  public void autoLogin(Context context){
	  AccountCache cache=new AccountCache(context);
	  User user=cache.getNowUser();
	  UserParameters.WEIBO=cache.getOpenInfo(OpenType.sina);
	  UserParameters.QQ=cache.getOpenInfo(OpenType.qq);
	  nowUser=user;
	  count=cache.getUnreadCount();
  }
  /**
   * 注销
   */
  public  void logout(Context context){
	  AccountCache cache=new AccountCache(context);
	  // Read before the field is cleared below, since ending the Weibo session needs its token and
	  // expiry.
	  OpenInfo info=UserParameters.WEIBO;
	  nowUser=null;
	  count=null;
	  UserParameters.WEIBO=null;
	  UserParameters.QQ=null;
	  cache.setNowUser("");
	  cache.setUnreadCount("");
	  LogUtils.logInfo("------------------------------------>");
	  // nowUser is null at this point, so this rereads the cache and shows whether clearing the
	  // stored user took effect.
	  LogUtils.logInfo("hasUser:"+hasUser(context));
	  if(info!=null){
		  cache.setOpenInfo(null, OpenType.sina);
		  // Ends the remote Weibo session with the saved token; the null listener means the result
		  // is not observed.
		  Oauth2AccessToken token = new Oauth2AccessToken(info.getAccessToken(),info.getExpiresIn());
		  AccountAPI api=new AccountAPI(token);
		  api.endSession(null);
	  }
	  cache.setOpenInfo(null, OpenType.qq);
	  // Each screen is told only if it was registered, and none is unregistered here.
	  if(houyuan!=null){
		  houyuan.logout();
	  }
	  if(xiaoxi!=null){
		  xiaoxi.logout();
	  }
	  if(xiaoxiOld!=null){
		  xiaoxiOld.logout();
	  }
  }
  public UnReadCount getUnReadCount(){
	  return count;
  }
  public boolean hasUser(Context context){
	  User user=this.getNowUser(context);
	  // A user whose id is 0 or less counts as not signed in.
	  return user!=null&&user.getId()>0;
  }
  public void setUnReadCount(UnReadCount cound) {
	this.count = cound;
  }
  public int getXiaoxiCount(){
	  return count!=null?count.getXiaoxiCount():0;
  }
  public int getTotalCount(){
	  return count!=null?count.getTotalCount():0;
  }
  public int getMessageCount(){
	  return count!=null?count.getNewMessage():0;
  }
  public int getFansCount(){
	  return count!=null?count.getNewFans():0;
  }
  public int getMentionCount(){
	  return count!=null?count.getNewMention():0;
  }
  public int getReplyCount(){
	  return count!=null?count.getNewReply():0;
  }
}

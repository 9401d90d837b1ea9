/*
 * Shows a paged list of users for the uid passed in the intent, loaded through
 * UserAPI.getUserFollower and delivered to getUserFollowList via its TS_GET_USER_FOLLOWERS
 * annotation. The first page is requested with sequence 0 on creation and on pull-to-refresh.
 * Later pages start after fromSeq, the seq of the last loaded user, and are requested when the
 * adapter renders its trailing footer row. The fields users, hasMore, fromSeq and loadingMore are
 * shared by the adapter, the response handler and the click handlers. Each row has an @ action and
 * a follow toggle whose state is cached with UserUtils.setRelation and read back in clickFollow.
 */
package com.sellatro.baby.act.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.houyuan.MyInfoDetailAct;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.bean.ReturnArray;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.baby.view.CircularImageView;
import cn.com.melnovia.compenent.HeadListView;
import com.sellatro.core.json.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that a pull-down gesture on hlv calls onRefresh.
 */
public class ActFollows extends BaseActivity implements HeadListView.OnRefreshListener {
    @InjectView(R.id.hlv)
    private HeadListView hlv;
    
    private AdapFollow adap;
    
    /**
     * Stays null until the first successful response. It is replaced when fromSeq is 0 or less and
     * appended to otherwise, and the adapter and click handlers index straight into it.
     */
    private ArrayList<User> users;
    
    /**
     * Read from the "uid" intent extra, or -1 when the extra is absent, and passed to every list
     * request.
     */
    private long uid;
    
    /**
     * Builds the footer view; the adapter calls it each time the last row is rendered.
     */
    private MoreView moreView;
    
    /**
     * Holds the dialog from getAlertDialog for the current follow or unfollow request, and is
     * cancelled when that response has been handled.
     */
    private AlertDialog dialog;
    
    /**
     * hasMore comes from the last response. fromSeq is the seq of the last loaded user, where 0
     * means the first page. loadingMore keeps repeated footer renderings from sending a second
     * page request while one is pending.
     */
    private boolean hasMore;
    private long fromSeq;
    private boolean loadingMore;
    
    
    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_follows);
        uid = getIntent().getLongExtra("uid", -1);
        // isMe decides whether rows show a relation icon and whether a successful unfollow removes
        // the row.
        isMe  = UserUtils.isMe(getContext(), uid);
        moreView = new MoreView() {
            @Override
            public View moreView(int adjustWidth, Object object) {
                LinearLayout ll = (LinearLayout) inflate(R.layout.a_more_view);
                ll.setBackgroundColor(getResources().getColor(R.color.white));
                TextView moreTv = findTextViewById(R.id.moreTv, ll);
                ProgressBar pb = findProgressBarById(R.id.pb, ll);
                // When hasMore is false, the footer shows the end-of-list text and hides its
                // progress bar, and no request is made.
                if (hasMore) {
                    setText(moreTv, "上拉查看更多");
                    viewShow(pb);
                    // Building the footer doubles as the paging trigger: when it is rendered while
                    // hasMore is true and no page is pending, the next page after fromSeq is requested.
                    if (!loadingMore) {
                        loadingMore = true;
                        new UserAPI(getContext()).getUserFollower(uid, fromSeq, getPageSize(), getHttpCallBack());
                    }
                } else {
                    setText(moreTv, "没有更多内容了");
                    viewGone(pb);
                }
                return ll;
            }
        };
        adap = new AdapFollow();
        // Set after the adapter and footer builder exist, because getView relies on both.
        hlv.setAdapter(adap);
        hlv.setonRefreshListener(this);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Subtracts one from the list position to get the users index, so position 1
                    // maps to index 0.
                    User followed = users.get(position -1);
                    logInfo("id:" + followed.getId());
                    logInfo("name:" + followed.getNickname());
                    // Tapping another user opens their profile for a result. Tapping the signed-in
                    // user opens their own detail screen with the current account's User object.
                    if (AccountManager.getInstance().getNowUser(getContext()).getId() != followed.getId()) {
                        Intent intent = new Intent(getApplicationContext(), ActUserInfo.class);
                        intent.putExtra("uid", followed.getId());
                        intent.putExtra("is_back", true);
                        openActForResult(intent, REQUEST_CODE_BLACK);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), MyInfoDetailAct.class);
                        intent.putExtra("user", AccountManager.getInstance().getNowUser(getContext()));
                        openActForNew(intent);
                    }
                } catch (Exception e) {
                    // Any failure, such as an out-of-range index, is logged and the tap is
                    // ignored.
                    logThrowable(e);
                }
            }
        });
        // Loads the first page; fromSeq is still 0 here, so the response replaces the list.
        new UserAPI(getContext()).getUserFollower(uid, 0, getPageSize(), getHttpCallBack());
    }
    
    @Override
    public void onRefresh() {
        // start from the first page so the result replaces the list
        fromSeq = 0;
        new UserAPI(getContext()).getUserFollower(uid, 0, getPageSize(), getHttpCallBack());
    }

    @HttpMethod(TaskType.TS_GET_USER_FOLLOWERS)
    protected void getUserFollowList(String json, int responseCode) {
        // Cleared before parsing so that later footer renderings can ask again even if this
        // response fails.
        loadingMore = false;
        try {
            ReturnArray<User> ra = getReturnArray(User.class, json);
            if (raOk(ra)) {
                ArrayList<User> newUsers = ra.getReturnArray();
                // A fromSeq of 0 or less marks a first-page response. For example, after a refresh
                // sets it to 0, the new users replace the list. If the last of them has seq 120,
                // fromSeq becomes 120, the next footer request passes 120, and that response is
                // appended.
                if (fromSeq <= 0) {
                    users = newUsers;
                } else {
                    users.addAll(newUsers);
                }
            }
            // Updated from the response whether or not raOk accepted it, which decides what the
            // footer shows next.
            hasMore = ra.isHasMore();
            if (users != null && users.size() > 0) {
                // The next page starts after the last user held. With an empty list, fromSeq keeps
                // its previous value.
                fromSeq = users.get(users.size() - 1).getSeq();
            }
            adap.notifyDataSetChanged();
            // Ends the pull-to-refresh indicator after every parsed response, including first-page
            // and paging ones.
            hlv.onRefreshComplete();
        } catch (Exception e) {
            logThrowable(e);
        }
    }
    
    /**
     * Takes a View so it can serve as a click handler. It only closes the screen.
     */
    public void clickBack(View view) {
        closeAct();
    }
    
    /**
     * Request codes for openActForResult: BLACK for the profile screen, LOGIN for the login
     * screen.
     */
    protected static final int REQUEST_CODE_BLACK = 0;
    protected static final int REQUEST_CODE_LOGIN = 1;
    private boolean isMe;

    /**
     * Exposes users plus one footer row. getItem and getItemId return placeholders, so rows are
     * resolved by position into users.
     */
    class AdapFollow extends BaseAdap {
        @Override
        public int getCount() {
            int count = users == null ? 0 : users.size();
            // One extra row for the footer, so an empty or null list still has a count of 1 and
            // shows only the footer.
            return count + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Activity getAdapActivity() {
            return ActFollows.this.getActivity();
        }

        @Override
        public Context getContext() {
            return getApplicationContext();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView;
            // The last position is always the footer from moreView, which may also start the next
            // page request.
            if (position == getCount() - 1) {
                contentView = moreView.moreView(0, null);
            } else {
                // Inflates a new row on every call; convertView is not reused.
                contentView = inflate(R.layout.a_act_follows_list_item);
                User user = users.get(position);
                TextView babayNameTv = findTextViewById(R.id.babayNameTv, contentView);
                TextView birthdayTv = findTextViewById(R.id.birthdayTv, contentView);
                ArrayList<Baby> relationUserBaby = user.getBabaies();
                // Only the first baby is shown. Gender 0 gets the girl colour and any other value
                // gets the boy colour.
                if (collectionIsNotBlank(relationUserBaby)) {
                    Baby baby =  relationUserBaby.get(0);
                    if ( baby.getGender()== 0) {
                        babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
                    } else {
                        babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
                    }
                    setFaceText(babayNameTv, baby.getName());
                }else{
                 // Clears the name when the user has no babies.
                 setText(babayNameTv,"");
                }
                String des = user.getInfo();
                // Falls back to a fixed placeholder text when the user's info is empty.
                if(StringUtils.isEmpty(des)){
                    des = "暂时没有简介哟";
                } 
                setFaceText(birthdayTv,des);
                // Routes taps on the two row areas to the @ClickMethod handlers clickAt and
                // clickFollow.
                ActFollows.this.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_at, contentView);
                ActFollows.this.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_follow, contentView);
                logInfo("isMe:"+isMe);
                // On the signed-in user's own list, every row is cached as relation 1 and
                // relationIv is left as the layout sets it.
                if (isMe) {
                    UserUtils.setRelation(getContext(), user.getId(), 1);
                } else {
                    // The relation, from the server or a change made on this screen, is cached
                    // locally so clickFollow can later decide between follow and unfollow; 1 shows
                    // the remove icon, anything else the add icon.
                    int relation = user.getRelation();
                    UserUtils.setRelation(getContext(), user.getId(), relation);
                    ImageView relationIv = findImageViewById(R.id.relationIv, contentView);
                    relationIv.setBackgroundResource(relation == 1 ? R.drawable.icon_follow_delete : R.drawable.icon_fans_add);
                }
                TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_user_follow_tv_nickname, contentView);
                setFaceText(nicknameTv, user.getNickname());
                CircularImageView imageIv = (CircularImageView) contentView.findViewById(R.id.avatarCiv);
                // Loads the avatar into the circular view, with the default avatar as the fallback
                // resource.
                setImageViewSrc(imageIv, user.getFaceUrl(), R.drawable.i_default_avatar);
                ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_user_follow_iv_grade, contentView);
                setImageView(gradeIv, user.getGradeUrl(), true);
            }
            return contentView;
        }
        
    }
    
    /**
     * Resolves the row's user as the list position minus one. A signed-in user gets the @ compose
     * screen with that nickname, and anyone else gets the login screen. Exceptions are swallowed
     * without logging.
     */
    @ClickMethod(R.id.i_shequ_detail_user_follow_list_item_ll_at)
    protected void clickAt(View view) {
        try {
            User followed = users.get(hlv.getPositionForView(view) -1);
            if (hasUser()) {
                Intent intent = new Intent(this, ActWriteAt.class);
                intent.putExtra("nickname", followed.getNickname());
                openActForNew(intent);
            } else {
                Intent intent = new Intent(this, ActLogin.class);
                openActForNew(intent);
            }
        } catch (Exception e) {
        }
    }
    
    @ClickMethod(R.id.i_shequ_detail_user_follow_list_item_ll_follow)
    protected void clickFollow(View view) {
        try {
            // The icon is looked up inside the tapped area so the response callbacks can change it
            // without re-rendering the row.
            final ImageView addIv = findImageViewById(R.id.relationIv, view);
            if (hasUser()) {
                final int position = hlv.getPositionForView(view) -1;
                final User followed = users.get(position);
                // Following or unfollowing oneself is refused with a toast.
                if (AccountManager.getInstance().getNowUser(getContext()).getId() != followed.getId()) {
                    // Reads the cached relation rather than the User object, so a change made
                    // earlier on this screen is taken into account.
                    int relation = UserUtils.getRelation(getContext(), followed.getId());
                    dialog = getAlertDialog();
                    // Any relation other than 1 counts as not followed, so the tap sends a follow
                    // request.
                    if (relation != 1) {
                        new UserAPI(getContext()).concernUserTask(followed.getId(), new HttpCallBack() {
                            @Override
                            public void callBack(final HttpTask task) {
                                // The response is handled on the UI thread because it changes
                                // views and shows toasts.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jo = new JSONObject(task.getData());
                                            Status s = JsonUtils.jsonObjectToBean(Status.class, jo);
                                            // Code 0 means success. The cache, the row's User and
                                            // the follow count are updated together, and the icon
                                            // switches to the remove image.
                                            if (s.getCode() == 0) {
                                                UserUtils.setRelation(getContext(), followed.getId(), 1);
                                                followed.setRelation(1);
                                                UserUtils.addFollowCount(getContext(), 1);
                                                setImageViewBg(addIv, R.drawable.icon_follow_delete);
                                                toast("关注成功");
                                            } else {
                                                toast("关注失败了:" + s.getDesc());
                                            }
                                        } catch (Exception e) {
                                            logThrowable(e);
                                        }
                                        // The dialog is cancelled after success, failure or a
                                        // parse exception alike.
                                        dialogCancel(dialog);
                                    }
                                });
                            }
                        });
                    } else {
                        // The relation is 1, so the tap sends an unfollow request.
                        new UserAPI(getContext()).unConcernUserTask(followed.getId(), new HttpCallBack() {
                            @Override
                            public void callBack(final HttpTask task) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jo = new JSONObject(task.getData());
                                            Status s = JsonUtils.jsonObjectToBean(Status.class, jo);
                                            if (s.getCode() == 0) {
                                                // A successful unfollow stores -1 in both the cache
                                                // and the User object, lowers the follow count by
                                                // one, and shows the add icon.
                                                UserUtils.setRelation(getContext(), followed.getId(), -1);
                                                followed.setRelation(-1);
                                                UserUtils.addFollowCount(getContext(), -1);
                                                setImageViewBg(addIv, R.drawable.icon_fans_add);
                                                toast("取消关注成功");
                                                // On one's own list, the unfollowed user is removed
                                                // from the list using the position captured when the
                                                // tap happened.
                                                if (isMe) {
                                                    users.remove(position);
                                                    adap.notifyDataSetChanged();
                                                }
                                            } else {
                                                toast("取消关注失败了:" + s.getDesc());
                                            }
                                        } catch (Exception e) {
                                            logThrowable(e);
                                        }
                                        // As in the follow path, the dialog is cancelled whatever
                                        // the outcome.
                                        dialogCancel(dialog);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    toast("对不起，自己不能关注自己哦！");
                }
            } else {
                Intent intent = new Intent(this, ActLogin.class);
                // A visitor who is not signed in is sent to login with REQUEST_CODE_LOGIN instead
                // of following.
                openActForResult(intent, REQUEST_CODE_LOGIN);
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

}

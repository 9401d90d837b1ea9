/*
 * Shows a paged list of users matching the keyword passed as "searchKeyword", and lets the viewer
 * follow, unfollow or mention each one. The first request starts at sequence 0. The
 * TS_SEARCH_BOBAO_USER handler fills the adapter, or closes the screen on an empty result. The
 * TS_SEARCH_BOBAO_USER_MORE handler appends pages that the footer's clickMore requests from
 * fromSeq. Row buttons are handled by @ClickMethod methods that map the tapped view back to its
 * User through getPositionForView. Follow and mention actions need a signed-in user and otherwise
 * open the login screen, and the follow replies are handled on the UI thread, where the User's
 * relation and the button image change together.
 */
package cn.com.melnovia.ui.bobao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.UserSearchAdap;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BobaoSearchUserLvAct extends BaseActivity {
    /**
     * Cursor for the next page: the seq of the last user parsed. It is a boxed Long that stays
     * null until a non-empty first page has been read.
     */
    private Long fromSeq;
    private UserSearchAdap userSearchAdap;
    @InjectView(R.id.i_bobao_search_user_lv)
    private ListView searchUserLv;

    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    private String keyword;
    /**
     * Copied from each reply's hasMore flag, and picks the footer layout in moreView.
     */
    private boolean hasMore;
    /**
     * Dialog for the first-page load, cancelled by getUserSearchList after its reply is handled.
     */
    private AlertDialog alertDialog;
    @InjectView(R.id.i_bobao_search_user_lv)
    private ListView searchLv;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.i_bobao_search_user_lv);
        this.keyword = getIntent().getStringExtra("searchKeyword");
        this.alertDialog = getAlertDialog();
        onInitView();
        UserAPI userAPI = new UserAPI(getContext());
        // Requests the first page from sequence 0, with this activity receiving the reply.
        userAPI.getSearchTask(0l, keyword, getPageSize(), this);
    }

    private void onInitView() {
        viewGone(R.id.i_title_bar_ib_right);
        viewGone(R.id.i_title_bar_ib_left);
        setText(titleTv, "人员搜索");
        initLv();
    }

    private void initLv() {
        this.userSearchAdap = new UserSearchAdap(this, new MoreView() {
            @Override
            public View moreView(int adjustWidth, Object ob) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout view;
                if (!hasMore) {
                    view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
                    LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, view);
                    noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
                    noItemLl.setLayoutParams(lp);
                } else {
                    view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
                    setClick(R.id.i_bobao_list_item_more_ll_total, view);
                    LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total, view);
                    moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
                    moreLl.setLayoutParams(lp);
                }
                return view;
            }
        }) {
            @Override
            public Context getContext() {
                return getApplicationContext();
            }

            @Override
            public Activity getAdapActivity() {
                return BobaoSearchUserLvAct.this.getActivity();
            }
        };
        searchUserLv.setAdapter(userSearchAdap);
        searchUserLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only positive ids open the profile screen, with the id passed as "uid".
                if (id > 0) {
                    Intent intent = new Intent(BobaoSearchUserLvAct.this, ActUserInfo.class);
                    intent.putExtra("uid", id);
                    openActForNew(intent);
                }

            }
        });


    }


    @ClickMethod(value = R.id.i_shequ_detail_user_search_list_item_at_bt)
    protected void clickAtBt(View view) {
        // getPositionForView finds the list row that holds the tapped button, and the adapter item
        // at that position is the User shown in that row.
        User user = (User) userSearchAdap.getItem(searchUserLv.getPositionForView(view));
        // Mentioning requires a signed-in user. Otherwise the login screen opens and the nickname
        // is not used.
        if (hasUser()) {
            Intent intent = new Intent(this, ActWriteAt.class);
            intent.putExtra("nickname", user.getNickname());
            openActForNew(intent);
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }
    @ClickMethod(value = R.id.i_shequ_detail_user_search_list_item_at)
    protected void clickAt(View view) {
        User user = (User) userSearchAdap.getItem(searchUserLv.getPositionForView(view));
        if (hasUser()) {
            Intent intent = new Intent(this, ActWriteAt.class);
            intent.putExtra("nickname", user.getNickname());
            openActForNew(intent);
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }
    @ClickMethod(value = R.id.i_shequ_detail_user_search_list_item_follow_bt)
    protected void clickFollowBt(final View view) {
        if (!hasUser()) {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        } else {
            // The row's User is fetched only after the login check, and its relation decides the
            // action. A value of 0 sends a follow request, 1 sends an unfollow request, and any
            // other value does nothing.
            final User user = (User) userSearchAdap.getItem(searchUserLv.getPositionForView(view));
            switch (user.getRelation()) {
                case 0:

                    // Each request gets its own dialog, which is cancelled first thing when the
                    // reply is handled.
                    final AlertDialog alertDialog = getAlertDialog();
                    UserAPI userAPI = new UserAPI(getContext());
                    userAPI.concernUserTask(user.getId(), new HttpCallBack() {
                        @Override
                        public void callBack(final HttpTask httpTask) {
                            // The HTTP callback is posted to the UI thread because it shows toasts
                            // and changes a view.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogCancel(alertDialog);
                                    // The follow button is looked up relative to the view captured
                                    // when the click happened.
                                    ImageButton followUserBt = findImageButtonById(R.id.i_shequ_detail_user_search_list_item_follow, view);
                                    try {
                                        JSONObject jo = new JSONObject(httpTask.getData());
                                        Status status = resultStatus(jo);
                                        // A negative status code shows the server's description
                                        // and leaves the local state unchanged.
                                        if (status.getCode() < 0) {
                                            toast(status.getDesc());
                                        } else {
                                            toast("关注成功");
                                            // Setting relation to 1 sends the next tap on this row
                                            // into the unfollow branch, and the button image
                                            // switches to match.
                                            user.setRelation(1);
                                            followUserBt.setBackgroundResource(R.drawable.i_unadd_follow);
                                        }
                                    } catch (Exception e) {
                                        logThrowable(e);
                                    }
                                }
                            });


                        }
                    });
                    break;
                case 1:
                    final AlertDialog dialog = getAlertDialog();
                    UserAPI userAPI2 = new UserAPI(getContext());
                    userAPI2.unConcernUserTask(user.getId(), new HttpCallBack() {
                        @Override
                        public void callBack(final HttpTask httpTask) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogCancel(dialog);
                                    ImageButton followUserBt = findImageButtonById(R.id.i_shequ_detail_user_search_list_item_follow, view);
                                    try {
                                        JSONObject jo = new JSONObject(httpTask.getData());
                                        Status status = resultStatus(jo);
                                        if (status.getCode() < 0) {
                                            toast(status.getDesc());
                                        } else {
                                            toast("取消关注");
                                            // Relation goes back to 0, so the next tap sends a
                                            // follow request again.
                                            user.setRelation(0);
                                            followUserBt.setBackgroundResource(R.drawable.i_add_follow);
                                        }
                                    } catch (Exception e) {
                                        logThrowable(e);
                                    }
                                }
                            });


                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
    @ClickMethod(value = R.id.i_shequ_detail_user_search_list_item_follow)
    protected void clickFollow(final View view) {
        if (!hasUser()) {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        } else {
            final User user = (User) userSearchAdap.getItem(searchUserLv.getPositionForView(view));
            switch (user.getRelation()) {
                case 0:

                    final AlertDialog alertDialog = getAlertDialog();
                    UserAPI userAPI = new UserAPI(getContext());
                    userAPI.concernUserTask(user.getId(), new HttpCallBack() {
                        @Override
                        public void callBack(final HttpTask httpTask) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogCancel(alertDialog);
                                    ImageButton followUserBt = findImageButtonById(R.id.i_shequ_detail_user_search_list_item_follow, view);
                                    try {
                                        JSONObject jo = new JSONObject(httpTask.getData());
                                        Status status = resultStatus(jo);
                                        if (status.getCode() < 0) {
                                            toast(status.getDesc());
                                        } else {
                                            toast("关注成功");
                                            user.setRelation(1);
                                            followUserBt.setBackgroundResource(R.drawable.i_unadd_follow);
                                        }
                                    } catch (Exception e) {
                                        logThrowable(e);
                                    }
                                }
                            });


                        }
                    });
                    break;
                case 1:
                    final AlertDialog dialog = getAlertDialog();
                    UserAPI userAPI2 = new UserAPI(getContext());
                    userAPI2.unConcernUserTask(user.getId(), new HttpCallBack() {
                        @Override
                        public void callBack(final HttpTask httpTask) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogCancel(dialog);
                                    ImageButton followUserBt = findImageButtonById(R.id.i_shequ_detail_user_search_list_item_follow, view);
                                    try {
                                        JSONObject jo = new JSONObject(httpTask.getData());
                                        Status status = resultStatus(jo);
                                        if (status.getCode() < 0) {
                                            toast(status.getDesc());
                                        } else {
                                            toast("取消关注");
                                            user.setRelation(0);
                                            followUserBt.setBackgroundResource(R.drawable.i_add_follow);
                                        }
                                    } catch (Exception e) {
                                        logThrowable(e);
                                    }
                                }
                            });


                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
    @ClickMethod(value = R.id.i_bobao_list_item_more_ll_total)
    protected void clickMore(View view) {
        UserAPI userAPI = new UserAPI(getContext());
        // Requests the page after fromSeq, and getUserSearchListMore appends the reply.
        userAPI.getSearchMoreTask(fromSeq, keyword, getPageSize(), this);
    }

    @HttpMethod(TaskType.TS_SEARCH_BOBAO_USER)
    protected void getUserSearchList(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            hasMore = jo.getBoolean("hasMore");
            JSONArray resultReturnData = resultReturnDataArray(jo);
            // No matches closes the activity and shows the no-results toast.
            if (resultReturnData.length() == 0) {
                closeAct();
                toast("没有搜到相关内容");
            } else {
                if (jaIsNotBlank(resultReturnData)) {
                    ArrayList<User> userLists = new ArrayList<User>();
                    for (int i = 0; i < resultReturnData.length(); i++) {
                        User user = BeanUtils.nowBean(User.class, resultReturnData.getJSONObject(i));
                        userLists.add(user);
                        // The last user's seq becomes the cursor for the next page. Example: a
                        // page ending with seq 57 makes the next request for more start from 57.
                        if (i == resultReturnData.length() - 1) {
                            fromSeq = user.getSeq();
                        }
                    }
                    // Replaces the adapter's list with the first page.
                    userSearchAdap.setContentList(userLists);

                }
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        // Runs after the try, so the loading dialog is cancelled even when parsing throws.
        dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_SEARCH_BOBAO_USER_MORE)
    protected void getUserSearchListMore(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            // hasMore is stored before the items are parsed, so it is updated even if a later step
            // throws.
            hasMore = jo.getBoolean("hasMore");
            JSONArray resultReturnData = resultReturnDataArray(jo);
            if (jaIsNotBlank(resultReturnData)) {
                ArrayList<User> userLists = new ArrayList<User>();
                for (int i = 0; i < resultReturnData.length(); i++) {
                    User user = BeanUtils.nowBean(User.class, resultReturnData.getJSONObject(i));
                    userLists.add(user);
                    if (i == resultReturnData.length() - 1) {
                        fromSeq = user.getSeq();
                    }
                }
                // Only a non-blank page is appended. Otherwise the list and fromSeq stay as they
                // were.
                userSearchAdap.setContentListMore(userLists);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, and the users already shown remain.
            logThrowable(e);
        }
    }
}

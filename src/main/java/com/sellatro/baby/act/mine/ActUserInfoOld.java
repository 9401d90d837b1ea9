/*
 * Shows another user's profile: nickname, counts, location, bio, avatar, grade, first baby, VIP
 * badge and a paged strip of photo thumbnails, with actions to block, follow, mention, message and
 * open that user's lists. onCreateAct takes a serialized User or a "uid" extra; it fills the views
 * at once or fetches the user first, and always requests the first photos. Server replies come
 * back through the @HttpMethod callbacks, chosen by TaskType, which update the shared fields
 * (user, isBlack, contentLists, fromSeq, hasMore, loadingPhotos) and redraw the views. The
 * ViewPager shows num thumbnails per page and asks for more from fromSeq when a page at the end of
 * the loaded list is selected.
 */
package com.sellatro.baby.act.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.face.FaceUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.message.ActWriteMessage;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActUserInfoOld extends BaseActivity {
    @InjectView(R.id.i_shequ_detail_user_info_nickname)
    private TextView nicknameTv;

    /**
     * Thumbnails per pager page, computed in initLv from width; it also sets how many photos are
     * requested.
     */
    private int num;
    /**
     * Width of one thumbnail slot including its 5 px gap.
     */
    private int eachWidth;
    /**
     * Width of the first slot on a page, which also takes the pixels left over by the integer
     * division in initLv.
     */
    private int fristWidth;
    /**
     * Sequence value of the last photo loaded, sent as the cursor for the next photo request.
     */
    private long fromSeq;
    /**
     * Taken from the last photo response; while true, the next page is fetched on paging and
     * getCount adds one extra page.
     */
    private boolean hasMore;
    /**
     * Set when a paging request is sent and cleared in getUserBolgList, so a second request is not
     * sent while one is pending.
     */
    private boolean loadingPhotos;
    private ViewPager viewPager;
    private ImageAdapter imageAdapter;

    @InjectView(R.id.i_shequ_detail_user_info_ll_photo)
    private LinearLayout photoLl;
    @InjectView(R.id.i_shequ_detail_user_info_tv_province_city)
    private TextView provincecityTv;
    @InjectView(R.id.i_shequ_detail_user_info_tv_favoritecount)
    private TextView favoritecountTv;
    @InjectView(R.id.i_shequ_detail_user_info_tv_followerscount)
    private TextView followerscountTv;
    @InjectView(R.id.i_shequ_detail_user_info_tv_fanscount)
    private TextView fanscountTv;
    @InjectView(R.id.i_shequ_detail_user_info_tv_blogcount)
    private TextView blogcountTv;

    @InjectView(R.id.i_shequ_detail_user_info_tv_info)
    private TextView InfoTv;

    private boolean concernUserBtFirstFlag = true;// 第一次点击关注按钮
    private boolean concernUserBtFlag = false;// 加关注按钮状态

    @InjectView(R.id.i_shequ_detail_user_info_avatar)
    private ImageView avatarIv;// 用户头像
    @InjectView(R.id.i_shequ_detail_user_info_iv_grade)
    private ImageView gradeIv;// 用户等级

    @InjectView(R.id.i_shequ_detail_user_info_ll_bobyname)
    private TextView bobynameLl;
    @InjectView(R.id.i_shequ_detail_user_info_tv_bobyname)
    private TextView bobynameTv;

    @InjectView(R.id.i_shequ_detail_user_info_tv_bobygender)
    private TextView bbobygenderTv;

    @InjectView(R.id.i_shequ_detail_user_info_ll_bobybirthday)
    private TextView bobybirthdayLl;
    // 宝贝生日
    @InjectView(R.id.i_shequ_detail_user_info_tv_bobybirthday)
    private TextView bobybirthdayTv;

    @InjectView(R.id.i_shequ_detail_user_info_avatar_boby)
    private ImageView avatarbobyIv;// 宝贝头像
    @InjectView(R.id.i_shequ_detail_user_info_ib_add)
    private ImageButton addIb;

    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;

    /**
     * True when relation is 0; it flips after each successful block or unblock reply and is
     * returned to the caller on back.
     */
    private boolean isBlack;

    /**
     * Profile id: from the User extra when present, else the "uid" extra, which defaults to -1.
     */
    private long uid;
    private User user;
    /**
     * First baby of the user; set only in initUserInfo when the list is non-empty, and used by
     * clickAvatarBoby.
     */
    private Baby baby;
    /**
     * Width in pixels that the photo strip is split into; assigned in onCreateAct before initLv
     * runs.
     */
    private int width = 0;
    private int each = 105;// 一张图片的宽度和间隔

    /**
     * Photos from every page received so far, in arrival order; the adapter reads it by index.
     */
    private ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
    @InjectView(R.id.user_info_local_ll)
    private LinearLayout userInfoLocal;

    /**
     * From the "is_back" extra; when true, onKeyDown returns the block state to the caller.
     */
    private boolean isBack;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_user_info);
        // Screen width minus 60 pixels; initLv splits this into num slots.
        width = ManageApp.getSreenWidth(getContext()) - 60;
        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("user");
        isBack = intent.getBooleanExtra("is_back", false);
        if (user != null) {
            uid = user.getId();
        } else {
            uid = intent.getLongExtra("uid", -1);
        }
        // Must run before the photo requests below, because initLv sets num; without it num * 2
        // would be 0.
        onInitView();
        // A User whose id is 0 or less is treated as missing and loaded by uid; the reply reaches
        // userInfoHttp.
        if (user == null || user.getId() <= 0) {
            new UserAPI(getContext()).getUserInfoByUid(uid, this);
            // The first request starts at sequence 0 and asks for two pages' worth (num * 2); the
            // reply reaches getUserBolgList.
            new UserAPI(getContext()).getUserPhotoTask(0, String.valueOf(uid), num * 2, this);
        } else {
            initUserInfo();
            new UserAPI(getContext()).getUserPhotoTask(0, String.valueOf(uid), num * 2, this);
        }
    }

    /**
     * Hides the left title button, sets the title text and builds the photo pager.
     */
    protected void onInitView() {
        viewGone(R.id.i_title_bar_ib_left);
        setText(titleTv, "个人详情");
        initLv();
    }

    /**
     * Picks the right title icon from isBlack; called after the profile loads and after each block
     * toggle.
     */
    private void titleRightChange() {
        if (isBlack) {
            setImageButtom(R.id.i_title_bar_ib_right, R.drawable.i_title_bt_lahei_cancel);
        } else {
            setImageButtom(R.id.i_title_bar_ib_right, R.drawable.i_title_bt_lahei);
        }
    }

    /**
     * Sends true to block and false to unblock, based on the current isBlack; the reply arrives in
     * blackUserCallBack.
     */
    @ClickMethod(R.id.i_title_bar_ib_right)
    protected void clickRight(View view) {
        if (isBlack) {
            new UserAPI(getContext()).laHei(false, user.getId(), getHttpCallBack());
        } else {
            new UserAPI(getContext()).laHei(true, user.getId(), getHttpCallBack());
        }
    }

    /**
     * Only code 0 counts as success: the toast text is chosen from the state before isBlack flips,
     * then the icon is redrawn. Other codes show the server's description, and a parse error shows
     * a failure toast; in both cases isBlack stays as it was.
     */
    @HttpMethod(TaskType.TS_BLACK_USER)
    protected void blackUserCallBack(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            Status status = resultStatus(jo);
            if (status.getCode() == 0) {
                if (isBlack) {
                    toast("取消成功了");
                } else {
                    toast("拉黑成功了");
                }
                isBlack = !isBlack;
                titleRightChange();
            } else {
                toast(status.getDesc());
            }
        } catch (Exception e) {
            logThrowable(e);
            if (isBlack) {
                toast("取消失败了");
            } else {
                toast("拉黑失败了");
            }

        }
    }

    /**
     * Example: a 1080 px screen gives width 1020, num 1020 / 105 = 9, eachWidth 1020 / 9 = 113 and
     * fristWidth 1020 - 8 * 113 = 116, so the slots add up to exactly 1020.
     */
    private void initLv() {
        num = width / each;
        eachWidth = width / num;
        fristWidth = width - (num - 1) * eachWidth;
        viewPager = new ViewPager(this);
        // Height is eachWidth - 5 so that each thumbnail, drawn eachWidth - 5 wide after a 5 px
        // margin, comes out square.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, eachWidth - 5);
        photoLl.addView(viewPager, lp);
        imageAdapter = new ImageAdapter();
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(0);
        // Paging loads more photos: with num 9 and 18 photos loaded, selecting position 1 gives 2
        // * 9 = 18 >= 18, so the next 9 are requested from fromSeq if hasMore is set and no
        // request is pending.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                int page = position + 1;
                int pageSize = page * num;
                if (pageSize >= contentLists.size()) {
                    if (hasMore && !loadingPhotos) {
                        loadingPhotos = true;
                        new UserAPI(getContext()).getUserPhotoTask(fromSeq, String.valueOf(uid), num, ActUserInfoOld.this);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * loadingPhotos is cleared before parsing, so a failed reply does not block later paging. New
     * items are appended to contentLists, and the adapter is refreshed even after an exception.
     * The strip is hidden while no photos are loaded.
     */
    @HttpMethod(TaskType.TS_USER_PHOTO_LIST)
    protected void getUserBolgList(String data, int responseCode) {
        loadingPhotos = false;
        try {
            JSONObject jo = new JSONObject(data);
            hasMore = jo.getBoolean("hasMore");
            JSONArray resultReturnData = resultReturnDataArray(jo);
            if (jaIsNotBlank(resultReturnData)) {
                for (int i = 0; i < resultReturnData.length(); i++) {
                    AreaContent contentList = BeanUtils.nowBean(AreaContent.class, resultReturnData.getJSONObject(i));
                    contentLists.add(contentList);
                    // The cursor comes only from the last element, so an empty batch leaves
                    // fromSeq unchanged.
                    if (i == resultReturnData.length() - 1) {
                        fromSeq = contentList.getSeq();
                    }
                }
            }
        } catch (Exception e) {
            logThrowable(e);
        }
        imageAdapter.notifyDataSetChanged();
        if (contentLists != null && contentLists.size() > 0) {
            viewShow(photoLl);
        } else {
            viewGone(photoLl);
        }
    }


    /**
     * Opens ActPic with the user's middle-size avatar URL.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_avatar)
    protected void clickAvater(View view) {
        Intent intent = new Intent(getContext(), ActPic.class);
        intent.putExtra("url", user.getMiddlefaceUrl());
        startActivity(intent);
    }

    /**
     * Opens ActPic with the middle-size avatar URL of the baby picked in initUserInfo.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_avatar_boby)
    protected void clickAvatarBoby(View view) {
        Intent intent = new Intent(getContext(), ActPic.class);
        intent.putExtra("url", baby.getMiddlefaceUrl());
        startActivity(intent);
    }

    /**
     * The first click is decided by the loaded relation (1 means already followed, so unfollow).
     * The first-click flag is cleared when the request is sent, not when it succeeds, so later
     * clicks follow concernUserBtFlag as set by the callbacks. Without a logged-in user, the login
     * screen opens instead.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_ib_add)
    protected void clickConcernUser(View view) {
        if (hasUser()) {
            if (concernUserBtFirstFlag) {
                if (user.getRelation() == 1) {
                    new UserAPI(getContext()).unConcernUserTask(uid, this);
                } else {
                    new UserAPI(getContext()).concernUserTask(uid, this);
                }
                concernUserBtFirstFlag = false;
            } else {
                if (!concernUserBtFlag) {
                    new UserAPI(getContext()).concernUserTask(uid, this);
                } else {
                    new UserAPI(getContext()).unConcernUserTask(uid, this);
                }
            }
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }

    /**
     * Opens the mention editor with this user's nickname; needs a logged-in user, otherwise opens
     * login.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_ib_at)
    protected void atClick(View view) {
        if (hasUser()) {
            Intent intent = new Intent(this, ActWriteAt.class);
            intent.putExtra("nickname", user.getNickname());
            openActForNew(intent);
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }

    /**
     * Opens the message editor with the whole User object; needs a logged-in user, otherwise opens
     * login.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_ib_msg)
    protected void msgClick(View view) {
        if (hasUser()) {
            Intent intent = new Intent(this, ActWriteMessage.class);
            intent.putExtra("user", user);
            openActForNew(intent);
        } else {
            Intent intent = new Intent(this, ActLogin.class);
            openActForNew(intent);
        }
    }

    /**
     * Any negative code is a failure; -6 shows a fixed prompt instead of the server description.
     * Any other code switches the button to its minus icon and sets concernUserBtFlag.
     */
    @HttpMethod(TaskType.TS_CONCERN_USER)
    protected void concernUserTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    toast("登录");
                } else {
                    toast(resultStatus.getDesc());
                }
            } else {
                toast("关注成功");
                addIb.setBackgroundResource(R.drawable.i_btn_community_mius);
                concernUserBtFlag = true;
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Same code handling as concernUserTask; on success the button goes back to its add icon and
     * concernUserBtFlag is cleared.
     */
    @HttpMethod(TaskType.TS_UNCONCERN_USER)
    protected void unConcernUserTask(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            Status resultStatus = resultStatus(jo);
            if (resultStatus.getCode() < 0) {
                if (resultStatus.getCode() == -6) {
                    toast("登录");
                } else {
                    toast(resultStatus.getDesc());
                }
            } else {
                toast("取消关注");
                addIb.setBackgroundResource(R.drawable.i_btn_community_add);
                concernUserBtFlag = false;
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Ignored until the profile is loaded; a zero post count shows a toast instead of opening the
     * list.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_user_blog_ll)
    protected void clickUserblog(View view) {
        if (user == null) {
            return;
        }
        if (user.getBlogCount() != 0) {
            Intent intent = new Intent(this, ActUserStatus.class);
            intent.putExtra("uid", uid);
            openActForNew(intent);
        } else {
            toast("要多发帖子哦");
        }
    }

    /**
     * Ignored until the profile is loaded; opens the favorites list by uid only when the count is
     * non-zero.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_user_favorite_ll)
    protected void clickFavorite(View view) {
        if (user == null) {
            return;
        }
        if (user.getFavoriteCount() != 0) {
            Intent intent = new Intent(this, ActCollections.class);
            intent.putExtra("uid", uid);
            openActForNew(intent);
        } else {
            toast("要多收藏几篇哦");
        }
    }

    /**
     * Ignored until the profile is loaded; opens the follow list by uid only when the count is
     * non-zero.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_user_follower_ll)
    protected void clickFollower(View view) {
        if (user == null) {
            return;
        }
        if (user.getFollowersCount() != 0) {
            Intent intent = new Intent(this, ActFollows.class);
            intent.putExtra("uid", uid);
            openActForNew(intent);
        } else {
            toast("要多关注邻居哦");
        }
    }

    /**
     * Ignored until the profile is loaded; opens the fans list by uid only when the count is
     * non-zero.
     */
    @ClickMethod(R.id.i_shequ_detail_user_info_user_fans_ll)
    protected void clickFans(View view) {
        if (user == null) {
            return;
        }
        if (user.getFansCount() != 0) {
            Intent intent = new Intent(this, ActFans.class);
            intent.putExtra("uid", uid);
            openActForNew(intent);
        } else {
            toast("你还没有粉丝哦");
        }
    }

    /**
     * Replaces user with the parsed bean and fills the views; if parsing throws, the views stay
     * unfilled and the error is only logged.
     */
    @HttpMethod(TaskType.TS_GET_USER_INFO)
    protected void userInfoHttp(String data, int code) {
        try {
            JSONObject jo = new JSONObject(data);
            JSONObject jsonObject = resultReturnDataObj(jo);
            user = BeanUtils.nowBean(User.class, jsonObject);
            initUserInfo();
        } catch (Exception e) {
            logThrowable(e);
        }
    }

    /**
     * Relation 0 marks the user as blocked and relation 1 as followed; any other value shows the
     * unblocked icon and the add button.
     */
    private void initUserInfo() {
        isBlack = user.getRelation() == 0;
        titleRightChange();
        if (user.getRelation() == 1) {
            addIb.setBackgroundResource(R.drawable.i_btn_community_mius);
        } else {
            addIb.setBackgroundResource(R.drawable.i_btn_community_add);
        }
        setFaceText(nicknameTv, user.getNickname());
        setText(fanscountTv, user.getFansCount());
        // The location row is hidden when either the province or the city is null.
        if (user.getProvince() != null && user.getCity() != null) {
            setText(provincecityTv, user.getProvince() + "," + user.getCity());
        } else {
            userInfoLocal.setVisibility(View.GONE);
        }
        setText(favoritecountTv, user.getFavoriteCount());
        setText(followerscountTv, user.getFollowersCount());
        setText(fanscountTv, user.getFansCount());
        setText(blogcountTv, user.getBlogCount());

        if (StringUtils.isEmpty(user.getInfo())) {
            InfoTv.setVisibility(View.GONE);
        } else {

            setFaceText(InfoTv, user.getInfo());
        }
        setImageView(avatarIv, user.getFaceUrl(), R.drawable.i_default_avatar);

        setImageView(gradeIv, user.getGradeUrl(), R.drawable.demo_gendar);

        ArrayList<Baby> babaies = user.getBabaies();
        // The baby section is filled only when the user has at least one baby. Only the first one
        // is shown, and it is the one opened by tapping the baby avatar.
        if (babaies != null && !babaies.isEmpty()) {
            baby = babaies.get(0);
            if (!StringUtils.isEmpty(baby.getName())) {
                setFaceText(bobynameTv, baby.getName());
            } else {
                bobynameLl.setVisibility(View.GONE);
            }
            // Gender 1 shows 男; any other value shows 女.
            setText(bbobygenderTv, baby.getGender() == 1 ? "男" : "女");
            if (!StringUtils.isEmpty(baby.getBirthday())) {
                // Only the first 11 characters of the birthday string are shown.
                String str = baby.getBirthday().substring(0, 11);
                setText(bobybirthdayTv, str);
            } else {
                bobybirthdayLl.setVisibility(View.GONE);
            }
            setImageView(avatarbobyIv, baby.getFaceUrl(), R.drawable.i_default_avatar);
        }
        ImageView vipIv = findImageViewById(R.id.i_shequ_detail_user_info_iv_vip);
        String vipTypeUrl = user.getVipTypeUrl();
        // The VIP badge is shown only for a non-blank URL and hidden otherwise.
        if (StringUtils.isNotBlank(vipTypeUrl)) {
            viewShow(vipIv);
            setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
        } else {
            viewGone(vipIv);
        }
    }

    /**
     * Builds a Spanned with Html.fromHtml. Each image source is parsed as a drawable resource id;
     * ids whose position in the face list is below 56 keep their natural size, and the rest are
     * drawn twice as large. An id missing from the list gives indexOf -1 and so keeps its natural
     * size.
     */
    private CharSequence getFaceCs(String content) {
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(id);
                int width, height;
                if (FaceUtils.getFaceResource().indexOf(id) < 56) {
                    width = d.getIntrinsicWidth();
                    height = d.getIntrinsicHeight();
                } else {
                    width = d.getIntrinsicWidth() * 2;
                    height = d.getIntrinsicHeight() * 2;
                }
                d.setBounds(0, 0, width, height);
                return d;
            }
        };
        return Html.fromHtml(StringUtils.getCharSequence(content), imageGetter, null);
    }

    /**
     * Converts face codes in the text through StringUtils.getFaceCs, using the application
     * context.
     */
    protected void setFaceText(TextView tv, String text) {
        tv.setText(StringUtils.getFaceCs(text, getApplication()));
    }

    /**
     * When "is_back" was passed, Back closes with a result-OK intent whose "is_black" extra
     * carries the current block state; otherwise the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && isBack) {
            Intent intent = new Intent();
            intent.putExtra("is_black", isBlack);
            closeActForOldAndResult(intent, resultOk());
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Pages over contentLists with num thumbnails per page and rebuilds every page on each data
     * change.
     */
    private class ImageAdapter extends PagerAdapter {

        /**
         * Full pages plus one for a partial page, plus one more while hasMore: 20 photos with num
         * 9 give 2 + 1 = 3 pages, or 4 if hasMore.
         */
        @Override
        public int getCount() {

            int i = 0;
            if (contentLists != null || contentLists.size() > 0) {
                int cha = 0;
                if (hasMore) {
                    cha = 1;
                }
                int size = contentLists.size();
                int ge = size / num;
                int yu = size % num;
                if (yu == 0) {
                    i = ge + cha;
                } else {
                    i = ge + 1 + cha;
                }
            } else {
                i = 0;
            }

            return i;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, so a page that was partly
         * filled picks up newly loaded photos.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Page position shows items num * position up to num * position + num - 1, stopping at the
         * end of the list; with num 9, page 2 covers indices 18 to 26. Items with a blank URL get
         * no slot.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflate(R.layout.i_ll_photo);
            final LinearLayout photosLl = findLinearLayoutById(R.id.i_ll_photo_ll, itemView);
            photosLl.setLayoutParams(new LinearLayout.LayoutParams(width, eachWidth - 5));
            for (int i = 0; i < num; i++) {
                int index = num * position + i;
                int firstIndex = position * num;
                if (index >= contentLists.size()) {
                    break;
                }
                final AreaContent content = contentLists.get(num * position + i);
                String smallImgurl = content.getSmallImgurl();
                if (StringUtils.isNotBlank(smallImgurl)) {
                    ImageView iv;
                    iv = new ImageView(getApplicationContext());
                    LinearLayout.LayoutParams lp = null;
                    // The first item of a page uses the wider fristWidth, so the page fills the
                    // whole strip width.
                    if (index == firstIndex) {
                        lp = new LinearLayout.LayoutParams(fristWidth - 5, eachWidth - 5);
                    } else {
                        lp = new LinearLayout.LayoutParams(eachWidth - 5, eachWidth - 5);
                    }
                    // Each 5 px left margin plus a slot drawn 5 px narrower keeps every slot at
                    // its computed width.
                    lp.setMargins(5, 0, 0, 0);
                    photosLl.addView(iv, lp);
                    setImageView(iv, smallImgurl, R.drawable.i_photo_default);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Tapping a thumbnail opens the detail screen for that item's id.
                            Intent intent = new Intent(getApplicationContext(), ActStatusDetail.class);
                            intent.putExtra("id", content.getId());
                            openActForNew(intent);
                        }
                    });
                }

            }
            // The position tag lets destroyItem find this view by tag.
            itemView.setTag(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page by looking up its position tag rather than using the object passed
            // in.
            container.removeView(container.findViewWithTag(position));
        }

    }

}

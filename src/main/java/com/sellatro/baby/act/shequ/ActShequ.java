/*
 * Community home page: a pull-to-refresh list whose first row shows three featured entries and
 * whose other rows show communities. Loading runs as a chain that starts with a request for the
 * featured list. Its handler stores the result, builds a fresh adapter and listeners, then
 * requests the community list. That handler fills shequs, may append two local entries, refreshes
 * the list and ends the refresh. A pull to refresh, or a change in login state on resume, restarts
 * the chain. Row clicks open the community's status screen, or the login screen for the local
 * entries.
 */
package com.sellatro.baby.act.shequ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.shequ.ActShops;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserStatus;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.bean.ReturnArray;
import cn.com.melnovia.compenent.HeadListView;

import java.util.ArrayList;

/***
 * 社区
 *
 */
public class ActShequ extends ActMainPage implements HeadListView.OnRefreshListener {

    @InjectView(R.id.hlv)
    private HeadListView hlv;

    /**
     * Replaced by a new instance on every featured-list response, before the community list is
     * requested, so in this flow tsGetAreaList finds it set.
     */
    private AdapShequ adapter;
    /**
     * Login state at the last check; onResumeAct compares against it to decide whether to reload.
     */
    private boolean isLogin;
    private AccountManager instance;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_shequ);
        instance = AccountManager.getInstance();
        isLogin = instance.hasUser(getContext());
        new MicroblogAPI(getContext()).getFocus(getHttpCallBack());
    }

    @Override
    public void onResumeAct() {
        super.onResumeAct();
        // Reloads only when the user signed in or out since the last check, e.g. after returning
        // from the login screen.
        if (isLogin != instance.hasUser(getContext())) {
            isLogin = instance.hasUser(getContext());
            new MicroblogAPI(getContext()).getFocus(getHttpCallBack());
        }
    }

    @HttpMethod(TaskType.TS_GET_SHEQU_FOCUS)
    protected void tsGetShequFocus(String json, int responseCode) {

        try {
            // A failed or malformed response is ignored and keeps any earlier featured entries;
            // the chain continues either way.
            ReturnArray<Focus> ra = getReturnArray(Focus.class, json);
            if (raOk(ra)) {
                focuses = ra.getReturnArray();
            }
        } catch (Exception e) {

        }
        logInfo("xxxxxxxxxxxxxxxxxxxx");
        adapter = new AdapShequ();
        hlv.setAdapter(adapter);
        hlv.setonRefreshListener(this);
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // List positions run two ahead of shequs indexes, e.g. position 2 opens
                    // shequs[0]. Positions with no community throw and are dropped by the empty
                    // catch.
                    Shequ shequ = shequs.get(position - 2);
                    // The two local entries carry ids -2 and -1, so they open the login screen
                    // instead of a community.
                    if (shequ.getId() >= 0) {
                        Intent intent = new Intent(getContext(), ActStatus.class);
                        intent.putExtra("shequ", shequ);
                        openAct(intent);
                    } else {
                        openActForResult(ActLogin.class, 0);
                    }
                } catch (Exception e) {

                }

            }
        });
        // Requested only after the adapter exists, since tsGetAreaList notifies it.
        new MicroblogAPI(getContext()).getAreaList(getHttpCallBack());

    }

    /**
     * Communities from the server, plus up to two local entries; null until the first good
     * response.
     */
    private ArrayList<Shequ> shequs;
    /**
     * Featured entries shown in the header row and read by the header click handlers at indexes 0
     * and 1.
     */
    private ArrayList<Focus> focuses;

    @HttpMethod(TaskType.TS_GET_AREA_LIST)
    protected void tsGetAreaList(String json, int responseCode) {
        ReturnArray<Shequ> ra = getReturnArray(Shequ.class, json);
        // A failed response keeps the previous list.
        if (raOk(ra)) {
            shequs = ra.getReturnArray();
        }
        logArray("shequs", shequs);
        if (shequs != null && shequs.size() > 0) {
            Shequ shequ = shequs.get(shequs.size() - 1);
            // The local entries are appended only when the last server entry is named 大厅. Each
            // good response replaces the list, so they are added once per load.
            if (shequ.getName().equals("大厅")) {
                Shequ shequ0 = new Shequ();
                shequ0.setName("同龄宝宝");
                shequ0.setInfo("给宝宝找一个小伙伴吧");
                shequ0.setId(-2);
                shequs.add(shequ0);

                shequ = new Shequ();
                shequ.setName("同城妈妈");
                shequ.setInfo("辣妈扎堆 经验交流");
                shequ.setId(-1);
                shequs.add(shequ);
            }

        }
        logArray("shequs", shequs);
        // Redraws with the current list and stops the refresh indicator, even when the response
        // failed.
        adapter.notifyDataSetChanged();

        hlv.onRefreshComplete();

    }

    @Override
    public void onRefresh() {
        // Restarts the whole chain; the community list is requested again from the featured-list
        // handler.
        new MicroblogAPI(getContext()).getFocus(getHttpCallBack());
    }

    @ClickMethod(R.id.oneRl)
    protected void clickOneRl(View view) {
        // Reads focuses by index, so the featured list must already be loaded.
        Focus focus = focuses.get(0);
        String hrefUrl = focus.getHrefUrl();
        Intent intent = new Intent(getContext(), ActNaidou.class);
        intent.putExtra("url", hrefUrl);
        intent.putExtra("title", focus.getTitle());
        openAct(intent);
    }

    @ClickMethod(R.id.twoRl)
    protected void clickTwoRl(View view) {
        Focus focus = focuses.get(1);
        String hrefUrl = focus.getHrefUrl();
        Intent intent = new Intent(getContext(), ActShops.class);
        intent.putExtra("url", hrefUrl);
        intent.putExtra("title", focus.getTitle());
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context used is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @ClickMethod(R.id.threeRl)
    protected void clickThreeRl(View view) {
        // Opens a fixed user's status page, not one taken from the featured list.
        long uid = 142393;
        Intent intent = new Intent(getContext(), ActUserStatus.class);
        intent.putExtra("uid", uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Builds rows by position: row 0 is the header, the last two rows may be the local entries,
     * and every other row is the server community at shequs[position - 1].
     */
    class AdapShequ extends BaseAdap {

        public AdapShequ() {

        }

        @Override
        public int getCount() {
            // One header row, plus one row per community; e.g. 5 communities give 6 rows.
            return 1 + (shequs != null ? shequs.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are provided; the click listener maps positions to shequs
            // itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // rows have different layouts, so each one is inflated anew
            View view = null;
            if (position == 0) {

                view = inflate(R.layout.a_act_shequ_top_new);
                // Until featured entries arrive, the header is shown empty and without click
                // handlers. It reads indexes 0 to 2, so the list must hold at least three entries.
                if (focuses != null) {
                    TextView oneTv = findTextViewById(R.id.oneTv, view);
                    TextView twoTv = findTextViewById(R.id.twoTv, view);
                    TextView threeTv = findTextViewById(R.id.threeTv, view);

                    ImageView oneIv = findImageViewById(R.id.oneIv, view);
                    ImageView twoIv = findImageViewById(R.id.twoIv, view);
                    ImageView threeIv = findImageViewById(R.id.threeIv, view);

                    {
                        Focus focus = focuses.get(0);
                        setImageViewBg(oneIv, focus.getIcon(), R.drawable.icon_shequ_top_mike_bean);
                        setText(oneTv, focus.getTitle());
                    }
                    {
                        Focus focus = focuses.get(1);
                        setImageViewBg(twoIv, focus.getIcon(), R.drawable.icon_shequ_top_mike_bean);
                        setText(twoTv, focus.getTitle());
                    }
                    {
                        Focus focus = focuses.get(2);
                        setImageViewBg(threeIv, focus.getIcon(), R.drawable.icon_shequ_top_mike_bean);
                        setText(threeTv, focus.getTitle());
                    }
                    ActShequ.this.setClick(R.id.oneRl, view);
                    ActShequ.this.setClick(R.id.twoRl, view);
                    ActShequ.this.setClick(R.id.threeRl, view);
                }
            } else if (position == getCount() - 2 && shequs.get(position - 1).getId() == -2) {
                // Reached for the second-to-last row when it holds the local -2 entry; e.g. 5
                // communities plus 2 local entries give 8 rows, so row 6 shows shequs[5].
                Shequ shequ = shequs.get(position - 1);
                view = inflate(R.layout.a_act_shequ_list_item_baby);
                TextView titleTv = findTextViewById(R.id.titleTv, view);
                setText(titleTv, shequ.getName());

                TextView infoTv = findTextViewById(R.id.infoTv, view);
                setText(infoTv, shequ.getInfo());
            } else if (position == getCount() - 1 && shequs.get(position - 1).getId() == -1) {
                // The last row gets the city layout when it holds the local -1 entry; e.g. row 7
                // of 8 shows shequs[6].
                Shequ shequ = shequs.get(position - 1);
                view = inflate(R.layout.a_act_shequ_list_item_city);
                TextView titleTv = findTextViewById(R.id.titleTv, view);
                setText(titleTv, shequ.getName());

                TextView infoTv = findTextViewById(R.id.infoTv, view);
                setText(infoTv, shequ.getInfo());
            } else {
                Shequ shequ = shequs.get(position - 1);
                view = inflate(R.layout.a_act_shequ_list_item);
                ImageView iconIv = findImageViewById(R.id.iconIv, view);
                setImageViewBg(iconIv, shequ.getBigImgurl(), R.drawable.default_avatar);

                ImageView bgIv = findImageViewById(R.id.bgIv, view);
                try {

                    // Fixed tag color parsed from an "r,g,b" string: 204,204,204 gives a light
                    // gray background.
                    String tagColor = "204,204,204";
                    String[] split = tagColor.split(",");
                    int rgb = Color.rgb(Integer.parseInt(split[0]), Integer.parseInt(split[1]),
                            Integer.parseInt(split[2]));
                    bgIv.setBackgroundColor(rgb);
                } catch (Exception e) {

                }

                TextView titleTv = findTextViewById(R.id.titleTv, view);
                setText(titleTv, shequ.getName());

                TextView infoTv = findTextViewById(R.id.infoTv, view);
                setText(infoTv, shequ.getInfo());

                TextView countTv = findTextViewById(R.id.countTv, view);
                setText(countTv, shequ.getTopicCount());

                LinearLayout topLl = findLinearLayoutById(R.id.topLl, view);
                // Only the first community row shows the top strip.
                viewVisible(topLl, position == 1);

                LinearLayout bgLl = findLinearLayoutById(R.id.bgLl, view);
                // Rows alternate backgrounds, odd positions white and even gray, so the first
                // community row is white.
                bgLl.setBackgroundResource(position % 2 == 1 ? R.drawable.bg_shequ_list_mid_white
                        : R.drawable.bg_shequ_list_mid_gray);
            }
            return view;
        }

        @Override
        public Activity getAdapActivity() {
            return ActShequ.this.getActivity();
        }

        @Override
        public Context getContext() {
            // The adapter works with the application context rather than the activity.
            return ActShequ.this.getApplicationContext();
        }

    }

}

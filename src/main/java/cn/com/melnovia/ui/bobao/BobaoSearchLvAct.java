/*
 * Shows a paged list of search results for the keyword passed in the launching intent under
 * "searchKeyword". onCreateAct sends the first search request from sequence 0, with this activity
 * receiving the reply. The handler tagged TS_SEARCH_BOBAO parses the reply into Bobao objects and
 * replaces the adapter contents, or closes the screen when nothing matched. The footer row built
 * in initLv reads hasMore: when it is true, the footer is a clickable row bound to clickMore,
 * which requests the next page from fromSeq, and the TS_SEARCH_BOBAO_MORE handler appends that
 * page. Both handlers rewrite hasMore and fromSeq, so the footer and the next request follow the
 * latest page.
 */
package cn.com.melnovia.ui.bobao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.BroadAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.Bobao;
import cn.com.melnovia.ui.adapter.BobaoSearchAdap;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.bobao.ActBobaoDetail;
import com.sellatro.baby.core.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BobaoSearchLvAct extends BaseActivity {
    private BobaoSearchAdap bobaoSearchAdap;
    /**
     * Paging cursor: the seq of the last item in the most recently parsed page, sent as the start
     * point of the next request for more. Example: a page whose items end with seq 10 leaves
     * fromSeq at 10.
     */
    private long fromSeq;
    @InjectView(R.id.i_bobao_search_lv)
    private ListView bobaoSearchLv;
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    /**
     * Set from the hasMore flag of each reply, and decides which footer moreView builds.
     */
    private boolean hasMore;
    private String keyword;
    private AlertDialog alertDialog;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.i_bobao_search_lv);
        this.keyword = getIntent().getStringExtra("searchKeyword");
        // Kept so the first-page handler can cancel it once the reply is processed, whether or not
        // parsing succeeded.
        this.alertDialog = getAlertDialog();
        onInitView();
        BroadAPI broadAPI = new BroadAPI(getContext());
        broadAPI.getSearchTask(0L, keyword, getPageSize(), this);
    }

    private void onInitView() {
        viewGone(R.id.i_title_bar_ib_right);
        viewGone(R.id.i_title_bar_ib_left);
        setText(titleTv, "播报搜索");
        initLv();
    }

    private void initLv() {
        bobaoSearchAdap = new BobaoSearchAdap(this, new MoreView() {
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
                return BobaoSearchLvAct.this.getActivity();
            }
        };
        bobaoSearchLv.setAdapter(bobaoSearchAdap);
        bobaoSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with a positive adapter id open the detail screen, with that id passed
                // as "id". Other rows are ignored.
                if (id > 0) {
                    Intent intent = new Intent(BobaoSearchLvAct.this, ActBobaoDetail.class);
                    intent.putExtra("id", id);
                    openActForNew(intent);
                }
            }
        });
    }

    @ClickMethod(value = R.id.i_bobao_list_item_more_ll_total)
    protected void clickMore(View view) {
        BroadAPI broadAPI = new BroadAPI(getContext());
        // Continues after the last loaded item. fromSeq is changed only by the response handlers.
        broadAPI.getSearchMoreTask(fromSeq, keyword, getPageSize(), this);
    }

    @HttpMethod(TaskType.TS_SEARCH_BOBAO)
    protected void getSearchBobaoList(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            hasMore = jo.getBoolean("hasMore");
            JSONArray resultReturnData = resultReturnDataArray(jo);
            // An empty result closes the screen and shows the no-results toast instead of an empty
            // list.
            if (resultReturnData.length() == 0) {
                closeAct();
                toast("没有搜到相关内容");
            } else {
                if (jaIsNotBlank(resultReturnData)) {
                    ArrayList<Bobao> bobaoLists = new ArrayList<Bobao>();
                    for (int i = 0; i < resultReturnData.length(); i++) {
                        Bobao bobao = BeanUtils.nowBean(Bobao.class, resultReturnData.getJSONObject(i));
                        bobaoLists.add(bobao);
                        // The last element's seq becomes the cursor for the next page.
                        if (i == resultReturnData.length() - 1) {
                            fromSeq = bobao.getSeq();
                        }
                    }
                    // Replaces the adapter contents, unlike the append used for later pages.
                    bobaoSearchAdap.setBobaos(bobaoLists);

                }
            }
        } catch (Exception e) {
            // Any parse or mapping failure is only logged, and the list keeps its previous
            // contents.
            logThrowable(e);
        }
        // Sits outside the try, so the dialog is cancelled even when the reply fails to parse.
        dialogCancel(alertDialog);
    }

    @HttpMethod(TaskType.TS_SEARCH_BOBAO_MORE)
    protected void getSearchBobaoMoreList(String data, int responseCode) {
        try {
            JSONObject jo = new JSONObject(data);
            // A false value here turns the footer into the no-item row the next time moreView
            // runs.
            hasMore = jo.getBoolean("hasMore");
            JSONArray resultReturnData = resultReturnDataArray(jo);
            ArrayList<Bobao> bobaoLists = new ArrayList<Bobao>();
            if (jaIsNotBlank(resultReturnData)) {
                for (int i = 0; i < resultReturnData.length(); i++) {
                    Bobao bobao = BeanUtils.nowBean(Bobao.class, resultReturnData.getJSONObject(i));
                    bobaoLists.add(bobao);
                    if (i == resultReturnData.length() - 1) {
                        fromSeq = bobao.getSeq();
                    }
                }

            }

            // Appends the page. This is called even when the parsed list is empty, and in that
            // case fromSeq keeps its old value.
            bobaoSearchAdap.setBobaosMore(bobaoLists);
        } catch (Exception e) {
            logThrowable(e);
        }
    }

}

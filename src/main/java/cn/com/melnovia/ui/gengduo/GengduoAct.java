/*
 * Builds the "More" tab: a list whose rows each show up to three icon tiles, followed by one
 * login/logout button row. The tile data arrives asynchronously; onCreateAct sets up the adapter
 * first and then requests the data, and moreTask fills focuslist and refreshes the adapter when
 * the response arrives. Tapping a tile either opens an external link, opens the share flow
 * (depending on login and stored token state), or opens FocusAct with the tile's URL. The footer
 * button's label follows hasUser() and is refreshed again in onResumeAct.
 */
package cn.com.melnovia.ui.gengduo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MoreAPI;
import cn.com.melnovia.config.UserParameters;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.OpenInfo;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActShareApp;
import com.sellatro.baby.act.passport.ActBindWeibo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GengduoAct extends ActMainPage {
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    @InjectView(R.id.i_gengduo_lv)
    private ListView lv;
    /**
     * Reads focuslist on every layout pass, so it has to be notified whenever that list is
     * replaced.
     */
    private BaseAdap adap;
    private ArrayList<Focus> focuslist;
    private final String TITLE = "更多";

    /**
     * Together with FOCUS_HEIGHT, sets the 94:93 width-to-height ratio of a tile cell.
     */
    private final int FOCUS_WIDTH = 94;

    private final int FOCUS_HEIGHT = 93;

    /**
     * Usable row width, which is the screen width less 20 pixels. It is divided into three equal
     * tile cells.
     */
    private int screenWidth;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        screenWidth = ManageApp.getSreenWidth(getContext()) - 20;
        setContentView(R.layout.i_gengduo1);

        // The adapter has to exist before the request is sent, because moreTask calls
        // adap.notifyDataSetChanged() on the response.
        onInitView();

        new MoreAPI(getContext()).getMore(this);
    }

    private void onInitView() {
        setText(titleTv, TITLE);
        viewGone(R.id.i_title_bar_ib_left);
        viewGone(R.id.i_title_bar_ib_right);

        initLv();
    }

    private void initLv() {
        adap = new BaseAdap() {

            @Override
            public Activity getAdapActivity() {
                return getActivity();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The last position is always the footer button row. Every earlier position is a
                // row of up to three tiles.
                if (position != getCount() - 1) {
                    int startPosition = position * 3;
                    int size = 3;
                    // Worked example for a 720-pixel screen: screenWidth is 700, imageW is 233,
                    // and imageH is 233*93/94 = 230.
                    int imageW = screenWidth / size;
                    int padding = screenWidth - imageW * size;
                    int imageH = imageW * FOCUS_HEIGHT / FOCUS_WIDTH;
                    LinearLayout ll = new LinearLayout(getContext());

                    // The square icon is sized 20 pixels shorter than the cell height, then scaled
                    // back to the tile ratio. In the 720-pixel example this gives (230-20)*94/93 =
                    // 212, so a 212x212 icon sits in a 233x230 cell.
                    int imageWidth = (imageH - 20) * FOCUS_WIDTH / FOCUS_HEIGHT;
                    for (int i = 0; i < 3; i++) {
                        final int endPostion = startPosition + i;
                        // Skips slots past the end of the list, so the last tile row can hold
                        // fewer than three tiles.
                        if (endPostion < focuslist.size()) {
                            final Focus focus = focuslist.get(endPostion);
                            LinearLayout ivLl = (LinearLayout) inflate(R.layout.i_ll);
                            android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth,
                                    imageWidth);
                            ImageView iv = new ImageView(getContext());
                            // Tags the view with its icon URL, presumably so the image loader can
                            // match a finished load to a view that may have been reused.
                            iv.setTag(focus.getIcon());
                            ivLl.addView(iv, lp);
                            setImageView(iv, focus.getIcon(), R.drawable.zhuanti_tuijian_bt_unpress);
                            android.widget.LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(imageW,
                                    imageH);
                            // Only the first cell gets the 10-pixel left inset.
                            if (i == 0) {
                                lp1.setMargins(10, 0, 0, 0);
                            }
                            ll.addView(ivLl, lp1);

                            iv.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String hrefUrl = focus.getHrefUrl();
                                    // Links with this store prefix are handed to the system
                                    // through ACTION_VIEW, so they leave the app.
                                    if (hrefUrl.startsWith("https://itunes.apple.com/cn/app")) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hrefUrl)));
                                    } else if (hrefUrl
                                            .equals("http://203.0.113.10:9080/wbclient/more/weiboshare.do")) {
                                        if (hasUser()) {
                                            OpenInfo openInfo = UserParameters.WEIBO;
                                            if (openInfo == null || openInfo.getExpiresTime() < System.currentTimeMillis()) {
                                                Intent intent = new Intent(GengduoAct.this, ActBindWeibo.class);
                                                openActForNew(intent);
                                            } else {
                                                Intent intent = new Intent(GengduoAct.this, ActShareApp.class);
                                                openActForNew(intent);
                                            }

                                        } else {
                                            toast("请先登录");
                                        }
                                    } else {
                                        // Any other link opens in FocusAct, with the URL passed in
                                        // the "url" extra.
                                        Intent intent = new Intent(getContext(), FocusAct.class);
                                        intent.putExtra("url", hrefUrl);
                                        openActForNew(intent);
                                    }
                                }
                            });
                        }
                    }
                    return ll;
                } else {
                    View v = inflate(R.layout.i_bt);
                    Button bt = findButtonById(R.id.i_bt_bt, v);
                    if (hasUser()) {
                        bt.setText("退出登录");
                    } else {
                        bt.setText("登录");
                    }
                    // The activity itself is the click listener, and btClick is the method bound
                    // to this button id.
                    bt.setOnClickListener(GengduoAct.this);
                    return v;
                }
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public Context getContext() {
                return getApplicationContext();
            }

            @Override
            public int getCount() {
                // Row count is size/3 + 2. For example, 7 tiles give 2 + 2 = 4 rows: positions 0–2
                // hold tiles 0–6, and position 3 is the button. With no data there is only the
                // button row.
                if (focuslist != null && focuslist.size() > 0) {
                    return focuslist.size() / 3 + 2;
                } else {
                    return 1;
                }
            }
        };
        lv.setAdapter(adap);
    }

    @Override
    public void onResumeAct() {
        super.onResumeAct();
        // findViewById returns null while the footer row is not currently laid out. When the row
        // exists, this relabels it after returning from another screen, such as login.
        Button bt = (Button) lv.findViewById(R.id.i_bt_bt);
        if (bt != null) {
            if (hasUser()) {
                bt.setText("退出登录");
            } else {
                bt.setText("登录");
            }
        }
    }

    /**
     * Receives the response for the request sent in onCreateAct. The list is replaced only when
     * the result array is non-blank, so an empty reply keeps whatever was shown before.
     */
    @HttpMethod(TaskType.TS_GET_MORE)
    protected void moreTask(String s, int responseCode) {
        try {
            JSONObject jo = new JSONObject(s);
            JSONArray resultReturnData = resultReturnDataArray(jo);
            if (jaIsNotBlank(resultReturnData)) {
                focuslist = new ArrayList<Focus>();
                for (int i = 0; i < resultReturnData.length(); i++) {
                    // Each JSON object is mapped to a Focus bean in order, so tile order follows
                    // the server array.
                    Focus focus = BeanUtils.nowBean(Focus.class, resultReturnData.getJSONObject(i));
                    focuslist.add(focus);
                }
                adap.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Parse failures are only logged, and the list stays unchanged.
            logThrowable(e);
        }
    }

    @ClickMethod(R.id.i_bt_bt)
    protected void btClick(View v) {
        try {
            // Logged in: log out, relabel this button directly, close the dialog and show a
            // success toast. Logged out: the main tab activity starts the login flow.
            if (hasUser()) {
                AlertDialog dialog = getAlertDialog();
                AccountManager.getInstance().logout(getContext());
                Button bt = (Button) v;
                bt.setText("登录");
                dialogCancel(dialog);
                toast("退出成功");
            } else {
                MainService.mainTabAct.toLogin();
            }
        } catch (Exception e) {
            logThrowable(e);
        }
    }
}

/*
 * Drives a home screen that shows a rotating image banner, a row of up to seven category buttons
 * and a paged article list, all inside one HeadListView. Startup runs in a fixed order:
 * onCreateAct requests the category list, the response builds the views in initView, and initView
 * then calls onRefresh to request the banner and the first page of the selected category.
 * Responses come back through methods tagged with @HttpMethod, which store results in fields
 * shared with the two adapters. BobaoAdap reads bobaos, lunbos, cats, hasMore and newIndex every
 * time it draws. The footer row, the list response handler and category switching coordinate
 * paging through fromSeq and loadingMore.
 */
package com.sellatro.baby.act.zhima;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.BroadAPI;
import cn.com.melnovia.api.ZhimaAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.Bobao;
import cn.com.melnovia.model.Lunbo;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.bobao.ActBobaoDetail;
import com.sellatro.baby.act.bobao.ActZhuanTi;
import com.sellatro.baby.bean.BobaoCat;
import com.sellatro.baby.bean.ReturnArray;
import cn.com.melnovia.compenent.HeadListView;
import com.sellatro.core.json.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 智妈主页
 */
public class ActZhima extends ActMainPage implements 
HeadListView.OnRefreshListener
{
    /**
     * Holds the banner, the in-list category row, the articles and the footer; its pull-to-refresh
     * calls back into onRefresh.
     */
    @InjectView(R.id.hlv)
    private HeadListView hlv;
    
    /**
     * Loading overlay, hidden once a list response arrives or when no categories are available.
     */
    @InjectView(R.id.progressRl)
    private RelativeLayout progressRl;
    /** 播报数据*/
    private ArrayList<Bobao> bobaos;
    /** 栏目*/
    private ArrayList<BobaoCat> cats;
    /**
     * Created in initView, so any response handler that notifies it has to run after the category
     * list has been processed.
     */
    private BobaoAdap adapter;
    /** 是否中还有更多的播报*/
    private boolean hasMore;
    /** 是否有正在进行的分页请求*/
    private boolean loadingMore;
    /** 分页参数*/
    private long fromSeq=-1;
    /**
     * Floating copy of the category bar whose buttons are oneTv to sevenTv; it is shown only after
     * the in-list category row has scrolled out of view.
     */
    @InjectView(R.id.categeryLl)
    private LinearLayout categeryLl;
    /** 标识当前是第几个栏目，栏目可以切换，因此浏览到具体的某个栏目时，该字段的值就不同*/
    private int newIndex=0;
    @InjectView(R.id.oneTv)
    private TextView oneTv;
    
    /**
     * Builds the footer row; building it is also what triggers loading the next page.
     */
    private MoreView moreView;
    @InjectView(R.id.twoTv)
    private TextView twoTv;
    @InjectView(R.id.threeTv)
    private TextView threeTv;
    @InjectView(R.id.fourTv)
    private TextView fourTv;
    @InjectView(R.id.fiveTv)
    private TextView fiveTv;
    @InjectView(R.id.sixTv)
    private TextView sixTv;
    @InjectView(R.id.sevenTv)
    private TextView sevenTv;
    
    /**
     * Obtained in onCreateAct and dismissed after the category list response has been handled.
     */
    private AlertDialog dialog;
    /**
     * The seven floating-bar buttons in order, filled in initView; index i pairs with cats.get(i)
     * and with clickTv(i).
     */
    private TextView []ibs;
    /** 列表中栏目行里的栏目按钮*/
    private TextView []tvs;
    /**
     * Null until the banner pager is first built in BobaoAdap.getView, which is why getLunboHttp
     * checks it before notifying.
     */
    private ImageAdapter imageAdapter;
    
    @Override
    public void onCreateAct(Bundle savedInstanceState)
    {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_zhima);
        dialog=this.getAlertDialog();
        
        // Nothing else is requested until the categories arrive; tsZhimaCatList handles the
        // response, builds the views and starts the first refresh.
        new ZhimaAPI(this.getContext()).getCatList(this.getHttpCallBack());
    }
    
    /** 处理栏目列表的返回数据*/
    @HttpMethod(TaskType.TS_ZHIMA_CAT_LIST)
    protected void tsZhimaCatList(String json,int responseCode)
    {
        try
        {
            JSONObject jo=new JSONObject(json);
            // backReturnDataArray takes the data array out of the response, and each element
            // becomes a BobaoCat in server order, which fixes which button index maps to which
            // category.
            JSONArray ja=this.backReturnDataArray(jo);
            cats=new ArrayList<BobaoCat>();
            for (int i = 0; i < ja.length(); i++)
            {
                BobaoCat cat= JsonUtils.jsonObjectToBean(BobaoCat.class, ja.getJSONObject(i));
                cats.add(cat);
            }
        }
        catch(Exception e)
        {
            this.logThrowable(e);
            // If parsing failed before cats was created, an empty list is put in its place so
            // initView and onRefresh can call size() on it.
            if(cats==null)
            {
                cats=new ArrayList<BobaoCat>();
            }
        }
        // initView runs even when parsing failed, in which case cats may be empty or partly
        // filled.
        this.initView();
        this.dialogCancel(dialog);
    }
    /** 初始化界面*/
    private void initView()
    {
        // Buttons are paired with categories by position: with five categories, buttons 0 to 4
        // show their names, and cats.get(5) throws for the sixth and seventh buttons, which the
        // catch turns into hiding them.
        ibs=new TextView[]{oneTv,twoTv,threeTv,fourTv,fiveTv,sixTv,sevenTv};
        for (int i=0;i<ibs.length;i++)
        {
            final int i2=i;
            TextView tv=ibs[i2];
            try
            {
                BobaoCat bobaoCat=cats.get(i2);
                viewShow(tv);
                tv.setText(bobaoCat.getCatName());
                // The selected category gets the pressed background; newIndex is 0 on the first
                // build.
                if(i2==newIndex)
                {
                    tv.setBackgroundResource(R.drawable.bg_zhima_cat_press);
                }
                else
                {
                    tv.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                // setClick routes taps to the @ClickMethod handlers clickOne to clickSeven.
                this.setClick(tv);
            }
            catch(Exception e)
            {
                this.viewGone(tv);
            }
        }
        
        moreView=new MoreView()
        {
            @Override
            public View moreView(int adjustWidth, Object obj)
            {
                LinearLayout moreView=(LinearLayout)ActZhima.this.inflate(R.layout.a_more_view);
                moreView.setBackgroundColor(ActZhima.this.getResources().getColor(R.color.bobao_more_bg));
                TextView moreTv=findTextViewById(R.id.moreTv,moreView);
                ProgressBar pb=findProgressBarById(R.id.pb,moreView);
                if(hasMore)
                {
                    ActZhima.this.setText(moreTv,"上拉查看更多");
                    ActZhima.this.viewShow(pb);
                    
                    BroadAPI broadAPI=null;
                    // A page request is already pending, so the footer is returned without sending
                    // another; getBobaoHttp clears loadingMore again.
                    if(loadingMore)
                    {
                        return moreView;
                    }
                    
                    // The last category uses a different request, getSubList, and its rows open
                    // ActZhuanTi instead of article details.
                    if(newIndex==cats.size()-1)
                    {
                        broadAPI=new BroadAPI(ActZhima.this.getContext());
                        loadingMore=true;
                        broadAPI.getSubList(fromSeq,ActZhima.this.getPageSize(),ActZhima.this.getHttpCallBack());
                        return moreView;
                    }
                    
                    BobaoCat bobaoCat=cats.get(newIndex);
                    long id=bobaoCat.getId();
                    // A category without a positive id sends no request and leaves loadingMore
                    // false.
                    if(id>0)
                    {
                        broadAPI=new BroadAPI(ActZhima.this.getContext());
                        loadingMore=true;
                        broadAPI.getCatCnList(id,fromSeq,ActZhima.this.getPageSize(),ActZhima.this.getHttpCallBack());
                        return moreView;
                    }
                    
                }
                else
                {
                    // When hasMore is false, the footer shows only the end-of-list text, with the
                    // spinner hidden.
                    ActZhima.this.setText(moreTv,"没有更多内容了");
                    ActZhima.this.viewGone(pb);
                }
                return moreView;
            }
        };
        
        adapter=new BobaoAdap();
        hlv.setAdapter(adapter);
        hlv.setonRefreshListener(this);
        
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long id)
            {
                // Row ids come from BobaoAdap.getItemId, which returns -1 for the banner, category
                // and footer rows, so the id>0 checks ignore taps on those rows.
                if(newIndex==cats.size()-1)
                {
                    if(id>0)
                    {
                        Intent intent=new Intent(ActZhima.this.getContext(),ActZhuanTi.class);
                        intent.putExtra("subId",id);
                        ActZhima.this.openActForNew(intent);
                    }
                }
                else
                {
                    if(id>0)
                    {
                        Intent intent=new Intent(ActZhima.this.getContext(),ActBobaoDetail.class);
                        intent.putExtra("id",id);
                        intent.putExtra("is_bobao",true);
                        ActZhima.this.openActForNew(intent);
                    }
                }
            }
        });
        
        hlv.setOnMyScrollListener(new HeadListView.MyScollCallBack()
        {
            
            @Override
            public void callBack(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
                // Positions 0 and 1 are the banner and the in-list category row; once the first
                // visible row is 2 or more, those buttons are off screen and the floating bar
                // takes their place.
                if(firstVisibleItem<=1)
                {
                    ActZhima.this.viewGone(categeryLl);
                }
                else if(firstVisibleItem>=2)
                {
                    ActZhima.this.viewShow(categeryLl);
                }
            }
        });
        // The first refresh runs only after the adapter and listeners exist, because its responses
        // notify adapter.
        this.onRefresh();
    }
    
    /**
     * Banner items, set by getLunboHttp to the response, the cached copy or an empty list, so they
     * are non-null after the first banner response.
     */
    private ArrayList<Lunbo> lunbos;
    /** 下拉刷新和手动刷新时调用第一页，fromSeq为0*/
    @Override
    public void onRefresh()
    {
        // fromSeq 0 marks a first-page request, so getBobaoHttp replaces bobaos instead of
        // appending to it.
        fromSeq=0;
        ZhimaAPI zhimaAPI=new ZhimaAPI(this.getContext());
        // The banner request goes out even when there are no categories.
        zhimaAPI.getLunbo(getHttpCallBack());
        
        // Requires cats to be non-empty; if the category list failed to load, no list request is
        // sent.
        if(cats==null||cats.isEmpty())
        {
            this.viewGone(progressRl);
            hlv.onRefreshComplete();
            return;
        }
        BobaoCat bobaoCat=cats.get(newIndex);
        long id=bobaoCat.getId();
        // A category whose id is not positive sends no list request here.
        if(id>0)
        {
            BroadAPI broadAPI=new BroadAPI(this.getContext());
            broadAPI.getCatCnList(id,fromSeq,this.getPageSize(),this.getHttpCallBack());
        }
    }
    
    @HttpMethod({TaskType.TS_GET_BOBAO,TaskType.TS_GET_JINGHUA,TaskType.TS_GET_CAT_CN_LIST})
    protected void getBobaoHttp(String json,int responseCode)
    {
        // Cleared first, whether or not the response succeeded, so the footer may request again
        // the next time it is drawn.
        loadingMore=false;
        ReturnArray<Bobao> ra=getReturnArray(Bobao.class,json);
        if(this.raOk(ra))
        {
            ArrayList<Bobao> bobaos=ra.getReturnArray();
            /** 当分页参数大于零时，不需要重置模型*/
            if (fromSeq <= 0)
            {
                this.bobaos=bobaos;
                // The first page is cached under the name "bobaos" so that a later failed
                // first-page load can show it.
                cacheObjByMd5Name(bobaos, "bobaos");
            }
            else
            {
                this.bobaos.addAll(bobaos);
            }
        }
        else
        {
            // Only a failed first-page load falls back to the cache; a failed next-page load keeps
            // the list as it was.
            if (fromSeq <= 0)
            {
                this.bobaos=this.getCacheArrayByMd5Name(Bobao.class,"bobaos");
            }
        }
        // hasMore is taken from ra even when raOk fails.
        hasMore=ra.isHasMore();
        if(this.bobaos!=null&&this.bobaos.size()>0)
        {
            // The next page starts from the seq of the last loaded item: if the last of 20 items
            // has seq 1234, the footer's next request passes 1234, and because that is above zero
            // the response is appended; a last seq of 0 or less would make the next page replace
            // the list.
            fromSeq=this.bobaos.get(this.bobaos.size()-1).getSeq();
        }
        this.adapter.notifyDataSetChanged();
        
        // The overlay and the pull-to-refresh indicator are cleared on every list response.
        this.viewGone(progressRl);
        hlv.onRefreshComplete();
        
    }
    
    @HttpMethod(TaskType.TS_GET_LUNBO)
    protected void getLunboHttp(String json,int responseCode)
    {
        // Same pattern as the list: fresh data is cached under "lunbos", and a failed request
        // falls back to the cache.
        ReturnArray<Lunbo> ra=this.getReturnArray(Lunbo.class,json);
        if(raOk(ra))
        {
            lunbos=ra.getReturnArray();
            this.cacheObjByMd5Name(lunbos, "lunbos");
        }
        else
        {
            lunbos=this.getCacheArrayByMd5Name(Lunbo.class,"lunbos");
        }
        if(lunbos==null)
        {
            lunbos=new ArrayList<Lunbo>();
        }
        if(imageAdapter!=null)
        {
            imageAdapter.notifyDataSetChanged();
        }
        // Row 0 is redrawn, but the pager is built only on the first draw that finds banner items
        // (see isLunbo).
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Row layout: position 0 is the banner, 1 is the in-list category row, 2 to bobaos.size()+1
     * are the articles, and the last row is the footer.
     */
    class BobaoAdap extends BaseAdap
    {
        private View lunboView;
        
        @Override
        public Activity getAdapActivity()
        {
            return ActZhima.this.getActivity();
        }
        
        @Override
        public Context getContext()
        {
            return ActZhima.this.getApplicationContext();
        }
        
        @Override
        public int getCount()
        {
            // The three extra rows are the banner, the category row and the footer; with 10
            // articles, getCount is 13 and the footer sits at position 12.
            return bobaos==null?3:bobaos.size()+3;
        }

        @Override
        public Object getItem(int arg0)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            try
            {
                // Articles start at position 2; for the banner, the category row or the footer the
                // index is out of range, or bobaos is null, so the exception is logged and -1 is
                // returned.
                Bobao bobao=bobaos.get(position-2);
                return bobao.getId();
            }
            catch(Exception e)
            {
                this.logThrowable(e);
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if(position==getCount()-1)
            {
                // Building the footer view is what requests the next page: when the list draws
                // the last row while hasMore is set and no page request is pending, a request is
                // sent with the current fromSeq.
                return moreView.moreView(0,null);
            }
            if(position==0)
            {
                // The banner view is inflated once and reused on every redraw.
                if(lunboView==null)
                {
                    lunboView=this.inflate(R.layout.a_act_bobao_main_lunbos);
                }
                // isLunbo guards the one-time setup of the pager, the dots and the rotation
                // thread; once it is set, later draws just return lunboView, and new data reaches
                // the pager only through imageAdapter.notifyDataSetChanged.
                if(!isLunbo)
                {
                    RelativeLayout lunboRl=findRelativeLayoutById(R.id.lunboRl,lunboView);
                    if(lunbos!=null&&lunbos.size()>0)
                    {
                        isLunbo=true;
                        viewShow(lunboRl);
                        LinearLayout lunboLl=(LinearLayout)lunboView.findViewById(R.id.lunboLl);
                        final ViewPager viewPager=new ViewPager(getContext());
                        // The pager is sized from a 640 by 380 design size converted by
                        // designWidthToAdaptiveWidth.
                        LinearLayout.LayoutParams ivLp=new LinearLayout.LayoutParams(designWidthToAdaptiveWidth(640),designWidthToAdaptiveWidth(380));
                        lunboLl.addView(viewPager,ivLp);
                        imageAdapter=new ImageAdapter();
                        viewPager.setAdapter(imageAdapter);
                        final LinearLayout pointLl=(LinearLayout)lunboView.findViewById(R.id.pointLl);
                        pointLl.removeAllViews();
                        
                        // One dot per banner item; the first dot starts filled, and dot_iv_null is
                        // visible on every dot except the first.
                        for(int i=0;i<lunbos.size();i++)
                        {
                            View inflate=inflate(R.layout.a_dot);
                            ImageView dotIv=findImageViewById(R.id.dot_iv_dot,inflate);
                            dotIv.setBackgroundResource(i==0?R.drawable.dot_full:R.drawable.dot_empty);
                            ImageView nullIv=findImageViewById(R.id.dot_iv_null,inflate);
                            viewVisible(nullIv,i!=0);
                            
                            pointLl.addView(inflate);
                        }
                        
                        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                        {
                            
                            @Override
                            public void onPageSelected(int position)
                            {
                                // The dot count equals lunbos.size() at setup; the loop stops at
                                // the smaller of the current size and the dot count.
                                for (int i = 0; i < lunbos.size() && i < pointLl.getChildCount(); i++)
                                {

                                    ImageView iv = findImageViewById(R.id.dot_iv_dot,
                                            pointLl.getChildAt(i));
                                    iv.setBackgroundResource((i == position) ? R.drawable.dot_full
                                            : R.drawable.dot_empty);
                                }
                            }
                            
                            @Override
                            public void onPageScrolled(int arg0, float arg1, int arg2)
                            {
                            }
                            
                            @Override
                            public void onPageScrollStateChanged(int arg0)
                            {
                            }
                        });
                        // The Handler is created on the thread running getView, and the background
                        // loop sends it page indexes in msg.what, so setCurrentItem runs on that
                        // thread and not on the sleeping one.
                        final Handler handler = new Handler()
                        {
                            @Override
                            public void handleMessage(Message msg)
                            {
                                viewPager.setCurrentItem(msg.what);
                                super.handleMessage(msg);
                            }
                        };
                        // 每5秒自动切换到下一张轮播图，到最后一张后回到第一张
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The loop ends once the activity is finishing; until then it
                                // keeps posting page changes, holding references to viewPager
                                // and this activity.
                                while (!ActZhima.this.getActivity().isFinishing())
                                {
                                    try
                                    {
                                        Thread.sleep(5000);
                                        // The next page wraps around: with 3 banner items and page
                                        // 2 showing, po becomes 3, which is above 2, so it resets
                                        // to 0.
                                        int po = viewPager.getCurrentItem() + 1;
                                        if (po > lunbos.size() - 1)
                                        {
                                            po = 0;
                                        }
                                        handler.sendEmptyMessage(po);
                                    }
                                    catch (InterruptedException e)
                                    {
                                        // An interrupt is only printed, and the loop goes on.
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }).start();
                    }
                    else
                    {
                        // With no banner items the banner area is hidden, and setup is tried again
                        // on a later draw.
                        isLunbo=false;
                        this.viewGone(lunboRl);
                    }
                }
                return lunboView;
            }
            if(position==1)
            {
                // The category row is inflated fresh on each draw and tvs is replaced with its
                // buttons, so clickTv always recolors the most recently built row.
                View view=this.inflate(R.layout.a_act_zhima_cat);
                tvs=new TextView[]{findTextViewById(R.id.oneTv,view),findTextViewById(R.id.twoTv,view),findTextViewById(R.id.threeTv,view),findTextViewById(R.id.fourTv,view),findTextViewById(R.id.fiveTv,view),findTextViewById(R.id.sixTv,view),findTextViewById(R.id.sevenTv,view)};
                for (int i=0;i<tvs.length;i++)
                {
                    TextView tv=tvs[i];
                    try
                    {
                        // Same pairing as in initView: buttons past the end of cats are hidden
                        // through the caught exception.
                        BobaoCat bobaoCat=cats.get(i);
                        viewShow(tv);
                        tv.setText(bobaoCat.getCatName());
                        if(i==newIndex)
                        {
                            tv.setBackgroundResource(R.drawable.bg_zhima_cat_press);
                        }
                        else
                        {
                            tv.setBackgroundColor(ActZhima.this.getResources().getColor(R.color.transparent));
                        }
                        // These buttons share ids with the floating bar, so setClick sends their
                        // taps to the same clickOne to clickSeven handlers.
                        ActZhima.this.setClick(tv);
                    }
                    catch(Exception e)
                    {
                        this.viewGone(tv);
                    }
                }
                return view;
            }
            
            // Article rows are inflated anew on each draw; convertView is not reused.
            View view=this.inflate(R.layout.a_act_bobao_main_list_item);
            ImageView imageIv=findImageViewById(R.id.imageIv,view);
            TextView titleTv=findTextViewById(R.id.titleTv,view);
            TextView typeTv=findTextViewById(R.id.typeTv,view);
            TextView contentTv=findTextViewById(R.id.contentTv,view);
            TextView readCountTv=findTextViewById(R.id.readCountTv,view);
            
            Bobao bobao=bobaos.get(position-2);
            this.setImageViewBg(imageIv,bobao.getImageUrl(),R.drawable.default_avatar);
            this.setText(titleTv,bobao.getTitle());
            
            String info=bobao.getInfo();
            // Summaries of 25 or more characters are cut to their first 24 plus an ellipsis, so a
            // 30-character text becomes 24 characters followed by "···".
            if(info.length()>=25)
            {
                info=info.substring(0,24)+"···";
            }
            this.setText(contentTv,info);
            this.setText(readCountTv,"阅读："+bobao.getReadCount());
            String tagText=bobao.getTagText();
            if(StringUtils.isNotBlank(tagText))
            {
                this.viewShow(typeTv);
                this.setText(typeTv,tagText);
                try
                {
                    String tagColor=bobao.getTagColor();
                    // tagColor is read as three comma-separated decimal parts for red, green and
                    // blue; any parse or index failure is swallowed and the tag keeps its default
                    // background.
                    String []colors=tagColor.split(",");
                    int rgb=Color.rgb(Integer.parseInt(colors[0]),Integer.parseInt(colors[1]),Integer.parseInt(colors[2]));
                    typeTv.setBackgroundColor(rgb);
                }catch(Exception e)
                {
                    
                }
            }
            else
            {
                this.viewGone(typeTv);
            }
            return view;
        }
        /**
         * Set once the banner pager has been built, and reset to false only when a draw finds no
         * banner items.
         */
        private boolean isLunbo;
    }
    
    /**
     * Page adapter for the banner; it reads lunbos live, so its count follows whatever
     * getLunboHttp last stored.
     */
    public class ImageAdapter extends PagerAdapter
    {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
        
        @Override
        public int getCount()
        {
            return lunbos == null ? 0 : lunbos.size();
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {

            View inflate = inflate(R.layout.a_act_bobao_main_lunbo);
            ImageView lunboIv=findImageViewById(R.id.lunboIv, inflate);
            final Lunbo lunbo = lunbos.get(position);
            setImageViewBg(lunboIv, lunbo.getImageUrl());
            lunboIv.setOnClickListener(new View.OnClickListener()
            {
                private final String URL_EX = "http://access.portal.example/portal/broad/info.do?id=";

                @Override
                public void onClick(View v)
                {
                    String hrefUrl = lunbo.getHrefUrl();
                    // The article id is whatever follows the fixed URL_EX prefix; the prefix
                    // itself is not checked, and a link whose remainder is not a number is
                    // ignored.
                    long id = -1;
                    try
                    {
                        id = Long.valueOf(hrefUrl.substring(URL_EX
                                .length()));
                    }
                    catch (Exception e)
                    {
                        ActZhima.this.logThrowable(e);
                    }
                    if (id > 0)
                    {
                        Intent intent = new Intent(ActZhima.this.getContext(), ActBobaoDetail.class);
                        intent.putExtra("id", id);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActZhima.this.openAct(intent);
                    }
                }
                
            });
            // The page is tagged with its position so that destroyItem can find and remove the
            // same view.
            inflate.setTag(position);
            container.addView(inflate);
            return inflate;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(container.findViewWithTag(position));
        }

    }
    
    /**
     * Each handler passes its button's fixed index, which is also the index into cats, ibs and
     * tvs.
     */
    @ClickMethod(R.id.oneTv)
    protected void clickOne(View v)
    {
        clickTv(0);
    }
    @ClickMethod(R.id.twoTv)
    protected void clickTwo(View v)
    {
        clickTv(1);
    }
    @ClickMethod(R.id.threeTv)
    protected void clickThree(View v)
    {
        clickTv(2);
    }
    @ClickMethod(R.id.fourTv)
    protected void clickFour(View v)
    {
        clickTv(3);
    }
    @ClickMethod(R.id.fiveTv)
    protected void clickFive(View v)
    {
        clickTv(4);
    }
    @ClickMethod(R.id.sixTv)
    protected void clickSix(View v)
    {
        clickTv(5);
    }
    @ClickMethod(R.id.sevenTv)
    protected void clickSeven(View v)
    {
        clickTv(6);
    }
    /**
     * Switches the selected category: it recolors both button sets, records newIndex and requests
     * that category's first page; tapping the category already selected does nothing.
     */
    private void clickTv(int index)
    {
        if(newIndex==index)
        {
            return;
        }
        // Any index without a matching button throws inside the try, and that index is skipped.
        for (int i=0;i<cats.size();i++)
        {
            try
            {
                TextView tv=ibs[i];
                TextView tv1=tvs[i];
                if(i==index)
                {
                    tv.setBackgroundResource(R.drawable.bg_zhima_cat_press);
                    tv1.setBackgroundResource(R.drawable.bg_zhima_cat_press);
                }
                else
                {
                    tv.setBackgroundColor(getResources().getColor(R.color.transparent));
                    tv1.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
            catch(Exception e)
            {
            }
        }
        newIndex=index;
        // fromSeq is reset to 0 so the response replaces bobaos; the old list stays on screen
        // until that response arrives.
        this.fromSeq=0;
        BobaoCat bobaoCat=cats.get(index);
        long id=bobaoCat.getId();
        if(id>0)
        {
            BroadAPI broadAPI=new BroadAPI(this.getContext());
            // For a category with a non-positive id no request is sent, although newIndex has
            // already changed.
            broadAPI.getCatCnList(id,fromSeq,this.getPageSize(),this.getHttpCallBack());
        }
    }
    
}

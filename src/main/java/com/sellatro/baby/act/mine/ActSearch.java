/*
 * Runs a three-tab search screen over Bobao items, AreaContent posts and users, keeping a per-tab
 * history of recent terms next to server-supplied hot terms in one keyword list. Tapping a term or
 * the search button goes through search(), which updates the history, shows the active tab's
 * result list and sends that tab's search request; the annotated response handlers then replace or
 * append results depending on the shared fromSeq cursor. Each result adapter ends with a footer
 * row whose creation fetches the next page while the server reports more. The user tab also
 * follows, unfollows or mentions users, recording relation changes locally so redrawn rows keep
 * them.
 */
package com.sellatro.baby.act.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.BroadAPI;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.http.bean.HttpTask;
import cn.com.melnovia.http.callback.HttpCallBack;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Bobao;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.houyuan.MyInfoDetailAct;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.bobao.ActBobaoDetail;
import com.sellatro.baby.act.passport.ActLogin;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.act.shequ.ActWriteAt;
import com.sellatro.baby.bean.Kws;
import com.sellatro.baby.bean.ReturnArray;
import com.sellatro.baby.bean.Status;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.baby.view.CircularImageView;
import cn.com.melnovia.compenent.HeadListView;
import com.sellatro.core.json.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActSearch extends BaseActivity implements HeadListView.OnRefreshListener{
	@InjectView(R.id.bobaoHlv)private HeadListView bobaoHlv;
	@InjectView(R.id.statusHlv)private HeadListView statusHlv;
	@InjectView(R.id.userHlv)private HeadListView userHlv;
	@InjectView(R.id.bobaoTv)private TextView bobaoTv;
	@InjectView(R.id.statusTv)private TextView statusTv;
	@InjectView(R.id.userTv)private TextView userTv;
	@InjectView(R.id.bobaoIv)private ImageView bobaoIv;
	@InjectView(R.id.statusIv)private ImageView statusIv;
	@InjectView(R.id.userIv)private ImageView userIv;
	@InjectView(R.id.kwsHlv)private HeadListView kwsHlv;
	@InjectView(R.id.tagLl) private LinearLayout tagLl;
	@InjectView(R.id.deleteKwsIb) private ImageButton deleteKwsIb;
	@InjectView(R.id.kwsEt) private EditText kwsEt;
	/**
	 * Cache keys for the recent-term history of each tab; search() and setKws pick one by
	 * nowIndex, so the three histories never mix.
	 */
	private  final String CACHE_NAME_BOBAO_KWS="bobao_kws";
	private  final String CACHE_NAME_STATUS_KWS="status_kws";
	private  final String CACHE_NAME_USER_KWS="user_kws";
	private  final String CACHE_NAME_RELATION="relation_";
	private AdapBobao bobaoAdap;
	private AdapStatus statusAdap;
	private AdapUser userAdap;
	private KwsAdap kwsAdap;
	/**
	 * Id of the logged-in user, refreshed after a successful login in onActivityResult; stays 0
	 * when nobody is logged in.
	 */
	private long uid;
	private User user;
	/**
	 * Paging cursor shared by all three tabs: 0 asks for the first page, and after each response
	 * it holds the seq of the last loaded item. Every new search or refresh must reset it to 0
	 * first, otherwise the response would be appended to the old list instead of replacing it.
	 */
	private long fromSeq;
	/**
	 * Set from the server's hasMore flag on each response; the matching footer row reads it to
	 * decide whether to load another page.
	 */
	private boolean bobaoHasMore;
	private boolean statusHasMore;
	private boolean userHasMore;
	private ArrayList<Bobao> bobaos;
	
	private ArrayList<AreaContent> statuses;
	private ArrayList<User> users;
	/**
	 * Hot terms for the Bobao and status tabs, each already headed by a title row once loaded;
	 * they are kept apart from allKws so they can be re-appended after the history whenever the
	 * keyword list is rebuilt.
	 */
	private ArrayList<Kws> getBobaoKws;
	private ArrayList<Kws> getStatusKws;
	/**
	 * Recent terms of the active tab, first entry a title row, capped at four entries by search().
	 */
	private ArrayList<Kws> cacheKws;
	/**
	 * Exactly what the keyword list shows: the history first, then the active tab's hot terms.
	 * KwsAdap reads it directly, so every rebuild must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Kws> allKws;
	private MoreView bobaoMore;
	private MoreView statusMore;
	private MoreView userMore;
	/**
	 * Active tab: 0 Bobao, 1 status, 2 user. It selects the request, cache key and result list in
	 * search() and onRefresh.
	 */
	private int nowIndex;
	private TextView[] tvs;
	private ImageView[] ivs;
	/**
	 * Index 0 is the keyword list and 1 to 3 are the result lists, so hlvShow(nowIndex + 1) shows
	 * the active tab's results.
	 */
	private View[] views;
	private String kwsStr;
	private AlertDialog dialog;
	/**
	 * Relation changes made by taps on this screen, keyed by user id, 1 for followed and -1 for
	 * unfollowed; AdapUser prefers these over the relation the search response returned, so a
	 * redraw keeps the tapped state.
	 */
	private HashMap<Long,Integer> localRelations=new HashMap<Long,Integer>();
	/**
	 * Request code used when opening another user's profile; onActivityResult acts only on
	 * REQUEST_CODE_LOGIN.
	 */
	private final int REQUEST_CODE_BLACK=0;
	private final int REQUEST_CODE_LOGIN=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_search);
		nowIndex=0;
		fromSeq=0;
		// Without a logged-in user uid keeps its default of 0.
		User user=AccountManager.getInstance().getNowUser(getContext());
		if(user!=null){  
			uid=user.getId();
		}
		
		// Shows the clear button only while the input holds non-blank text.
		kwsEt.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String kws=s.toString();
				if(StringUtils.isNotBlank(kws)){ 
					viewShow(deleteKwsIb);
				}else{
					viewGone(deleteKwsIb);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//tag
		tvs=new TextView[]{bobaoTv,statusTv,userTv};
		ivs=new ImageView[]{bobaoIv,statusIv,userIv};
		views=new View[]{kwsHlv,bobaoHlv,statusHlv,userHlv};
		//history 
		cacheKws=getCacheArrayByMd5Name(Kws.class, CACHE_NAME_BOBAO_KWS);
		allKws=new ArrayList<Kws>();
		if(cacheKws!=null&&cacheKws.size()>0){
			allKws.addAll(cacheKws);
		}
		// Hot terms arrive asynchronously and are appended to allKws after the history by the
		// handler that receives them.
		new BroadAPI(getContext()).getSearchKws( getHttpCallBack());
		kwsAdap=new KwsAdap();
		kwsHlv.setAdapter(kwsAdap);
		kwsHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Kws kws=allKws.get(position-1);
					kwsStr=kws.getKws();
					if(StringUtils.isNotBlank(kwsStr)){ 
						if(!kws.isTitle()){ 
							fromSeq=0;
							kwsEt.setText(kwsStr);
							search();
						}
					}
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
		// The footer view is built each time the adapter draws the last row, and building it while
		// bobaoHasMore is true also requests the next page, so scrolling to the end is what loads
		// more.
		bobaoMore=new MoreView() {			
			@Override
			public View moreView(int adjustWidth, Object object) {
				LinearLayout ll=(LinearLayout) inflate(R.layout.a_more_view);
				ll.setBackgroundColor(getResources().getColor(R.color.bobao_more_bg));
				TextView moreTv=findTextViewById(R.id.moreTv, ll);
				ProgressBar pb=findProgressBarById(R.id.pb, ll);
				if(bobaoHasMore){ 
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					getBobao();
				}else{
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return ll;
			}
		};
		bobaoAdap=new AdapBobao();
		bobaoHlv.setAdapter(bobaoAdap);
		bobaoHlv.setonRefreshListener(ActSearch.this);
		bobaoHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Same one-row offset as the keyword list: row 1 is bobaos index 0.
					Bobao bobao=bobaos.get(position-1);
					Intent intent=new Intent(getContext(), ActBobaoDetail.class);
					intent.putExtra("id", bobao.getId());
					intent.putExtra("is_bobao", true);
					openActForNew(intent);
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
		
		statusMore=new MoreView() {			
			@Override
			public View moreView(int adjustWidth, Object object) {
				LinearLayout ll=(LinearLayout) inflate(R.layout.a_more_view);
				ll.setBackgroundColor(getResources().getColor(R.color.bobao_more_bg));
				TextView moreTv=findTextViewById(R.id.moreTv, ll);
				ProgressBar pb=findProgressBarById(R.id.pb, ll);
				if(statusHasMore){ 
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					getStatus();
				}else{
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return ll;
			}
		};
		statusAdap=new AdapStatus();
		statusHlv.setAdapter(statusAdap);
		statusHlv.setonRefreshListener(this);
		statusHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					AreaContent areaContent=statuses.get(position-1);
					Intent intent=new Intent(getContext(), ActStatusDetail.class);
					intent.putExtra("id", areaContent.getId());
					openAct(intent);
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
		
		userMore=new MoreView() {			
			@Override
			public View moreView(int adjustWidth, Object object) {
				LinearLayout ll=(LinearLayout) inflate(R.layout.a_more_view);
				ll.setBackgroundColor(getResources().getColor(R.color.white));
				TextView moreTv=findTextViewById(R.id.moreTv, ll);
				ProgressBar pb=findProgressBarById(R.id.pb, ll);
				if(userHasMore){ 
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					getUsers();
				}else{
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return ll;
			}
		};
		userAdap=new AdapUser();
		userHlv.setAdapter(userAdap);
		userHlv.setonRefreshListener(this);
		userHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Tapping your own row opens your own detail screen with the current user; any
					// other positive id opens that user's profile for a result.
					User user=users.get(position-1);
					logInfo("user:"+user);
					long userId=user.getId();
					if(userId>0){ 
						AccountManager am=AccountManager.getInstance();
						User nowUser=am.getNowUser(getContext());
						if(nowUser!=null&&nowUser.getId()==user.getId()){ 
							Intent intent=new Intent(getContext(), MyInfoDetailAct.class);
							intent.putExtra("user", AccountManager.getInstance().getNowUser(getContext()));
							openActForNew(intent);
						}else{
							Intent intent=new Intent(getContext(), ActUserInfo.class);
							intent.putExtra("uid", userId);
							intent.putExtra("is_back", true);
							openActForResult(intent, REQUEST_CODE_BLACK);
						}
					}
				} catch (Exception e) {
					logThrowable(e);
				}
			}
		});
	}
	/**
	 * The three fetchers send the current kwsStr with the shared fromSeq, so the footer calls
	 * continue after the last item, and onRefresh calls, after resetting fromSeq to 0, start over.
	 */
	private void getUsers(){
		new UserAPI(getContext()).getSearchTask(fromSeq, kwsStr, getPageSize(), getHttpCallBack());
	}
	private void getStatus(){
		new MicroblogAPI(getContext()).getSearchTask(fromSeq, kwsStr, getPageSize(), getHttpCallBack());
	}
	private void getBobao(){
		new BroadAPI(getContext()).getSearchTask(fromSeq, kwsStr, getPageSize(), getHttpCallBack());
	}
	@Override
	public void onRefresh() {
		fromSeq=0;
		if(nowIndex==0){
			getBobao();
		}else if(nowIndex==1){
			getStatus();
		}else if(nowIndex==2){
			getUsers();
		}
	}
	@HttpMethod(TaskType.TS_GET_BOBAO_SEARCH_KWS)
	protected void tsGetBobaoSearchKws(String data, int responseCode) {
		try {
			JSONObject jo=new JSONObject(data);
			JSONArray ja=resultReturnDataArray(jo);
			if(jaIsNotBlank(ja)){
				getBobaoKws=new ArrayList<Kws>();
				for(int i=0;i<ja.length();i++){
					String s=ja.getString(i);
					getBobaoKws.add(new Kws(s, false));
				}
				// The null check cannot fail here, but the size check keeps an all-empty result
				// from adding a lone title row.
				if(getBobaoKws!=null&&getBobaoKws.size()>0){
					getBobaoKws.add(0, new Kws("热门搜索", true));
					allKws.addAll(getBobaoKws);
				}
				kwsAdap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_GET_SEARCH_KWS)
	protected void getSearchKws(String data, int responseCode) {
		try {
			JSONObject jo=new JSONObject(data);
			JSONArray ja=resultReturnDataArray(jo);
			if(jaIsNotBlank(ja)){
				getStatusKws=new ArrayList<Kws>();
				for(int i=0;i<ja.length();i++){
					String s=ja.getString(i);
					getStatusKws.add(new Kws(s, false));
				}
				if(getStatusKws!=null&&getStatusKws.size()>0){
					getStatusKws.add(0, new Kws("热门搜索", true));
					allKws.addAll(getStatusKws);
				}
				kwsAdap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	/**
	 * Returns to the start state: empty input, tab row visible and the keyword list in place of
	 * results. The clear button hides itself as well, although the text watcher would also hide
	 * it.
	 */
	public void clickDeleteKws(View view){
		kwsEt.setText("");
		viewGone(view);
		viewShow(tagLl);
		hlvShow(0);
	}
	
	public void clickSearch(View view){
		// The raw text is searched as typed; only an empty input shows the toast instead of
		// searching.
		kwsStr=kwsEt.getText().toString();
		if(StringUtils.isEmpty(kwsStr)){
			toast("还没有输入关键字啊");
		}else{
			fromSeq=0;
			search();
		}
	}
	
	private void search(){
		// History update: the term's entry is removed, if Kws equality finds one, and reinserted
		// at index 1, just below the title row, so the newest term comes first. Past four entries
		// only the first four are kept, for example title, new term and two older ones, dropping
		// the oldest.
		if(cacheKws!=null&&cacheKws.size()>0){  
			Kws kws=new Kws(kwsStr, false);
			cacheKws.remove(kws); 
			cacheKws.add(1,kws);
			if(cacheKws.size()>4){
				ArrayList<Kws> kwss=new ArrayList<Kws>(); 
				for(int i=0;i<4;i++){
					kwss.add(cacheKws.get(i));
				}
				cacheKws=kwss;
			}
		}else{
			// With no history yet, the list starts as a title row plus the term.
			cacheKws=new ArrayList<Kws>();
			cacheKws.add(new Kws("最近搜索", true));
			cacheKws.add(new Kws(kwsStr, false));
		}
		// allKws is rebuilt as history first, then the tab's hot terms, so the new term shows at
		// the top of the keyword list on return from results.
		allKws.clear();
		allKws.addAll(cacheKws);
		String cacheName=null;
		switch (nowIndex) {
		case 0:
			cacheName=CACHE_NAME_BOBAO_KWS;
			if(getBobaoKws!=null&&getBobaoKws.size()>0){
				allKws.addAll(getBobaoKws);
			}
			hlvShow(1);
			viewGone(tagLl);
			// Requests the first page of Bobao results; tsSearchBobao fills the list shown by
			// hlvShow(1).
			new BroadAPI(getContext()).getSearchTask(fromSeq, kwsStr, getPageSize(), getHttpCallBack());
			break;
		case 1:
			cacheName=CACHE_NAME_STATUS_KWS;
			if(getStatusKws!=null&&getStatusKws.size()>0){
				allKws.addAll(getStatusKws);
			}
			hlvShow(2);
			viewGone(tagLl);
			new MicroblogAPI(getContext()).getSearchTask(fromSeq, kwsStr, getPageSize(), getHttpCallBack());
			break;
		case 2:
			cacheName=CACHE_NAME_USER_KWS;
			// The user tab has no hot terms, so its keyword list is only the history.
			hlvShow(3);
			viewGone(tagLl);
			new UserAPI(getContext()).getSearchTask(fromSeq, kwsStr, getPageSize(), getHttpCallBack());
			break;
		default:
			break;
		}
		// Saves the history under the active tab's key; the default branch leaves cacheName null.
		cacheObjByMd5Name(cacheKws, cacheName);
		kwsAdap.notifyDataSetChanged();
		// Hides the soft keyboard after the search has been sent.
		inputHidden(kwsEt);
	}
	@HttpMethod(TaskType.TS_SEARCH_BOBAO)
	protected void tsSearchBobao(String json, int code) {
		try {
			ReturnArray<Bobao> ra=getReturnArray(Bobao.class, json);
			if(raOk(ra)){
				ArrayList<Bobao> bobaos=ra.getReturnArray();
				if(fromSeq<=0){
					this.bobaos=bobaos;
				}else{
					this.bobaos.addAll(bobaos);
				}
			}
			// The hasMore flag is read even when raOk fails, and the list still redraws and ends
			// the refresh animation.
			bobaoHasMore=ra.isHasMore();
			if(bobaos!=null&&bobaos.size()>0){
				fromSeq=bobaos.get(bobaos.size()-1).getSeq();
			}
			bobaoAdap.notifyDataSetChanged();
			bobaoHlv.onRefreshComplete();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_SEARCH_SHEQU)
	protected void tsSearchShequ(String json, int code) {
		try {
			ReturnArray<AreaContent> ra=getReturnArray(AreaContent.class, json);
			if(raOk(ra)){
				ArrayList<AreaContent> statuses=ra.getReturnArray();
				if(fromSeq<=0){
					this.statuses=statuses;
				}else{
					this.statuses.addAll(statuses);
				}
			}
			statusHasMore=ra.isHasMore();
			if(this.statuses!=null&&this.statuses.size()>0){
				fromSeq=this.statuses.get(this.statuses.size()-1).getSeq();
			}
			statusAdap.notifyDataSetChanged();
			statusHlv.onRefreshComplete();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_SEARCH_BOBAO_USER)
	protected void tsSearchUser(String json, int code) {
		try {
			ReturnArray<User> ra=getReturnArray(User.class, json);
			if(raOk(ra)){
				ArrayList<User> users=ra.getReturnArray();
				if(fromSeq<=0){
					this.users=users;
				}else{
					this.users.addAll(users);
				}
			}
			userHasMore=ra.isHasMore();
			if(this.users!=null&&this.users.size()>0){
				fromSeq=this.users.get(this.users.size()-1).getSeq();
			}
			userAdap.notifyDataSetChanged();
			userHlv.onRefreshComplete();
		}catch (Exception e) {
			logThrowable(e);
		}
	}
	/**
	 * Shows views[i] and hides the other three, so exactly one of the keyword and result lists is
	 * visible.
	 */
	private void hlvShow(int i){
		for(int j=0;j<views.length;j++){
			View view=views[j];
			viewVisible(view, (i==j));
		}
	}
	public void clickBack(View view){
		closeAct();
	}
	
	/**
	 * Rebuilds the keyword list from the Bobao history and hot terms before marking the tab
	 * active.
	 */
	public void clickBobao(View view){
		setKws(CACHE_NAME_BOBAO_KWS, getBobaoKws);
		clickTag(0);
	}
	
	public void clickStatus(View view){
		// Status hot terms are fetched the first time this tab is chosen; setKws still runs now
		// with whatever is loaded, and the response appends its terms to allKws later.
		if(getStatusKws==null||getStatusKws.size()<=0){  
			new MicroblogAPI(getContext()).getSearchKws( getHttpCallBack());
		}
		setKws(CACHE_NAME_STATUS_KWS, getStatusKws);
		clickTag(1);
	}
	
	public void clickUser(View view){
		// Unlike the other tabs, only the cached history is shown, as no hot terms exist for
		// users.
		cacheKws=getCacheArrayByMd5Name(Kws.class, CACHE_NAME_USER_KWS);
		allKws=new ArrayList<Kws>();
		if(cacheKws!=null&&cacheKws.size()>0){
			allKws.addAll(cacheKws);
		}
		kwsAdap.notifyDataSetChanged();
		clickTag(2);
	}
	
	/**
	 * Reads the history stored under cacheName and builds a new allKws from it followed by the
	 * given hot terms, either of which may be null or empty.
	 */
	public void setKws(String cacheName,ArrayList<Kws> kws){
		cacheKws=getCacheArrayByMd5Name(Kws.class, cacheName);
		allKws=new ArrayList<Kws>();
		if(cacheKws!=null&&cacheKws.size()>0){
			allKws.addAll(cacheKws);
		}
		if(kws!=null&&kws.size()>0){
			allKws.addAll(kws);
		}
		kwsAdap.notifyDataSetChanged();
	}
	
	/**
	 * Selecting the current tab does nothing. Otherwise only nowIndex and the highlight change:
	 * the chosen label turns white with its indicator shown, the others turn gray without one. The
	 * visible list stays the same until the next search.
	 */
	private void clickTag(int i){
		if(i==nowIndex){
			return;
		}
		nowIndex=i;
		for(int j=0;j<3;j++){
			TextView textView=tvs[j];
			ImageView  imageView=ivs[j];
			if(j==i){
				textView.setTextColor(getResources().getColor(R.color.white));
				viewShow(imageView);
			}else{
				textView.setTextColor(getResources().getColor(R.color.search_tag_gray));
				viewGone(imageView);
			}
		}
	}
	//--------------------------share user
	@ClickMethod(R.id.i_shequ_detail_user_follow_list_item_ll_at )
	protected void clickAt(View view){
		try {
			User u=users.get(userHlv.getPositionForView(view)-1);
			if(hasUser()){
				Intent intent=new Intent(this, ActWriteAt.class);
				intent.putExtra("nickname", u.getNickname());
				openActForNew(intent);
			}else{
				Intent intent=new Intent(this, ActLogin.class);
				openActForNew(intent);
			}
		} catch (Exception e) {}
	}
	
	@ClickMethod(R.id.i_shequ_detail_user_follow_list_item_ll_follow)
	protected void clickFollow(View view){
		try {
			// The relation icon is looked up inside the tapped area and updated by the later
			// callback, so it must sit inside that view.
			ImageView addIv= findImageViewById(R.id.relationIv, view);
			if(!hasUser()){
				Intent intent=new Intent(this, ActLogin.class);
				// Returns through REQUEST_CODE_LOGIN, which refreshes uid and redraws the user
				// list.
				openActForResult(intent, REQUEST_CODE_LOGIN);
			}else{
				final int position = userHlv.getPositionForView(view)-1;
				final User user1=users.get(position);
				//加关注，接口。。。。
				if(AccountManager.getInstance().getNowUser(getContext()).getId()!=user1.getId()){  
					// Relation 1 means already followed, so this tap unfollows; any other value
					// follows. The value comes from the local store that AdapUser writes each time
					// a row is drawn.
					final int relation=UserUtils.getRelation(getContext(), user1.getId());
					dialog=this.getAlertDialog();
					if(relation!=1){
						new UserAPI(getContext()).concernUserTask(user1.getId(), new HttpCallBack() {	
							@Override
							public void callBack(final HttpTask task) {
								// The callback's work is posted to runOnUiThread because it
								// changes views and shows toasts; the dialog is cancelled whether
								// the request succeeded, failed or threw.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											JSONObject jo=new JSONObject(task.getData());
											Status status=JsonUtils.jsonObjectToBean(Status.class, jo);
											if(status.getCode()==0){
												// A code of 0 marks success. The relation is stored
												// both in UserUtils and in localRelations so a later
												// redraw of this row keeps the followed icon, and
												// the follow count rises by one.
												UserUtils.setRelation(getContext(),user1.getId(), 1);
												localRelations.put(user1.getId(), 1);
												UserUtils.addFollowCount(getContext(), 1);
												setImageViewBg(addIv, R.drawable.icon_follow_delete);
												toast("关注成功");
											}else{
												toast("关注失败了:"+status.getDesc());
											}
										} catch (Exception e) {
											logThrowable(e);
										}
										dialogCancel(dialog);
									}
								});
							}
						});
					}else {
						new UserAPI(getContext()).unConcernUserTask(user1.getId(), new HttpCallBack() {
							@Override
							public void callBack(final HttpTask task) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											JSONObject jo=new JSONObject(task.getData());
											Status status=JsonUtils.jsonObjectToBean(Status.class, jo);
											if(status.getCode()==0){
												// Mirror of the follow branch: relation -1, follow
												// count minus one and the add icon.
												UserUtils.setRelation(getContext(),user1.getId(), -1);
												localRelations.put(user1.getId(), -1);
												UserUtils.addFollowCount(getContext(), -1);
												setImageViewBg(addIv, R.drawable.icon_fans_add);
												toast("取消关注成功");
											}else{
												toast("取消关注失败了:"+status.getDesc());
											}
										} catch (Exception e) {
											logThrowable(e);
										}
										dialogCancel(dialog);
									}
								});
							}
						});
					}
				}else{
					// Tapping your own follow button only shows a toast.
					toast("对不起，自己不能关注自己哦！");
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_UNCONCERN_USER)
	protected void tsUnConcernUser(String json, int code) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// While results are showing (tab row hidden), Back returns to the keyword list instead of
		// leaving; on the keyword list it closes normally.
		if (keyCode == KeyEvent.KEYCODE_BACK &&!isVisible(tagLl)) {
	    	kwsEt.setText("");
	    	viewShow(tagLl);
			hlvShow(0);
		    return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login is handled; the user list is redrawn so its rows reflect the
		// logged-in state.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				logInfo("-------------------->login");
				User user = AccountManager.getInstance().getNowUser(getContext());
				if(user!=null){
					uid = user.getId();
				}
				userAdap.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Each result adapter counts one extra row at the end for the footer; for example 10 items
	 * give a count of 11, with position 10 drawn by the MoreView.
	 */
	class AdapBobao extends BaseAdap{
		@Override
		public Activity getAdapActivity() {
			return ActSearch.this.getActivity();
		}
		@Override
		public Context getContext() {
			return ActSearch.this.getApplicationContext();
		}
		@Override
		public int getCount() {
			// With no results yet the count is 1, so only the footer shows.
			int i=bobaos==null?0:bobaos.size();
			return i+1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// The last position is always the footer; it is rebuilt on each draw, and that
			// triggers another fetch while bobaoHasMore is true.
			if(position == getCount()-1){
				return bobaoMore.moreView(0, null);
			}else{
				View v = inflate(R.layout.a_act_bobao_main_list_item);
				ImageView imageIv=findImageViewById(R.id.imageIv, v);
				TextView titleTv=findTextViewById(R.id.titleTv, v);
				TextView typeTv=findTextViewById(R.id.typeTv, v);
				TextView contentTv=findTextViewById(R.id.contentTv, v);
				TextView readCountTv=findTextViewById(R.id.readCountTv, v);
				Bobao bobao=bobaos.get(position);
				setImageViewBg(imageIv,bobao.getImageUrl(),R.drawable.default_avatar);
				setText(titleTv,bobao.getTitle());
				String info=bobao.getInfo();
				// Long summaries are cut to their first 24 characters plus an ellipsis; a
				// 30-character text shows 24 characters, and one of exactly 25 is cut as well.
				if(info.length()>=25){ 
					info=info.substring(0, 24)+"···";
				}
				setText(contentTv, info);
				setText(readCountTv, "阅读："+bobao.getReadCount());
				String tagText=bobao.getTagText();
				if(StringUtils.isNotBlank(tagText)){
					viewShow(typeTv);
					setText(typeTv, tagText);
					try {
						String tagColor=bobao.getTagColor();
						// The tag color is a comma-separated red,green,blue string such as
						// "255,0,0"; a missing or malformed value throws, is caught and leaves the
						// default background.
						String[] rgb=tagColor.split(",");
						int color=Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
						typeTv.setBackgroundColor(color);
					} catch (Exception e) {
					}
				}else{
					viewGone(typeTv);
				}
				return v;
			}
		}
	}
	
	class AdapStatus extends BaseAdap{
		@Override
		public Activity getAdapActivity() {
			return ActSearch.this.getActivity();
		}
		@Override
		public Context getContext() {
			return ActSearch.this.getApplicationContext();
		}
		@Override
		public int getCount() {
			int i=statuses==null?0:statuses.size();
			return i+1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == getCount()-1){
				return statusMore.moreView(0, null);
			}else{
				
				View v=convertView;
				// A recycled view is reused only if it holds the nickname view, since footer rows
				// use another layout and must not be filled as posts.
				if(v==null||v.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname)==null){
					v = inflate(R.layout.a_act_status_status);
				}
				final AreaContent areaContentlist = statuses.get(position);
				TextView babayNameTv=findTextViewById(R.id.babayNameTv, v);
				TextView birthdayTv=findTextViewById(R.id.birthdayTv, v);
				User user1=areaContentlist.getUser();
				ArrayList<Baby> babaies = user1.getBabaies();
				if(collectionIsNotBlank(babaies)){
					Baby baby=babaies.get(0);
					// Only the first baby is shown: gender 0 uses the girl color and any other
					// value the boy color.
					if(baby.getGender()==0){
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
					}else{
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
					}
					setText(birthdayTv, UserUtils.birthdayDeal(baby.getBirthday())+" "+user1.getProvince()+" "+user1.getCity());
					setFaceText(babayNameTv,baby.getName());
				}else{
					setText(babayNameTv, "");
					setText(birthdayTv, user1.getCity());
				}
				String vipTypeUrl=areaContentlist.getUser().getVipTypeUrl();
				ImageView vipIv=findImageViewById(
						R.id.i_shequ_detail_list_item_second_iv_vip, v);
				if(StringUtils.isNotBlank(vipTypeUrl)){
					viewShow(vipIv);
					setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
				}else{
					viewGone(vipIv);
				}
				TextView nicknameTv=findTextViewById(
						R.id.i_shequ_detail_list_item_second_tv_nickname, v);
				setFaceText(nicknameTv,areaContentlist.getUser().getNickname());
				TextView contentTv=findTextViewById(
						R.id.i_shequ_detail_list_item_second_tv_content, v);
				setFaceText(contentTv,areaContentlist.getContent());
				TextView timeTv=findTextViewById(
						R.id.i_shequ_detail_list_item_second_tv_createtime, v);
				setText(timeTv, areaContentlist.getCreateTime());
				TextView readcountTv=findTextViewById(
						R.id.shequ_detail_tv_readcount, v);
				setText(readcountTv, areaContentlist.getReadCount());
				TextView replycountTv=findTextViewById(R.id.shequ_detail_tv_replycount, v);
				setText(replycountTv, areaContentlist.getReplyCount());
				ImageView imageIv=findImageViewById(
						R.id.i_shequ_detail_list_item_second_iv_avatar, v);
				setImageViewSrc(imageIv, areaContentlist.getUser().getFaceUrl(), R.drawable.i_default_avatar);
				ImageView gradeIv=findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, v);
				setImageView(gradeIv, areaContentlist.getUser().getGradeUrl(), true, false, 28);
				ImageView smallImg=findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, v);
				String smallImgurl = areaContentlist.getSmallImgurl();
				if(StringUtils.isNotBlank(smallImgurl)){
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, v).setVisibility(View.VISIBLE);
					// These image listeners start ActPic from the adapter's context, which is the
					// application context, so FLAG_ACTIVITY_NEW_TASK is added, as Android requires
					// outside an activity.
					smallImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getContext(), ActPic.class);
							intent.putExtra("url",areaContentlist.getImgurl());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
					});
					setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
				}else{
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, v).setVisibility(View.GONE);
				}
			
				final AreaContent originalBlog=areaContentlist.getOriginalBlog();
				// A repost block is shown only when the original post has a positive id; blank
				// original content is replaced with the placeholder text.
				if(originalBlog!=null&&originalBlog.getId()>0){
					viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, v);
					TextView reContentTv=findTextViewById(
							R.id.i_shequ_detail_list_item_second_tv_recontent, v);
					String oriContent = originalBlog.getContent();
					if(!StringUtils.isNotBlank(oriContent)){
						oriContent = "原帖已删除";
					}
					setFaceText(reContentTv,oriContent);
					String reSmallImageUrl=originalBlog.getSmallImgurl();
					ImageView reSmallImg=findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, v);
					if(StringUtils.isNotBlank(reSmallImageUrl)){
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, v).setVisibility(View.VISIBLE);
						reSmallImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getContext(), ActPic.class);
								intent.putExtra("url",originalBlog.getImgurl());
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getContext().startActivity(intent);
							}
						});
						setImageView(reSmallImg, reSmallImageUrl, R.drawable.i_default_image);
					}else{
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, v).setVisibility(View.GONE);
					}
				}else{
					viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, v);
				}
				return v;
			}
		}
	}
	
	class AdapUser extends BaseAdap{

		@Override
		public Activity getAdapActivity() {
			return ActSearch.this.getActivity();
		}
		
		@Override
		public Context getContext() {
			return ActSearch.this.getApplicationContext();
		}
		
		@Override
		public int getCount() {
			int i=users==null?0:users.size();
			return i+1;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == getCount()-1){
				return userMore.moreView(0, null);
			}else{
				View v=convertView;
				// As in AdapStatus, a recycled footer view lacks the nickname view and is replaced
				// by a fresh row layout.
				if(v==null||v.findViewById(R.id.i_shequ_detail_user_follow_tv_nickname)==null){
					v = inflate(R.layout.a_act_fans_list_item);
				}
				//-----------bean
				User user=users.get(position);
				//-----------view
				TextView babayNameTv=findTextViewById(R.id.babayNameTv, v);
				TextView birthdayTv=findTextViewById(R.id.birthdayTv, v);
				ArrayList<Baby> babaies = user.getBabaies();
				if(collectionIsNotBlank(babaies)){
					Baby baby=babaies.get(0);
					if(baby.getGender()==0){
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
					}else{
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
					}
					setFaceText(babayNameTv, baby.getName());
				}else{
					setText(babayNameTv, "");
				}
				String info=user.getInfo();
				// An empty introduction is replaced with placeholder text, shown in the view named
				// birthdayTv.
				if(StringUtils.isEmpty(info)){
					info="暂时没有简介哟";
				}
				setFaceText(birthdayTv, info);
				// Binds the mention and follow areas of this row to the handlers annotated with
				// these ids, clickAt and clickFollow.
				ActSearch.this.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_at, v);
				ActSearch.this.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_follow, v);
				ImageView relationIv= findImageViewById(R.id.relationIv, v);
				int rel=user.getRelation();
				// A relation changed by a tap on this screen overrides the value returned with the
				// search results.
				Integer localRel=localRelations.get(user.getId());
				if(localRel!=null){
					rel=localRel;
				}
				// Each drawn row writes its relation, the server value unless changed by a tap here,
				// into the local cache that clickFollow reads.
				UserUtils.setRelation(getContext(), user.getId(), rel);
				if(rel==1){//已经是关注
					relationIv.setBackgroundResource(R.drawable.icon_follow_delete);
				}else{
					relationIv.setBackgroundResource(R.drawable.icon_fans_add);
				}
				TextView nicknameTv=findTextViewById(
						R.id.i_shequ_detail_user_follow_tv_nickname, v);
				setFaceText(nicknameTv,user.getNickname());
				CircularImageView imageIv=(CircularImageView) v.findViewById(R.id.avatarCiv);
				setImageViewSrc(imageIv, user.getFaceUrl(), R.drawable.i_default_avatar);
				ImageView gradeIv=findImageViewById(R.id.i_shequ_detail_user_follow_iv_grade, v);
				setImageView(gradeIv, user.getGradeUrl(), true);
				return v;
			}
		}
	}
	
	
	
	class KwsAdap extends BaseAdap{
		@Override
		public Activity getAdapActivity() {
			return ActSearch.this.getActivity();
		}
		@Override
		public Context getContext() {
			return ActSearch.this.getApplicationContext();
		}
		@Override
		public int getCount() {
			// No footer here: the count is just the number of title and term rows.
			return allKws==null?0:allKws.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Kws kws2=allKws.get(position);
			// Title rows and term rows use different layouts, both showing their text in titleTv;
			// no view is recycled, so each draw inflates a new one.
			if(kws2.isTitle()){
				view = inflate(R.layout.a_act_search_kws_title);
			}else{
				view = inflate(R.layout.a_act_search_kws_kws);
			}
			TextView titleTv=findTextViewById(R.id.titleTv,view);
			setText(titleTv, kws2.getKws());
			return view;
		}
	}
	
}

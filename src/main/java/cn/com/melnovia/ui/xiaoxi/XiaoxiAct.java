package cn.com.melnovia.ui.xiaoxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
import cn.com.melnovia.compenent.HeadListView;
import cn.com.melnovia.datacenter.cache.AccountCache;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Comment;
import cn.com.melnovia.model.Label;
import cn.com.melnovia.model.Message;
import cn.com.melnovia.model.UnReadCount;
import cn.com.melnovia.model.User;
import cn.com.melnovia.service.MainService;
import cn.com.melnovia.ui.adapter.AtMeAdap;
import cn.com.melnovia.ui.adapter.CommentAdap;
import cn.com.melnovia.ui.adapter.LabelAdap;
import cn.com.melnovia.ui.adapter.MessageAdap;
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.ui.shequ.CommentAct;
import cn.com.melnovia.ui.shequ.LabelBlogAct;
import cn.com.melnovia.ui.shequ.ShequDetailMicroblogAct;
import cn.com.melnovia.ui.shequ.ShequDetailUserInfoAct;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.DebugUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoxiAct extends ActMainPage {

	private ArrayList<Button> topButtons;
	private ArrayList<Button> wodeButtons;
	private ArrayList<HeadListView> listViews;

	@InjectView(R.id.i_xiaoxi_ll_wode)
	private LinearLayout wodeLl;
	@InjectView(R.id.i_xiaoxi_ll_title)
	private LinearLayout titleLl;

	@InjectView(R.id.i_xiaoxi_tv_message_count) private TextView messageTv;
	@InjectView(R.id.i_xiaoxi_tv_atme_count) private TextView atmeTv;
	@InjectView(R.id.i_xiaoxi_tv_comment_count) private TextView commentTv;

	private AlertDialog alertDialog;

	private int wodeNum = 0;
	private boolean isFirst = true;
	private int topNum = 0;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_xiaoxi);
		onInitView();
		AccountManager.getInstance().setXiaoxi(this);
		alertDialog = getAlertDialog();
		MainService.registerUnreadCountCallBacks(this);
	}

	@Override
	public void onResumeAct() {
		super.onResumeAct();
		if (isFirst) {
			isFirst = false;
			new UserAPI(getContext()).getCommentList("0", getPageSize(), getHttpCallBack());
		}
		if (MainService.pushToMsg) {
			MainService.pushToMsg = false;
			topButtonChange(1);
			viewGone(wodeLl);
			showLv(3);

			new UserAPI(getContext()).getMessageList("0", getPageSize(), this);

		}
	}

	private HeadListView findHeadListView(int id) {
		return (HeadListView) findViewById(id);
	}

	private void onInitView() {
		listViews = new ArrayList<HeadListView>();
		topButtons = new ArrayList<Button>();
		wodeButtons = new ArrayList<Button>();

		topButtons.add(findButtonById(R.id.i_xiaoxi_bt_wode));
		topButtons.add(findButtonById(R.id.i_xiaoxi_bt_message));
		topButtons.add(findButtonById(R.id.i_xiaoxi_bt_atme));
		topButtons.add(findButtonById(R.id.i_xiaoxi_bt_comment));

		wodeButtons.add(findButtonById(R.id.i_xiaoxi_bt_total));
		wodeButtons.add(findButtonById(R.id.i_xiaoxi_bt_tiezi));
		wodeButtons.add(findButtonById(R.id.i_xiaoxi_bt_label));

		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_total));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_tiezi));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_label));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_message));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_atme));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_comment));

		initTotalList();
		initTieziList();
		initLabelList();
		initMessageList();
		initAtmeList();
		initCommentList();

		showUnreadCount();

	}

	private void showUnreadCount() {
		AccountManager instance = AccountManager.getInstance();

		if (instance.hasUser(getContext()) && instance.getMessageCount() != 0) {
			viewShow(messageTv);
			setText(messageTv, instance.getMessageCount());
		} else {
			viewGone(messageTv);

		}
		if (instance.hasUser(getContext()) && instance.getMentionCount() != 0) {
			viewShow(atmeTv);
			setText(atmeTv, instance.getMentionCount());
		} else {
			viewGone(atmeTv);

		}
		if (instance.hasUser(getContext()) && instance.getReplyCount() != 0) {
			viewShow(commentTv);
			setText(commentTv, instance.getReplyCount());
		} else {
			viewGone(commentTv);
		}
	}

	private ArrayList<AreaContent> totals;
	private AtMeAdap totalAdap;
	private long totalFromSeq;
	private boolean totalHasMore;
	private void initTotalList(){
		final HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_total);
		listView.setOnItemClickListener(new MyOnItemClickListener());
			totalAdap = new AtMeAdap(totals,new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view;
				if (!totalHasMore) {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, view);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					noItemLl.setLayoutParams(lp);
				} else {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					view.setTag(0);
					setClick(R.id.i_bobao_list_item_more_ll_total, view);
					LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total,view);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					moreLl.setLayoutParams(lp);
				}
				return view;
			}
		}){

			@Override
			public Context getContext() {
				return getApplicationContext();
			}	
		};
		listView.setAdapter(totalAdap);
		
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				alertDialog = getAlertDialog();
				new MicroblogAPI(getContext()).getMyIndexTask(0, getPageSize(), getHttpCallBack());
			}
		});
		listView.onRefreshComplete();
	}
	
	
	private ArrayList<AreaContent> tiezis;
	private AtMeAdap tieziAdap;
	private long tieziFromSeq;
	private boolean tieziHasMore;
	private void initTieziList(){
		final HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_tiezi);
		tieziAdap = new AtMeAdap(this.tiezis,new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view;
				if (!tieziHasMore) {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, view);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					noItemLl.setLayoutParams(lp);
				} else {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					view.setTag(1);
					setClick(R.id.i_bobao_list_item_more_ll_total, view);
					LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total,view);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					moreLl.setLayoutParams(lp);
				}
				return view;
			}
		}){
			@Override
			public Context getContext() {
				return getApplicationContext();
			}	
		};
		listView.setAdapter(tieziAdap);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		
				if (id>0) {
					tieziOprateItem = position;
					Intent intent = new Intent(getContext(),ShequDetailMicroblogAct.class);
					intent.putExtra("id", id);
					openActForNewAndResult(intent,REQUEST_CODE_OPRATE_ITEM);
				}
			}
		});
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new UserAPI(getContext()).getUserBloglist(
						AccountManager.getInstance().getNowUser(getContext()).getId()+"", "0", getPageSize(),
						getHttpCallBack());
			}
		});
		listView.onRefreshComplete();
	}
	
	
	private ArrayList<Label> labels;
	private LabelAdap labelAdap;
	private long labelFromSeq;
	private boolean labelHasMore;
	private void initLabelList(){
		final HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_label);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		
				Label label = (Label) listView.getItemAtPosition(position);
				if (label!=null) {
					Intent intent = new Intent(getContext(),LabelBlogAct.class);
					intent.putExtra("lable", label);
					openActForNew(intent);
				}
			}
		});
		labelAdap = new LabelAdap(this.labels,new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view;
				if (!labelHasMore) {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, view);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					noItemLl.setLayoutParams(lp);
				} else {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					view.setTag(2);
					setClick(R.id.i_bobao_list_item_more_ll_total, view);
					LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total,view);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					moreLl.setLayoutParams(lp);
				}
				return view;
			}
		}){

			@Override
			public Context getContext() {
				return getApplicationContext();
			}	
		};
		listView.setAdapter(labelAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new MicroblogAPI(getContext()).userLabels(0,getPageSize(),getHttpCallBack());
			}
		});
		listView.onRefreshComplete();
	}
	
	
	private ArrayList<Message> messages;
	private MessageAdap messageAdap;
	private long messageFromSeq;
	private boolean messageHasMore;
	private void initMessageList(){
		final HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_message);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = (User) listView.getItemAtPosition(position);
				if (user!=null) {
					Intent intent = new Intent();

					intent.setAction("cn.com.melnovia.ui.OPEN_NEW_ACT");
					
					Intent newIntent = new Intent(getApplicationContext(),MessageAct.class);
					newIntent.putExtra("user", user);
					
					intent.putExtra("intent", newIntent);

					sendBroadcast(intent);
				}
			}
		});
		
		messageAdap = new MessageAdap(messages,new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view;
				if (!messageHasMore) {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, view);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					noItemLl.setLayoutParams(lp);
				} else {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					view.setTag(3);
					setClick(R.id.i_bobao_list_item_more_ll_total, view);
					LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total,view);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					moreLl.setLayoutParams(lp);
				}
				return view;
			}
		}){

			@Override
			public Context getContext() {
				return getApplicationContext();
			}	
		};
		listView.setAdapter(messageAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new UserAPI(getContext()).getMessageList("0", getPageSize(), XiaoxiAct.this);
			}
		});
		listView.onRefreshComplete();
	}
	
	
	private ArrayList<AreaContent> atmes;
	private AtMeAdap atMeAdap;
	private long atmeFromSeq;
	private boolean atMeHasMore;
	private void initAtmeList(){
		final HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_atme);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		atMeAdap = new AtMeAdap(this.atmes,new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view;
				if (!atMeHasMore) {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, view);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					noItemLl.setLayoutParams(lp);
				} else {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					view.setTag(4);
					setClick(R.id.i_bobao_list_item_more_ll_total, view);
					LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total,view);
					moreLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					moreLl.setLayoutParams(lp);
				}
				return view;
			}
		}){
			@Override
			public Context getContext() {
				return getApplicationContext();
			}	
		};
		listView.setAdapter(atMeAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new UserAPI(getContext()).getAtMeList("0",getPageSize(),XiaoxiAct.this);
			}
		});
		listView.onRefreshComplete();
	}
	
	private ArrayList<Comment> comments;
	private CommentAdap commentAdap;
	private long commentFromSeq;
	private boolean commentHasMore;
	private void initCommentList() {
		final HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_comment);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Comment item = (Comment) commentAdap.getItem(position-1);
				if (item!=null && item.getOriginalBlog()!=null) {
					String[] items = {"回复评论","查看个人资料","查看原微博" };
					Dialog alertDialog = new AlertDialog.Builder(XiaoxiAct.this)
							.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intentcomment = new Intent();
								intentcomment.setAction("cn.com.melnovia.ui.OPEN_NEW_ACT");
								Intent newIntent = new Intent(getApplicationContext(),CommentAct.class);					
								newIntent.putExtra("id", item.getOriginalBlog().getId());
								newIntent.putExtra("reply_id", item.getId());
								newIntent.putExtra("nickname", item.getUser().getNickname());
								intentcomment.putExtra("intent", newIntent);								
								sendBroadcast(intentcomment);								
								break;
							case 1:
								Intent intentuserinfo = new Intent(getApplicationContext(),ShequDetailUserInfoAct.class);					
								intentuserinfo.putExtra("uid", item.getUser().getId());

								openActForNew(intentuserinfo);
								break;
							case 2:
								Intent intent = new Intent(getApplicationContext(),ShequDetailMicroblogAct.class);
								intent.putExtra("id", item.getTid());
								openActForNew(intent);
								break;
							default:
								break;
							}
						}
					}).setNegativeButton("取消", null).create();
					alertDialog.show();
				}
			}

		});

		commentAdap = new CommentAdap(this.comments, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout view;
				if (!commentHasMore) {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_no_item);
					LinearLayout noItemLl = findLinearLayoutById(R.id.i_bobao_list_no_item_ll_total, view);
					noItemLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg_bottom);
					noItemLl.setLayoutParams(lp);
				} else {
					view = (LinearLayout) inflate(R.layout.i_bobao_list_item_more);
					view.setTag(5);
					setClick(R.id.i_bobao_list_item_more_ll_total, view);
					LinearLayout moreLl = findLinearLayoutById(R.id.i_bobao_list_item_more_ll_total,view);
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
		};
		listView.setAdapter(commentAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new UserAPI(getContext()).getCommentList("0", getPageSize(), getHttpCallBack());
			}
		});
		listView.onRefreshComplete();
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (id>0) {
				Intent intent = new Intent();
				intent.setAction("cn.com.melnovia.ui.OPEN_NEW_ACT");
				Intent newIntent = new Intent(getApplicationContext(),ShequDetailMicroblogAct.class);
				newIntent.putExtra("id", id);
				intent.putExtra("intent", newIntent);
				sendBroadcast(intent);
			}
		}
		
	}
	
	@ClickMethod(R.id.shequ_common_more)
	protected void moreClick(View view) {
		Object tag = view.getTag();
		// a set tag marks this "more" item as already requested
		if (tag==null) {
			view.setTag(new Object());
			View parentView = (View) view.getParent();
			int position = (Integer) parentView.getTag();
			UserAPI userAPI = new UserAPI(getContext());
			switch (position) {
			case 0:
				new MicroblogAPI(getContext()).getMyIndexMoreTask(totalFromSeq, getPageSize(), getHttpCallBack());
				break;
			case 1:
				userAPI.getUserBloglistMore(AccountManager.getInstance().getNowUser(getContext()).getId()+"", tieziFromSeq+"", getPageSize(), getHttpCallBack());
				break;
			case 2:
				new MicroblogAPI(getContext()).userMoreLabels(labelFromSeq,getPageSize(),getHttpCallBack());
				break;
			case 3:
				userAPI.getMessageListMore(messageFromSeq+"", getPageSize(), this);
				break;
			case 4:
				userAPI.getAtMeListMore(atmeFromSeq+"",getPageSize(),this);
				break;
			case 5:
				userAPI.getCommentListMore(commentFromSeq+"", getPageSize(), this);
				break;
			default:
				break;
			}
		}

	}
	
	@ClickMethod(R.id.i_xiaoxi_bt_wode)
	protected void clickWode(View view) {
		topButtonChange(0);
		viewShow(wodeLl);
		showLv(wodeNum);
		
		if (CollectionUtils.isEmpty(totals)) {
			alertDialog = getAlertDialog();
			new MicroblogAPI(getContext()).getMyIndexTask(0,getPageSize(),getHttpCallBack());
		}
	}
	@ClickMethod(R.id.i_xiaoxi_bt_message)
	protected void clickMessage(View view) {
		topButtonChange(1);
		viewGone(wodeLl);
		showLv(3);
		AccountManager instance = AccountManager.getInstance();

		if (CollectionUtils.isEmpty(messages) || 
				(instance.hasUser(getContext()) && instance.getMessageCount() != 0)) {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getMessageList("0",getPageSize(),this);
		}
	}
	@ClickMethod(R.id.i_xiaoxi_bt_atme)
	protected void clickAtme(View view) {
		topButtonChange(2);
		viewGone(wodeLl);
		showLv(4);
		AccountManager instance = AccountManager.getInstance();
		
		if (CollectionUtils.isEmpty(atmes) || 
				(instance.hasUser(getContext()) && instance.getMentionCount() != 0)) {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getAtMeList("0",getPageSize(),this);
		}
	}

	@ClickMethod(R.id.i_xiaoxi_bt_comment)
	protected void clickComment(View view) {
		topButtonChange(3);
		viewGone(wodeLl);
		showLv(5);
		AccountManager instance = AccountManager.getInstance();

		if ((instance.hasUser(getContext()) && instance.getReplyCount() != 0) ||
				CollectionUtils.isEmpty(comments)) {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getCommentList("0",getPageSize(),this);
		}

	}

	

	private void topButtonChange(int position) {
		topNum = position;
		for (int i = 0; i < topButtons.size(); i++) {
			Button button = topButtons.get(i);
			if (i == position) {
				 button.setBackgroundResource(R.drawable.i_nav_msg_title_bt_press);
			} else {
				button.setBackgroundResource(R.drawable.i_nav_msg_title_bt_unpress);
			}
		}
	}

	@ClickMethod(R.id.i_xiaoxi_bt_total)
	protected void clickTotal(View view) {
		wodeNum = 0;
		wodeButtonChange();
		showLv(wodeNum);
	}
	
	@ClickMethod(R.id.i_xiaoxi_bt_tiezi)
	protected void clickTiezi(View view) {
		wodeNum = 1;
		wodeButtonChange();
		showLv(wodeNum);
		if (CollectionUtils.isEmpty(tiezis)) {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getUserBloglist(AccountManager.getInstance()
					.getNowUser(getContext()).getId()+"", "0",getPageSize(),this);
		}
	}
	
	@ClickMethod(R.id.i_xiaoxi_bt_label)
	protected void clickLabel(View view) {
		wodeNum = 2;
		wodeButtonChange();
		showLv(wodeNum);
		if (CollectionUtils.isEmpty(labels)) {
			alertDialog = getAlertDialog();
			new MicroblogAPI(getContext()).userLabels(0,getPageSize(),getHttpCallBack());
		}
	}
	
	private void wodeButtonChange() {
		for (int i = 0; i < wodeButtons.size(); i++) {
			Button button = wodeButtons.get(i);
			if (wodeNum == i) {
				button.setTextColor(getResources().getColor(
						R.color.wode_press));
			} else {
				button.setTextColor(getResources().getColor(
						R.color.wode_unpress));
			}
		}
	}
	
	private void showLv(int position){
		for (int i = 0; i < listViews.size(); i++) {
			HeadListView headListView = listViews.get(i);
			if (i==position) {
				viewShow(headListView);
			} else {
				viewGone(headListView);
			}
		}
	}
	
	private void clearCount(UnReadCount unReadCount){
		new AccountCache(getContext()).setUnreadCount(BeanUtils.nowJson(unReadCount).toString());
		MainService.clearCount();
	}

	
	@HttpMethod(TaskType.MY_INDEX)
	protected void getMyIndexHttp(String data,int code){
		getTotalList(data, code);
		HeadListView listView = listViews.get(0);
		if (listView!=null && totalAdap!=null) {
			listView.onRefreshComplete();
			totalAdap.setAtmes(totals);
		}
		dialogCancel(alertDialog);
	}
	
	@HttpMethod(TaskType.MY_INDEX_MORE)
	protected void getMyIndexMoreHttp(String data,int code){
		getTotalList(data, code);
		if (totalAdap!=null) {
			totalAdap.addAtmes(totals);
		}
		dialogCancel(alertDialog);
	}
	
	protected void getTotalList(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			totalHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				totals = new ArrayList<AreaContent>();
				for (int i = 0; i < ja.length(); i++) {
					AreaContent nowBean = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					totals.add(nowBean);
					if (i==ja.length()-1) {
						totalFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_GET_USER_BLOGLIST)
	protected void getUserBlogListHttp(String data,int code){
		getTieziList(data, code);
		HeadListView listView = listViews.get(1);
		if (listView!=null && tieziAdap!=null) {
			listView.onRefreshComplete();
			tieziAdap.setAtmes(tiezis);
		}
		dialogCancel(alertDialog);
	}
	
	@HttpMethod(TaskType.TS_GET_USER_BLOGLIST_MORE)
	protected void getUserBlogListMoreHttp(String data,int code){
		getTieziList(data, code);
		if (tieziAdap!=null) {
			tieziAdap.addAtmes(tiezis);
		}
		dialogCancel(alertDialog);
	}
	
	protected void getTieziList(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			tieziHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			
			if (jaIsNotBlank(ja)) {
				tiezis = new ArrayList<AreaContent>();
				for (int i = 0; i < ja.length(); i++) {
					AreaContent nowBean = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					tiezis.add(nowBean);
					if (i==ja.length()-1) {
						tieziFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_USER_LABELS)
	protected void getUserLablesHttp(String data,int code){
		getLabellist(data, code);
		HeadListView listView = listViews.get(2);
		if (listView!=null && labelAdap!=null) {
			listView.onRefreshComplete();
			labelAdap.setLabels(labels);
		}
		dialogCancel(alertDialog);
	}
	
	@HttpMethod(TaskType.TS_USER_LABELS_MORE)
	protected void getUserLablesMoreHttp(String data,int code){
		try {
			getLabellist(data, code);
			if (labelAdap!=null) {
				labelAdap.addLabels(labels);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}
	
	protected void getLabellist(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			labelHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if(jaIsNotBlank(ja)) {
				labels = new ArrayList<Label>();
				for (int i = 0; i < ja.length(); i++) {
					Label nowBean = BeanUtils.nowBean(Label.class, ja.getJSONObject(i));
					labels.add(nowBean);
					if (i==ja.length()-1) {
						labelFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	
	@HttpMethod(TaskType.TS_GET_MESSAGE_LIST)
	protected void getMessagelistHttp(String data,int code){
		UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
		if (unReadCount!=null) {
			unReadCount.setNewMessage(0);
			clearCount(unReadCount);
		}

		getMessagelist(data, code);
		HeadListView listView = listViews.get(3);
		if (listView!=null && messageAdap!=null) {
			listView.onRefreshComplete();
			messageAdap.setMessages(messages);
		}
		dialogCancel(alertDialog);
	}
	
	@HttpMethod(TaskType.TS_GET_MESSAGE_LIST_MORE)
	protected void getMessagelistMoreHttp(String data,int code){
		try {
			getMessagelist(data, code);
			if (messageAdap!=null) {
				messageAdap.addMessages(messages);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}
	
	protected void getMessagelist(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			messageHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				messages = new ArrayList<Message>();
				for (int i = 0; i < ja.length(); i++) {
					Message nowBean = BeanUtils.nowBean(Message.class, ja.getJSONObject(i));
					messages.add(nowBean);
					if (i==ja.length()-1) {
						messageFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	
	@HttpMethod(TaskType.TS_GET_ATME_LIST)
	protected void getAtmeListHttp(String data,int code){
		UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
		if (unReadCount!=null) {
			unReadCount.setNewMention(0);
			clearCount(unReadCount);

		}
		getAtmeList(data, code);
		HeadListView listView = listViews.get(4);
		if (listView!=null && atMeAdap!=null) {
			listView.onRefreshComplete();
			atMeAdap.setAtmes(atmes);
		}
		dialogCancel(alertDialog);
	}
	
	@HttpMethod(TaskType.TS_GET_ATME_LIST_MORE)
	protected void getAtmeListMoreHttp(String data,int code){
		getAtmeList(data, code);
		if (atMeAdap!=null) {
			atMeAdap.addAtmes(atmes);
		}
		dialogCancel(alertDialog);
	}
	
	protected void getAtmeList(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			atMeHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			
			if (jaIsNotBlank(ja)) {
				atmes = new ArrayList<AreaContent>();
				for (int i = 0; i < ja.length(); i++) {
					AreaContent nowBean = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					atmes.add(nowBean);
					if (i==ja.length()-1) {
						atmeFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	@HttpMethod(TaskType.TS_GET_REPLYME_LIST)
	protected void getCommentListHttp(String data,int code){
		UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
		if (unReadCount!=null) {
			unReadCount.setNewReply(0);
			clearCount(unReadCount);

		}
		
		getCommentList(data, code);
		HeadListView listView = listViews.get(5);
		if (listView!=null && commentAdap!=null) {
			commentAdap.setComments(comments);
			listView.onRefreshComplete();
		}
		dialogCancel(alertDialog);
	}
	
	@HttpMethod(TaskType.TS_GET_REPLYME_LIST_MORE)
	protected void getCommentListMoreHttp(String data,int code){
		getCommentList(data, code);
		if (commentAdap!=null) {
			commentAdap.addComments(comments);
		}
		dialogCancel(alertDialog);
	}
	
	protected void getCommentList(String data,int code){
		try {
			JSONObject jo = new JSONObject(data);
			commentHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if(jaIsNotBlank(ja)) {
				comments = new ArrayList<Comment>();
				for (int i = 0; i < ja.length(); i++) {
					Comment nowBean = BeanUtils.nowBean(Comment.class, ja.getJSONObject(i));
					comments.add(nowBean);
					if (i==ja.length()-1) {
						commentFromSeq = nowBean.getSeq();
					}
				}
			}
			
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	
	@HttpMethod(value = TaskType.TS_GET_UNREAD_COUNT)
	protected void getUnReadCount(String data, int code) {
		UnReadCount count;
		try {
			JSONObject countJo = new JSONObject(data).getJSONObject("returndata");
			count = BeanUtils.nowBean(UnReadCount.class, countJo);
			new AccountCache(getContext()).setUnreadCount(countJo.toString());

			AccountManager.getInstance().setUnReadCount(count);
			
			showUnreadCount();
		} catch (Exception e) {
			DebugUtils.exception(e);
		}
		
		dialogCancel(alertDialog);
	}

	@HttpMethod(value = TaskType.TS_CLEAR_UNREAD_COUNT)
	protected void getClearUnreadCount(String data, int code) {
		showUnreadCount();
		dialogCancel(alertDialog);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onKeyDownBackExit(keyCode, event);
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void logout(){
		try {
			totalHasMore = false;
			tieziHasMore = false;
			labelHasMore = false;
			messageHasMore = false;
			atMeHasMore = false;
			commentHasMore = false;
			
			totalFromSeq = 0;
			tieziFromSeq = 0;
			labelFromSeq = 0;
			messageFromSeq = 0;
			atmeFromSeq = 0;
			commentFromSeq = 0;
			
			totals = null;
			tiezis = null;
			labels = null;
			messages = null;
			atmes = null;
			comments = null;
			
			if (totalAdap!=null) {
				totalAdap.setAtmes(null);
			}
			if (tieziAdap!=null) {
				tieziAdap.setAtmes(null);
			}
			if (labelAdap!=null) {
				labelAdap.setLabels(null);
			}
			if (messageAdap!=null) {
				messageAdap.setMessages(null);
			}
			if (atMeAdap!=null) {
				atMeAdap.setAtmes(null);
			}
			if (commentAdap!=null) {
				commentAdap.setComments(null);
			}
			
			topButtonChange(3);
			viewGone(wodeLl);
			showLv(5);

			wodeNum = 0;
			wodeButtonChange();
		} catch (Exception e) {
			logThrowable(e);
		}
	}
	
	protected int tieziOprateItem;
	protected static final int REQUEST_CODE_OPRATE_ITEM = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==resultOk() && requestCode==REQUEST_CODE_OPRATE_ITEM) {
			if(data.getBooleanExtra("is_delete", false)){
				tieziAdap.delete(tieziOprateItem);
				tieziAdap.notifyDataSetChanged();
			}
		}
	}
	
}

package com.sellatro.baby.act.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.HttpMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.api.UserAPI;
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
import cn.com.melnovia.ui.base.ActMainPage;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserInfo;
import com.sellatro.baby.act.shequ.ActComment;
import com.sellatro.baby.act.shequ.ActLabelBlog;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.adap.AdapComment;
import com.sellatro.baby.adap.AdapLabel;
import com.sellatro.baby.adap.AdapMessage;
import com.sellatro.baby.adap.AdapTiezi;
import cn.com.melnovia.compenent.HeadListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息
 */
public class ActXiaoxi extends ActMainPage {
	/**
	 * Index of the selected sub-tab under 我的, and also the index into listViews for it: 0 shows
	 * list 0, 1 shows list 1, 2 shows list 2.
	 */
	private int wodeNum = 0;// 0：全部 1：帖子 2：标签
	private ArrayList<Button> topButtons;
	private ArrayList<Button> wodeButtons;
	private boolean isFirst = true;
	private int topNum = 0;// 0：我的 1：评论 2：@我 3：私信
	/**
	 * Each row is {unpressed, pressed}. Rows must follow the order buttons are added to
	 * topButtons, because topButtonChange uses the same index for both.
	 */
	private int[][] topBtImages = {// 选项卡图片
			{ R.drawable.icon_xiaoxi_mine_unpress, R.drawable.icon_xiaoxi_mine_press },
			{ R.drawable.icon_xiaoxi_comment_unpress, R.drawable.icon_xiaoxi_comment_press },
			{ R.drawable.icon_xiaoxi_at_me_unpress, R.drawable.icon_xiaoxi_at_me_press },
			{ R.drawable.icon_xiaoxi_msg_unpress, R.drawable.icon_xiaoxi_msg_press } };
	@InjectView(value = R.id.i_xiaoxi_ll_title)
	private LinearLayout titleLl;
	@InjectView(value = R.id.i_xiaoxi_ll_wode)
	private LinearLayout wodeLl;
	@InjectView(value = R.id.i_xiaoxi_tv_comment_count)// 未读评论
	private TextView commentTv;// 数目显示
	@InjectView(value = R.id.i_xiaoxi_tv_atme_count)// 未读@
	private TextView atmeTv;// 数目显示
	@InjectView(value = R.id.i_xiaoxi_tv_message_count)// 未读私信
	private TextView messageTv;// 数目显示
	private ArrayList<HeadListView> listViews;
	private AlertDialog alertDialog;

	/**
	 * Request code for opening a 帖子 detail. onActivityResult uses it to decide whether
	 * tieziOprateItem should be removed.
	 */
	protected static final int REQUEST_CODE_OPRATE_ITEM = 0;

	// 全部
	private boolean totalHasMore;
	private boolean totalLoadingMore;
	private AdapTiezi totalAdap;
	private ArrayList<AreaContent> totals;
	private long totalFromSeq;

	// 帖子
	private boolean tieziHasMore;
	private boolean tieziLoadingMore;
	private AdapTiezi tieziAdap;
	private ArrayList<AreaContent> tiezis;
	private long tieziFromSeq;

	// 标签
	private boolean labelHasMore;
	private boolean labelLoadingMore;
	private AdapLabel labelAdap;
	private ArrayList<Label> labels;
	private long labelFromSeq;

	// 私信
	private boolean messageHasMore;
	private boolean messageLoadingMore;
	private AdapMessage messageAdap;
	private ArrayList<Message> messages;
	private long messageFromSeq;

	// at
	private boolean atMeHasMore;
	private boolean atMeLoadingMore;
	private AdapTiezi atMeAdap;
	private ArrayList<AreaContent> atmes;
	private long atmeFromSeq;

	// 评论
	private boolean commentHasMore;
	private boolean commentLoadingMore;
	private AdapComment commentAdap;
	private ArrayList<Comment> comments;
	private long commentFromSeq;

	/**
	 * Position of the 帖子 row last opened for detail. On a successful result it is the row passed
	 * to tieziAdap.delete.
	 */
	protected int tieziOprateItem;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_xiaoxi);
		// 初始化界面
		onInitView();
		// 通知管理器设置此界面
		AccountManager.getInstance().setXiaoxi(this);
		// The dialog is created again before each request. Every HTTP callback cancels whatever
		// alertDialog currently holds.
		alertDialog = getAlertDialog();
		// 注册未读信息接口
		MainService.registerUnreadCountCallBacks(this);
	}

	@Override
	public void onResumeAct() {
		super.onResumeAct();
		// The comment list loads only on the first resume. Later resumes keep the existing data
		// until the user refreshes or switches tab.
		if (isFirst) {
			isFirst = false;
			// 加载评论列表
			new UserAPI(getContext()).getCommentList("0", getPageSize(),
					getHttpCallBack());
		}
		// This flag is set elsewhere and consumed here, so opening from a push switches to the 私信
		// tab only once.
		if (MainService.pushToMsg) {
			MainService.pushToMsg = false;
			topButtonChange(3);
			viewGone(wodeLl);
			// 5 is the 私信 list in listViews, although 私信 is top tab 3.
			showLv(5);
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
		topButtons.add(findButtonById(R.id.i_xiaoxi_bt_comment));
		topButtons.add(findButtonById(R.id.i_xiaoxi_bt_atme));
		topButtons.add(findButtonById(R.id.i_xiaoxi_bt_message));
		wodeButtons.add(findButtonById(R.id.i_xiaoxi_bt_total));
		wodeButtons.add(findButtonById(R.id.i_xiaoxi_bt_tiezi));
		wodeButtons.add(findButtonById(R.id.i_xiaoxi_bt_label));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_total));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_tiezi));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_label));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_comment));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_atme));
		listViews.add(findHeadListView(R.id.i_xiaoxi_lv_message));
		// Adapters are created with list fields that are still null here. Data arrives later
		// through setAtmes, setLabels and the other setters.
		initTotalList();
		initTieziList();
		initLabelList();
		initMessageList();
		initAtmeList();
		initCommentList();
		showUnreadCount();
	}

	/**
	 * 更新界面未读信息显示
	 */
	private void showUnreadCount() {
		// A count is shown only when a user is present and the count is non-zero. Otherwise the
		// badge is hidden, so a zero count never shows as "0".
		AccountManager instance = AccountManager.getInstance();
		if (instance.hasUser(getContext())
				&& instance.getMessageCount() != 0) {
			// 有私信
			viewShow(messageTv);
			setText(messageTv, instance.getMessageCount());
		} else {
			viewGone(messageTv);
		}
		if (instance.hasUser(getContext())
				&& instance.getMentionCount() != 0) {
			// 有@未读
			viewShow(atmeTv);
			setText(atmeTv, instance.getMentionCount());
		} else {
			viewGone(atmeTv);
		}
		if (instance.hasUser(getContext())
				&& instance.getReplyCount() != 0) {
			// 有评论
			viewShow(commentTv);
			setText(commentTv, instance.getReplyCount());
		} else {
			viewGone(commentTv);
		}
	}
	
	
	private void initTotalList() {
		HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_total);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		// The footer view is rebuilt whenever the adapter asks for it. Each rebuild while
		// totalHasMore is true starts a 'more' request from totalFromSeq, unless one is still
		// pending.
		totalAdap = new AdapTiezi(totals, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(
						R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				if (totalHasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!totalLoadingMore) {
						totalLoadingMore = true;
						new MicroblogAPI(getContext()).getMyIndexMoreTask(totalFromSeq,
								getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreView;
			}
		}) {
			@Override
			public Context getContext() {
				return ActXiaoxi.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActXiaoxi.this.getActivity();
			};

		};
		listView.setAdapter(totalAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				alertDialog = getAlertDialog();
				// A refresh always restarts from sequence 0. The 'more' requests continue from the
				// seq of the last item received.
				new MicroblogAPI(getContext()).getMyIndexTask(0,
						getPageSize(), getHttpCallBack());
			}
		});
		listView.onRefreshComplete();
	}

	/**
	 * 帖子
	 * 
	 */
	private void initTieziList() {
		HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_tiezi);
		// Same footer pattern as 全部. The 'more' request pages the current user's posts from
		// tieziFromSeq.
		tieziAdap = new AdapTiezi(tiezis, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(
						R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				if (tieziHasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!tieziLoadingMore) {
						tieziLoadingMore = true;
						new UserAPI(getContext()).getUserBloglistMore(AccountManager
								.getInstance().getNowUser(getContext()).getId()
								+ "", tieziFromSeq + "", getPageSize(),
								getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreView;
			}
		}) {
			@Override
			public Context getContext() {
				return ActXiaoxi.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActXiaoxi.this.getActivity();
			};
		};
		listView.setAdapter(tieziAdap);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with a positive id open detail, so rows without a real item id do
				// nothing.
				if (id > 0) {
					tieziOprateItem = position;
					Intent intent = new Intent(getContext(),
							ActStatusDetail.class);
					intent.putExtra("id", id);
					// Opened for a result so that a deletion on the detail page can remove the row
					// here.
					openActForNewAndResult(intent, REQUEST_CODE_OPRATE_ITEM);
				}
			}
		});
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new UserAPI(getContext()).getUserBloglist(AccountManager
						.getInstance().getNowUser(getContext()).getId()
						+ "", "0", getPageSize(), getHttpCallBack());
			}
		});
		listView.onRefreshComplete();
	}

	/**
	 * 标签
	 * 
	 */
	private void initLabelList() {
		final HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_label);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the list view rather than the adapter, so the position
				// is used as given.
				Label label = (Label) listView.getItemAtPosition(position);
				if (label != null) {
					logInfo(label.getLabel());
					Intent intent = new Intent(getContext(),
							ActLabelBlog.class);
					intent.putExtra("lable", label);
					openActForNew(intent);
				}
			}
		});
		labelAdap = new AdapLabel(labels, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(
						R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				if (labelHasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!labelLoadingMore) {
						labelLoadingMore = true;
						new MicroblogAPI(getContext()).userMoreLabels(labelFromSeq,
								getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreView;
			}
		}) {
			@Override
			public Context getContext() {
				return ActXiaoxi.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActXiaoxi.this.getActivity();
			};
		};
		listView.setAdapter(labelAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new MicroblogAPI(getContext()).userLabels(0, getPageSize(),
						getHttpCallBack());
			}
		});
		listView.onRefreshComplete();
	}

	private void initMessageList() {
		final HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_message);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				User user = (User) listView.getItemAtPosition(position);
				if (user != null) {
					Intent intent = new Intent();
					// The detail screen is not started directly. A broadcast carrying the real
					// Intent under the "intent" extra is sent, and the receiver opens it.
					intent.setAction("cn.com.melnovia.ui.OPEN_NEW_ACT");
					Intent newIntent = new Intent(getApplicationContext(),
							ActMessage.class);
					newIntent.putExtra("user", user);
					intent.putExtra("intent", newIntent);
					sendBroadcast(intent);

				}

			}
		});
		messageAdap = new AdapMessage(messages, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(
						R.color.white));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				if (messageHasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!messageLoadingMore) {
						messageLoadingMore = true;
						new UserAPI(getContext()).getMessageListMore(
								messageFromSeq + "", getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreView;
			}
		}) {
			@Override
			public Context getContext() {
				return ActXiaoxi.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActXiaoxi.this.getActivity();
			};
		};
		listView.setAdapter(messageAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Callbacks here go to this activity rather than getHttpCallBack(). The
				// @HttpMethod handlers below match on task type.
				new UserAPI(getContext()).getMessageList("0", getPageSize(),
						ActXiaoxi.this);
			}
		});
		listView.onRefreshComplete();
	}

	/**
	 * @我的
	 */
	private void initAtmeList() {
		HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_atme);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		atMeAdap = new AdapTiezi(atmes, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(
						R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				if (atMeHasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!atMeLoadingMore) {
						atMeLoadingMore = true;
						new UserAPI(getContext()).getAtMeListMore(atmeFromSeq + "",
								getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreView;
			}
		}) {
			@Override
			public Context getContext() {
				return ActXiaoxi.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActXiaoxi.this.getActivity();
			};
		};
		listView.setAdapter(atMeAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new UserAPI(getContext()).getAtMeList("0", getPageSize(),
						ActXiaoxi.this);
			}
		});
		listView.onRefreshComplete();
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (id > 0) {
				Intent intent = new Intent();
				intent.setAction("cn.com.melnovia.ui.OPEN_NEW_ACT");
				Intent newIntent = new Intent(getApplicationContext(),
						ActStatusDetail.class);
				newIntent.putExtra("id", id);
				intent.putExtra("intent", newIntent);
				sendBroadcast(intent);

			}
		}
	}

	/**
	 * 评论
	 */
	private void initCommentList() {
		HeadListView listView = findHeadListView(R.id.i_xiaoxi_lv_comment);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position counts one row before the first adapter item, so position 1
				// maps to adapter item 0.
				final Comment item = (Comment) commentAdap.getItem(position - 1);
				if (item != null) {
					// Comments without an original post get no menu, because the 回复评论 option needs
					// getOriginalBlog().getId().
					if (item.getOriginalBlog() == null) {
						return;
					}
					final String[] items = new String[] { "回复评论", "查看个人资料", "查看原微博" };
					AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
							ActXiaoxi.this).setItems(items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent;
									// The cases map to items[] by index: 0 回复评论, 1 查看个人资料, 2
									// 查看原微博.
									switch (which) {
									case 2:
										// 查看微博详情
										intent = new Intent(
												getApplicationContext(),
												ActStatusDetail.class);
										intent.putExtra("id",
												item.getTid());
										openActForNew(intent);
										break;
									case 1:
										// 查看个人资料
										intent = new Intent(
												getApplicationContext(),
												ActUserInfo.class);
										intent.putExtra("uid", item.getUser()
												.getId());
										openActForNew(intent);
										break;
									case 0:
										// 回复评论
										Intent intentcomment = new Intent();
										intentcomment
												.setAction("cn.com.melnovia.ui.OPEN_NEW_ACT");
										Intent newIntent1 = new Intent(
												getApplicationContext(),
												ActComment.class);
										newIntent1.putExtra("id", item
												.getOriginalBlog().getId());
										newIntent1.putExtra("reply_id",
												item.getId());
										newIntent1.putExtra("nickname", item
												.getUser().getNickname());
										intentcomment.putExtra("intent",
												newIntent1);
										sendBroadcast(intentcomment);
										break;

									default:
										break;
									}
								}
							}).setNegativeButton("取消", null);
					AlertDialog create = builder.create();
					create.show();
				}
			}
		});
		commentAdap = new AdapComment(comments, new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(
						R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				if (commentHasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					if (!commentLoadingMore) {
						commentLoadingMore = true;
						new UserAPI(getContext()).getCommentListMore(commentFromSeq
								+ "", getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreView;
			}
		}) {
			@Override
			public Context getContext() {
				return ActXiaoxi.this.getApplicationContext();
			}

			@Override
			public Activity getAdapActivity() {
				return ActXiaoxi.this.getActivity();
			};
		};
		listView.setAdapter(commentAdap);
		listView.setonRefreshListener(new HeadListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new UserAPI(getContext()).getCommentList("0", getPageSize(),
						getHttpCallBack());
			}
		});
		listView.onRefreshComplete();
	}

	/**
	 * 点击更多
	 * 
	 * @param view
	 */
	@ClickMethod(value = R.id.moreTv)
	protected void clickMore(View view) {
		// A non-null tag means this footer already sent its request. Marking it first stops
		// repeated clicks from issuing duplicate page requests.
		Object tag = view.getTag();
		if (tag == null) {
			view.setTag(new Object());
			View parentView = (View) view.getParent();
			// The parent's tag holds the list position. The 'more' target comes from the cases
			// below, where 3 is 私信, 4 is @我 and 5 is 评论.
			int position = (Integer) parentView.getTag();
			UserAPI userAPI = new UserAPI(getContext());
			switch (position) {
			case 0:
				// 全部
				new MicroblogAPI(getContext()).getMyIndexMoreTask(
						totalFromSeq, getPageSize(), getHttpCallBack());
				break;
			case 1:
				// 帖子
				userAPI.getUserBloglistMore(
						AccountManager.getInstance().getNowUser(getContext())
								.getId() + "", tieziFromSeq + "", getPageSize(),
						getHttpCallBack());

				break;
			case 2:
				// 标签
				new MicroblogAPI(getContext()).userMoreLabels(labelFromSeq,
						getPageSize(), getHttpCallBack());
				break;
			case 3:
				// 私信
				userAPI.getMessageListMore(messageFromSeq + "", getPageSize(),
						this);
				break;
			case 4:
				// at
				userAPI.getAtMeListMore(atmeFromSeq + "", getPageSize(), this);
				break;
			case 5:
				// 评论
				userAPI.getCommentListMore(commentFromSeq + "", getPageSize(),
						this);
				break;
			}
		}
	}

	/**
	 * 点击我的
	 * 
	 * @param view
	 */
	@ClickMethod(value = R.id.i_xiaoxi_bt_wode)
	protected void clickWode(View view) {
		topButtonChange(0);
		viewShow(wodeLl);
		showLv(wodeNum);
		// 全部 is fetched only when nothing is loaded yet. Switching back with data present keeps
		// the current list.
		if (CollectionUtils.isEmpty(totals)) {
			alertDialog = getAlertDialog();
			new MicroblogAPI(getContext()).getMyIndexTask(0,
					getPageSize(), getHttpCallBack());
		}
	}

	@ClickMethod(value = R.id.i_xiaoxi_bt_comment)
	protected void clickComment(View view) {
		// 更改顶部按钮
		topButtonChange(1);
		viewGone(wodeLl);
		// 显示当前listview
		showLv(3);
		AccountManager instance = AccountManager.getInstance();
		// Comments are refetched when there is an unread reply count or nothing is loaded. A fresh
		// fetch also clears the unread reply count in getCommentListHttp.
		if ((instance.hasUser(getContext()) && instance.getReplyCount() != 0)
				|| CollectionUtils.isEmpty(comments)) {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getCommentList("0", getPageSize(), this);
		}

	}

	@ClickMethod(value = R.id.i_xiaoxi_bt_atme)
	protected void clickAtme(View view) {
		// 更改顶部按钮
		topButtonChange(2);
		viewGone(wodeLl);
		// 显示当前listview
		showLv(4);
		// 如果没数据或有未读，从网络请求
		AccountManager instance = AccountManager.getInstance();
		if (CollectionUtils.isEmpty(atmes)
				|| (instance.hasUser(getContext()) && instance
						.getMentionCount() != 0)) {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getAtMeList("0", getPageSize(), this);
		}

	}

	@ClickMethod(value = R.id.i_xiaoxi_bt_message)
	protected void clickMessage(View view) {
		// 更改顶部按钮
		topButtonChange(3);
		viewGone(wodeLl);
		// 显示当前listview
		showLv(5);
		// 如果没数据或有未读，从网络请求
		AccountManager instance = AccountManager.getInstance();
		if (CollectionUtils.isEmpty(messages)
				|| (instance.hasUser(getContext()) && instance
						.getMessageCount() != 0)) {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getMessageList("0", getPageSize(), this);
		}

	}

	// 更改顶部按钮
	private void topButtonChange(int position) {
		// Only records the tab and updates button images. The caller must also call showLv and
		// show or hide wodeLl.
		topNum = position;
		for (int i = 0; i < topButtons.size(); i++) {
			Button button = topButtons.get(i);
			int[] js = topBtImages[i];
			if (i == position) {
				button.setBackgroundResource(js[1]);
			} else {
				button.setBackgroundResource(js[0]);
			}
		}
	}

	/**
	 * 点击全部
	 * 
	 * @param view
	 */
	@ClickMethod(value = R.id.i_xiaoxi_bt_total)
	protected void clickTotal(View view) {
		wodeNum = 0;
		wodeButtonChange();
		showLv(wodeNum);
	}

	/**
	 * 点击帖子
	 * 
	 * @param view
	 */
	@ClickMethod(value = R.id.i_xiaoxi_bt_tiezi)
	protected void clickTiezi(View view) {
		wodeNum = 1;
		wodeButtonChange();
		showLv(wodeNum);
		if (CollectionUtils.isEmpty(tiezis)) {
			alertDialog = getAlertDialog();
			new UserAPI(getContext()).getUserBloglist(AccountManager
					.getInstance().getNowUser(getContext()).getId()
					+ "", "0", getPageSize(), this);
		}
	}

	/**
	 * 点击标签
	 * 
	 * @param view
	 */
	@ClickMethod(value = R.id.i_xiaoxi_bt_label)
	protected void clickLabel(View view) {
		wodeNum = 2;
		wodeButtonChange();
		showLv(wodeNum);
		if (CollectionUtils.isEmpty(labels)) {
			alertDialog = getAlertDialog();
			new MicroblogAPI(getContext()).userLabels(0, getPageSize(),
					getHttpCallBack());
		}
	}

	/**
	 * 我的 按钮更变
	 */
	private void wodeButtonChange() {
		for (int i = 0; i < wodeButtons.size(); i++) {
			Button button = wodeButtons.get(i);
			// The selected sub-tab gets the tag drawable and white text. The others get a white
			// background and the unpressed text colour.
			if (wodeNum == i) {
				button.setBackgroundResource(R.drawable.icon_xiaoxi_mine_tag);
				button.setTextColor(getResources().getColor(R.color.white));
			} else {
				button.setBackgroundColor(getResources().getColor(R.color.white));
				button.setTextColor(getResources().getColor(R.color.xiaoxi_tag_unpress));
			}
		}
	}

	/**
	 * Exactly one list is visible afterwards. A position outside 0-5 hides them all.
	 */
	private void showLv(int position) {
		for (int i = 0; i < listViews.size(); i++) {
			HeadListView headListView = listViews.get(i);
			if (i == position) {
				viewShow(headListView);
			} else {
				viewGone(headListView);
			}
		}
	}

	/**
	 * Writes the zeroed counts to cache and then tells MainService. The caller must zero the
	 * relevant field first.
	 */
	private void clearCount(UnReadCount unReadCount) {
		new AccountCache(getContext()).setUnreadCount(BeanUtils
				.nowJson(unReadCount).toString());
		MainService.clearCount();
	}

	// 全部
	@HttpMethod(TaskType.MY_INDEX)
	protected void getMyIndexHttp(String data, int code) {
		getTotalList(data, code);
		HeadListView listView = listViews.get(0);
		if (listView != null && totalAdap != null) {
			listView.onRefreshComplete();
			totalAdap.setAtmes(totals);
		}
		dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.MY_INDEX_MORE)
	protected void getMyIndexMoreHttp(String data, int code) {
		totalLoadingMore = false;
		ArrayList<AreaContent> previous = totals;
		getTotalList(data, code);
		if (totalAdap != null && totals != previous) {
			totalAdap.addAtmes(totals);
		}
		dialogCancel(alertDialog);
	}

	/**
	 * Unlike the other parsers, totals is replaced only when the array has entries. An empty page
	 * leaves the previous totals and totalFromSeq as they were, while totalHasMore still takes the
	 * new value.
	 */
	protected void getTotalList(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			totalHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				totals = new ArrayList<AreaContent>();
				for (int i = 0; i < ja.length(); i++) {
					AreaContent nowBean = BeanUtils.nowBean(
							AreaContent.class, ja.getJSONObject(i));
					totals.add(nowBean);
					if (i == ja.length() - 1) {
						// The cursor for the next page is the seq of the last item. For example,
						// items with seq 30, 29, 28 give a next request from 28.
						totalFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	// 帖子
	@HttpMethod(TaskType.TS_GET_USER_BLOGLIST)
	protected void getUserBlogListHttp(String data, int code) {
		getTieziList(data, code);
		HeadListView listView = listViews.get(1);
		if (listView != null && tieziAdap != null) {
			listView.onRefreshComplete();
			tieziAdap.setAtmes(tiezis);
		}
		dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.TS_GET_USER_BLOGLIST_MORE)
	protected void getUserBlogListMoreHttp(String data, int code) {
		tieziLoadingMore = false;
		getTieziList(data, code);
		if (tieziAdap != null) {
			tieziAdap.addAtmes(tiezis);
		}
		dialogCancel(alertDialog);
	}

	protected void getTieziList(String data, int code) {
		// The list and the hasMore flag are reset before parsing, so a parse failure leaves an
		// empty page and no further paging.
		tiezis = new ArrayList<AreaContent>();
		tieziHasMore = false;
		try {
			JSONObject jo = new JSONObject(data);
			tieziHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					AreaContent nowBean = BeanUtils.nowBean(
							AreaContent.class, ja.getJSONObject(i));
					tiezis.add(nowBean);
					if (i == ja.length() - 1) {
						tieziFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}

	}

	// 标签
	@HttpMethod(TaskType.TS_USER_LABELS)
	protected void getUserLablesHttp(String data, int code) {
		getLabellist(data, code);
		HeadListView listView = listViews.get(2);
		if (listView != null && labelAdap != null) {
			listView.onRefreshComplete();
			labelAdap.setLabels(labels);
		}
		dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.TS_USER_LABELS_MORE)
	protected void getUserLablesMoreHttp(String data, int code) {
		labelLoadingMore = false;
		try {
			getLabellist(data, code);
			if (labelAdap != null) {
				labelAdap.addLabels(labels);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	protected void getLabellist(String data, int code) {
		labels = new ArrayList<Label>();
		labelHasMore = false;
		try {
			JSONObject jo = new JSONObject(data);
			labelHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					Label nowBean = BeanUtils.nowBean(Label.class,
							ja.getJSONObject(i));
					labels.add(nowBean);
					if (i == ja.length() - 1) {
						labelFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	// 私信列表
	@HttpMethod(TaskType.TS_GET_MESSAGE_LIST)
	protected void getMessagelistHttp(String data, int code) {
		// Receiving the 私信 list marks private messages read, even when the response later fails to
		// parse.
		UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
		if (unReadCount != null) {
			unReadCount.setNewMessage(0);
			clearCount(unReadCount);
		}
		getMessagelist(data, code);
		HeadListView listView = listViews.get(5);
		if (listView != null && messageAdap != null) {
			messageAdap.setMessages(messages);
		}
		// onRefreshComplete runs outside the null check, unlike the 全部, 帖子 and @我 handlers.
		listView.onRefreshComplete();
		dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.TS_GET_MESSAGE_LIST_MORE)
	protected void getMessagelistMoreHttp(String data, int code) {
		messageLoadingMore = false;
		try {
			getMessagelist(data, code);
			if (messageAdap != null) {
				messageAdap.addMessages(messages);
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	protected void getMessagelist(String data, int code) {
		messages = new ArrayList<Message>();
		messageHasMore = false;
		try {
			JSONObject jo = new JSONObject(data);
			messageHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					Message nowBean = BeanUtils.nowBean(Message.class,
							ja.getJSONObject(i));
					messages.add(nowBean);
					if (i == ja.length() - 1) {
						messageFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	// at列表
	@HttpMethod(TaskType.TS_GET_ATME_LIST)
	protected void getAtmeListHttp(String data, int code) {
		// Receiving the @我 list sets the mention count to 0 and saves it before the list is
		// parsed.
		UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
		if (unReadCount != null) {
			unReadCount.setNewMention(0);
			clearCount(unReadCount);
		}
		getAtmeList(data, code);
		HeadListView listView = listViews.get(4);
		if (listView != null && atMeAdap != null) {
			listView.onRefreshComplete();
			atMeAdap.setAtmes(atmes);
		}
		dialogCancel(alertDialog);
	}

	// at列表更多
	@HttpMethod(TaskType.TS_GET_ATME_LIST_MORE)
	protected void getAtmeListMoreHttp(String data, int code) {
		atMeLoadingMore = false;
		getAtmeList(data, code);
		if (atMeAdap != null) {
			atMeAdap.addAtmes(atmes);
		}
		dialogCancel(alertDialog);
	}

	protected void getAtmeList(String data, int code) {
		atmes = new ArrayList<AreaContent>();
		atMeHasMore = false;
		try {
			JSONObject jo = new JSONObject(data);
			atMeHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					AreaContent nowBean = BeanUtils.nowBean(
							AreaContent.class, ja.getJSONObject(i));
					atmes.add(nowBean);
					if (i == ja.length() - 1) {
						atmeFromSeq = nowBean.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@HttpMethod(TaskType.TS_GET_REPLYME_LIST)
	protected void getCommentListHttp(String data, int code) {
		// Receiving the comment list sets the reply count to 0 and saves it before the list is
		// parsed.
		UnReadCount unReadCount = AccountManager.getInstance().getUnReadCount();
		if (unReadCount != null) {
			unReadCount.setNewReply(0);
			clearCount(unReadCount);
		}
		getCommentList(data, code);
		HeadListView listView = listViews.get(3);
		if (listView != null && commentAdap != null) {
			commentAdap.setComments(comments);
		}
		listView.onRefreshComplete();
		dialogCancel(alertDialog);
	}

	// 评论列表更多
	@HttpMethod(TaskType.TS_GET_REPLYME_LIST_MORE)
	protected void getCommentListMoreHttp(String data, int code) {
		commentLoadingMore = false;
		getCommentList(data, code);
		if (commentAdap != null) {
			commentAdap.addComments(comments);
		}
		dialogCancel(alertDialog);
	}

	protected void getCommentList(String data, int code) {
		comments = new ArrayList<Comment>();
		commentHasMore = false;
		try {
			JSONObject jo = new JSONObject(data);
			commentHasMore = resultHasMore(jo);
			JSONArray ja = resultReturnDataArray(jo);
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					Comment nowBean = BeanUtils.nowBean(
							Comment.class, ja.getJSONObject(i));
					comments.add(nowBean);
					if (i == ja.length() - 1) {
						commentFromSeq = nowBean.getSeq();
					}
				}
			} else {
				commentHasMore = false;
			}
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	// 未读信息
	@HttpMethod(TaskType.TS_GET_UNREAD_COUNT)
	protected void getUnReadCount(String data, int code) {
		try {
			JSONObject jo = new JSONObject(data);
			// The response must hold a "returndata" object. If it is missing, the exception is
			// logged and the cached counts stay unchanged.
			JSONObject countJo = jo.getJSONObject("returndata");
			UnReadCount count = BeanUtils.nowBean(UnReadCount.class, countJo);
			// 把该信息写入到缓存中
			new AccountCache(getContext()).setUnreadCount(countJo.toString());
			// 把该信息设置到管理器
			AccountManager.getInstance().setUnReadCount(count);
			// 显示出来
			showUnreadCount();
		} catch (Exception e) {
			logThrowable(e);
		}
		dialogCancel(alertDialog);
	}

	@HttpMethod(TaskType.TS_CLEAR_UNREAD_COUNT)
	protected void getClearUnreadCount(String data, int code) {
		// 显示信息
		showUnreadCount();
		dialogCancel(alertDialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean finish = false;
		switch (keyCode) {
		// Back leaves the whole app instead of going to a previous screen, and reports the key as
		// handled.
		case KeyEvent.KEYCODE_BACK:
			exitApp();
			finish = true;
			break;
		default:
			finish = super.onKeyDown(keyCode, event);
			break;
		}
		return finish;
	}

	/**
	 * 退出
	 */
	public void logout() {
		// Clears every list, cursor and hasMore flag so the next account starts paging from 0. The
		// screen then returns to the 私信 tab with 全部 selected under 我的.
		try {
			totalHasMore=false;
			tieziHasMore=false;
			labelHasMore=false;
			messageHasMore=false;
			atMeHasMore=false;
			commentHasMore=false;
			totalFromSeq=0;
			tieziFromSeq=0;
			labelFromSeq=0;
			messageFromSeq=0;
			atmeFromSeq=0;
			commentFromSeq=0;
			totals=null;
			tiezis=null;
			labels=null;
			messages=null;
			atmes=null;
			comments=null;
			if (totalAdap != null) {
				totalAdap.setAtmes(null);
			}
			if (tieziAdap != null) {
				tieziAdap.setAtmes(null);
			}
			if (labelAdap != null) {
				labelAdap.setLabels(null);
			}
			if (messageAdap != null) {
				messageAdap.setMessages(null);
			}
			if (atMeAdap != null) {
				atMeAdap.setAtmes(null);
			}
			if (commentAdap != null) {
				commentAdap.setComments(null);
			}
			topButtonChange(3);
			viewGone(wodeLl);
			// 显示当前listview
			showLv(5);
			wodeNum = 0;
			wodeButtonChange();
		} catch (Exception e) {
			logThrowable(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is handled. The data Intent is read without a null check on this path.
		if (resultCode == resultOk()) {
			switch (requestCode) {
			case REQUEST_CODE_OPRATE_ITEM:
				// 删除 的操作
				boolean isDelete = data.getBooleanExtra("is_delete", false);
				// The row removed is the one recorded when the detail was opened. This assumes the
				// 帖子 list has not been reloaded in between.
				if (isDelete) {
					tieziAdap.delete(tieziOprateItem);
					tieziAdap.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}
	
}

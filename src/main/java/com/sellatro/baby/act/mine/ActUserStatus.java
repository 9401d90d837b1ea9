/*
 * Shows one user's posts as a paged list with pull-to-refresh, chosen by the "uid" extra.
 * onCreateAct requests the first page, and the TS_GET_USER_BLOGLIST handler rebuilds contentLists
 * and stores the last item's seq in fromSeq. The adapter adds one footer row after the posts.
 * Building that row sends the next-page request from fromSeq while hasMore is set and no such
 * request is pending. The TS_GET_USER_BLOGLIST_MORE handler appends that page and clears
 * loadingMore. Tapping a row opens its detail screen for a result, and a result flagged as a
 * delete removes that post from the list.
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
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActPic;
import com.sellatro.baby.act.shequ.ActStatusDetail;
import com.sellatro.baby.core.ui.base.BaseActivity;
import cn.com.melnovia.compenent.HeadListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户个人状态（微说）
 *
 */
public class ActUserStatus extends BaseActivity {
	/** 列表Item操作请求码 */
	protected static final int REQUEST_CODE_OPRATE_ITEM = 0;
	/** 标题 */
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	/** 刷新list */
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	/** more视图 */
	private MoreView moreView;
	/** 列表适配 */
	private AdapMyStatus adapter;
	/** 圈子列表数据 */
	private ArrayList<AreaContent> contentLists;
	/** 从第几条开始请求 */
	private long fromSeq;
	/** 是否还有更多 */
	private boolean hasMore;
	/** 是否正在加载更多 */
	private boolean loadingMore;
	/** dialog */
	private AlertDialog alertDialog;
	/** 操作内容对象 */
	private AreaContent oprateItem;
	// =============活动数据=============
	/** 用户id */
	private long uid;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_my_status);
		// A missing "uid" extra leaves uid at -1, and that value is still sent as the user id in
		// every request.
		uid = getIntent().getLongExtra("uid", -1);
		
		viewGone(R.id.i_title_bar_ib_right);
		setText(titleTv, "帖子");
		
		/** more按钮 */
		this.moreView = new MoreView() {
			
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout moreView = (LinearLayout) inflate(R.layout.a_more_view);
				moreView.setBackgroundColor(getResources().getColor(R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreView);
				ProgressBar pb = findProgressBarById(R.id.pb, moreView);
				// The footer text and spinner follow hasMore as set by the most recent page
				// response.
				if(hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					// Building the footer view also fires the next-page request from the current
					// fromSeq, unless a next-page request is still pending.
					if(!loadingMore) {
						// loadingMore is set before the request so that redrawing the footer while
						// the request is in flight sends no duplicate request; this happens on
						// each notifyDataSetChanged or when the row scrolls back into view. Only
						// the more-handler clears it.
						loadingMore = true;
						// The next page starts at fromSeq, the seq of the last post received; if
						// the last post had seq 57, the request carries "57".
						new UserAPI(getContext()).getUserBloglistMore(uid + "", fromSeq + "", getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreView;
			}
		};
		this.adapter = new AdapMyStatus();
		hlv.setAdapter(adapter);
		hlv.setonRefreshListener(new HeadListView.OnRefreshListener() {
			@Override public void onRefresh() {
				
				// Refresh always asks for the first page with seq "0", and its response goes to
				// getUserBolgList, which replaces the list instead of appending to it.
				new UserAPI(getContext()).getUserBloglist(uid + "", "0", getPageSize(), getHttpCallBack());
			}
		});
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is reduced by one before indexing contentLists. A null list
				// or an index out of range, such as position 0 giving -1, throws, and the catch
				// turns that into a null oprateItem so no screen opens.
				try {oprateItem = contentLists.get(position - 1);} catch(Exception e) {oprateItem = null;}
				if(oprateItem != null) {
					Intent intent = new Intent(getApplicationContext(), ActStatusDetail.class);
					intent.putExtra("id", oprateItem.getId());
					// oprateItem is kept so onActivityResult can remove this post if the detail
					// screen reports a delete.
					openActForNewAndResult(intent , REQUEST_CODE_OPRATE_ITEM);
				}
			}
		});
		alertDialog = getAlertDialog();
		
		// First load; it is the same call that pull-to-refresh makes.
		new UserAPI(getContext()).getUserBloglist(uid + "", "0", getPageSize(), getHttpCallBack());
	}
	
	/**
	 * 返回
	 * @param view View
	 */
	@ClickMethod({R.id.i_title_bar_ib_left})
	protected void clickBack(View view) {
		closeAct();
	}
	
	/**
	 * 获取个人状态列表
	 * @param data
	 * @param responseCode
	 */
	@HttpMethod(TaskType.TS_GET_USER_BLOGLIST)
	protected void getUserBolgList(String data, int responseCode) {
		// Handles the first-page response, both from onCreateAct and from pull-to-refresh.
		try {
			JSONObject jo = new JSONObject(data);
			// A missing "hasMore" key throws here, which skips the list update but not the UI
			// steps after the catch.
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = this.resultReturnDataArray(jo);
			// A blank array leaves the previous contentLists and fromSeq unchanged; only a
			// non-blank array replaces the list.
			if(jaIsNotBlank(ja)) {
				this.contentLists = new ArrayList<AreaContent>();
				for(int i = 0; i < ja.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					this.contentLists.add(contentList);
					// fromSeq tracks only the last element's seq, so three posts with seq 90, 85,
					// 80 leave fromSeq at 80 for the next page.
					if(i == ja.length() - 1) this.fromSeq = contentList.getSeq();
				}
			}
		} catch(Exception e) {
			logThrowable(e);
		}
		// These steps run even when parsing fails, so the refresh header is reset and the dialog
		// closed on every first-page response.
		adapter.notifyDataSetChanged();
		hlv.onRefreshComplete();
		dialogCancel(this.alertDialog);
	}
	
	/**
	 * 查看更多
	 * @param data
	 * @param responseCode
	 */
	@HttpMethod(TaskType.TS_GET_USER_BLOGLIST_MORE)
	protected void getUserBolgListMore(String data, int responseCode) {
		// Cleared first, before any parsing can throw, so a failed or empty page still lets the
		// footer send another request.
		loadingMore = false;
		try {
			JSONObject jo = new JSONObject(data);
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = this.resultReturnDataArray(jo);
			if(jaIsNotBlank(ja)) {
				ArrayList<AreaContent> contentLists = new ArrayList<AreaContent>();
				for(int i = 0; i < ja.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					contentLists.add(contentList);
					if(i == ja.length() - 1) this.fromSeq = contentList.getSeq();
				}
				// If no first page has set contentLists, this page becomes the list; otherwise it
				// is appended in the order received.
				if(this.contentLists == null) {
					this.contentLists = contentLists;
				} else {
					this.contentLists.addAll(contentLists);
				}
			}
		} catch(Exception e) {
			logThrowable(e);
		}
		// There is no onRefreshComplete here, because this path does not start the pull header.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is handled; the detail screen signals deletion through the "is_delete"
		// extra.
		if(resultCode == resultOk()) {
			switch(requestCode) {
				case REQUEST_CODE_OPRATE_ITEM: if(data != null) {
					boolean isDelete = data.getBooleanExtra("is_delete", false);
					if(isDelete) {
						// oprateItem is the object taken from contentLists at click time, and
						// remove matches it by equals.
						if(this.contentLists != null) this.contentLists.remove(oprateItem);
						this.adapter.notifyDataSetChanged();
					}
				} break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 用户个人状态列表适配
	 *
	 */
	public class AdapMyStatus extends BaseAdap {
		
		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			// One extra row holds the footer: 10 posts give a count of 11, with rows 0 to 9 for
			// posts and row 10 for the footer. An empty or null list gives 0, so there is no
			// footer and no next-page request.
			return CollectionUtils.isNotBlank(contentLists) ? contentLists.size() + 1 : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values, and rows are bound directly from
			// contentLists by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every row is inflated fresh; the passed convertView is overwritten and never reused.
			if(position == getCount() - 1) {//最后一行加载更多
				convertView = moreView.moreView(0, null);
				
			} else {
				convertView = inflate(R.layout.a_act_status_status);
				final AreaContent areaContentlist = contentLists.get(position);
				
				// 宝宝姓名和生日信息
				TextView babayNameTv = findTextViewById(R.id.babayNameTv, convertView);
				TextView birthdayTv = findTextViewById(R.id.birthdayTv, convertView);
				User user = areaContentlist.getUser();
				ArrayList<Baby> babaies = user.getBabaies();
				// When the user has babies, the first baby's name and birthday are shown;
				// otherwise the name is cleared and only the city is shown.
				if(collectionIsNotBlank(babaies)) {
					Baby baby = babaies.get(0);
					// Gender 0 takes the girl color resource, and any other value takes the boy
					// color.
					if(baby.getGender() == 0) {
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
					} else {
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
					}
					setText(birthdayTv, UserUtils.birthdayDeal(baby.getBirthday()) + " " + user.getProvince() + " " + user.getCity());
					setFaceText(babayNameTv, baby.getName());
				} else {
					setText(babayNameTv, "");
					setText(birthdayTv, user.getCity());
				}
								
				String vipTypeUrl = areaContentlist.getUser().getVipTypeUrl();
				ImageView vipIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_vip, convertView);
				// The VIP icon is hidden when the user has no VIP type URL.
				if(StringUtils.isNotBlank(vipTypeUrl)) {
					viewShow(vipIv);
					setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
				} else {
					viewGone(vipIv);
				}
				//用户昵称
				TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, convertView);
				setFaceText(nicknameTv, areaContentlist.getUser()
						.getNickname());
				
				// 主内容	
				TextView contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, convertView);
				setFaceText(contentTv, areaContentlist.getContent());
				
				TextView timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, convertView);
				setText(timeTv, areaContentlist.getCreateTime());
				
				TextView readcountTv = findTextViewById(R.id.shequ_detail_tv_readcount, convertView);
				TextView replycountTv = findTextViewById(R.id.shequ_detail_tv_replycount,convertView);
				
				setText(readcountTv, "评论:"+areaContentlist.getReplyCount());
				setText(replycountTv, "阅读:"+areaContentlist.getReadCount());
				
				ImageView imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, convertView);
				setImageViewSrc(imageIv, areaContentlist.getUser().getFaceUrl(), R.drawable.i_default_avatar);
				
				ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, convertView);
				setImageView(gradeIv,areaContentlist.getUser().getGradeUrl(), true, false, 28);
				
				// 主内容离的压缩图
				ImageView smallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, convertView);
				String smallImgurl = areaContentlist.getSmallImgurl();
				// The image box is shown only for posts with a small image, and tapping it opens
				// ActPic with the full-size imgurl rather than the small one.
				if(StringUtils.isNotBlank(smallImgurl)){
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertView).setVisibility(View.VISIBLE);
					smallImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(AdapMyStatus.this.getContext(), ActPic.class);
							intent.putExtra("url", areaContentlist.getImgurl());
							// The intent is started from the application context, outside any
							// activity task, and Android requires FLAG_ACTIVITY_NEW_TASK in that
							// case.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AdapMyStatus.this.getContext().startActivity(intent);
						}
					});
					setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
				}else{
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertView).setVisibility(View.GONE);
				}
				/**************************原帖******************************/
				final AreaContent originalBlog = areaContentlist.getOriginalBlog();
				
				// A quoted original post is shown only when it exists with a positive id, and its
				// blank content is replaced by a deleted-post notice.
				if(originalBlog != null && originalBlog.getId() > 0) {
					viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, convertView);
					TextView reContentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, convertView);
					String oriContent = originalBlog.getContent();
					if(!StringUtils.isNotBlank(oriContent)) oriContent = "原帖已删除";
					setFaceText(reContentTv, oriContent);
					
					String reSmallImageUrl = originalBlog.getSmallImgurl();
					ImageView reSmallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, convertView);
					if(StringUtils.isNotBlank(reSmallImageUrl)){
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertView).setVisibility(View.VISIBLE);
						reSmallImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(AdapMyStatus.this.getContext(), ActPic.class);
								intent.putExtra("url", originalBlog.getImgurl());
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								AdapMyStatus.this.getContext().startActivity(intent);
							}
						});
						setImageView(reSmallImg, reSmallImageUrl, R.drawable.i_default_image);
					}else{
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertView).setVisibility(View.GONE);
					}					
				} else {
					viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, convertView);
				}
				

			}
			return convertView;
		}
		
		@Override
		public Activity getAdapActivity() {
			return ActUserStatus.this.getActivity();
		}
		
	}
	
}

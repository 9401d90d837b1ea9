/*
 * Shows a pull-to-refresh, paged list of posts tagged with the label passed in the "lable" extra,
 * with the label as the title. The first page is requested at creation with fromSeq 0. The
 * response handler either replaces or extends contentLists, then moves fromSeq to the seq of the
 * last item received, which is the cursor for the next page. Further pages are requested from the
 * footer row whenever the adapter builds it while hasMore is true, and loadingMore keeps a second
 * request from going out while one is pending. Pull-to-refresh resets the cursor so that the next
 * response replaces the list.
 */
package com.sellatro.baby.act.shequ;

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
import cn.com.melnovia.api.MicroblogAPI;
import cn.com.melnovia.enumparams.TaskType;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Label;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.BeanUtils;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;
import cn.com.melnovia.compenent.HeadListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActLabelBlog extends BaseActivity implements HeadListView.OnRefreshListener {

	@InjectView(R.id.hlv)
	private HeadListView hlv;

	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;

	private Label label;

	private AlertDialog alertDialog;

	private MoreView moreView;

	/**
	 * Paging cursor: 0 asks for the first page and makes the response handler start a new list;
	 * otherwise it holds the seq of the last item loaded.
	 */
	private long fromSeq = 0;
	/**
	 * The server's hasMore flag from the latest response; it decides whether the footer shows a
	 * spinner and fetches, or shows the end-of-list message.
	 */
	private boolean hasMore;
	/**
	 * This flag is set while a footer page request is waiting for its response.
	 */
	private boolean loadingMore;
	/**
	 * Loaded posts in display order; null until the first response, and rebuilt whenever a
	 * response arrives while fromSeq is 0.
	 */
	private ArrayList<AreaContent> contentLists;

	private AdapLabelBlog adapter;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_my_status);

		// The extra key is spelled "lable", so callers must use the same spelling; otherwise label
		// is null and the next line but two throws.
		label = (Label) getIntent().getSerializableExtra("lable");

		viewGone(R.id.i_title_bar_ib_right);
		setText(titleTv, "#" + label.getLabel() + "#");

		// Builds the footer row, and building it is also what loads the next page, so the list
		// fetching its last row drives paging.
		moreView = new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object obj) {
				LinearLayout moreLl = (LinearLayout) inflate(R.layout.a_more_view);
				moreLl.setBackgroundColor(getResources().getColor(R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, moreLl);
				ProgressBar pb = findProgressBarById(R.id.pb, moreLl);

				if (hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					// The footer can be rebuilt before a response arrives, so a request is sent
					// only when none is pending.
					if (!loadingMore) {
						loadingMore = true;
						// The request carries the cursor from the previous page, and its response
						// lands in getUserBolgList.
						new MicroblogAPI(getContext()).userLabelContent(label.getLabel(), fromSeq, getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);
				}
				return moreLl;
			}
		};

		adapter = new AdapLabelBlog();
		hlv.setAdapter(adapter);
		// Adapter positions are shifted down by one before indexing contentLists; an index outside
		// the list throws, and the empty catch drops the click.
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					AreaContent areaContent = contentLists.get(position - 1);
					Intent intent = new Intent(getApplicationContext(), ActStatusDetail.class);
					intent.putExtra("id", areaContent.getId());
					openActForNew(intent);
				} catch (Exception e) {
				}
			}
		});
		hlv.setonRefreshListener(this);

		// Initial load with fromSeq at 0, so the response starts a fresh list.
		new MicroblogAPI(getContext()).userLabelContent(label.getLabel(), fromSeq, getPageSize(), getHttpCallBack());
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View view) {
		this.closeAct();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Resetting the cursor makes the response handler replace the list instead of appending to
		// it, and clearing loadingMore lets the footer request again.
		fromSeq = 0;
		loadingMore = false;
		new MicroblogAPI(getContext()).userLabelContent(label.getLabel(), fromSeq, getPageSize(), getHttpCallBack());
	}

	/**
	 * Response handler for label-content requests, used for the first page and for later pages
	 * alike.
	 */
	@HttpMethod(TaskType.TS_USER_LABEL_CONTENT)
	protected void getUserBolgList(String responseString, int responseCode) {
		try {
			JSONObject jo = new JSONObject(responseString);
			hasMore = jo.getBoolean("hasMore");
			JSONArray jsonArray = this.resultReturnDataArray(jo);
			// A fromSeq of 0 marks a first-page or refresh response, so earlier posts are
			// discarded; otherwise the new page is appended. Example: a first page of 10 items
			// whose last seq is 5000 sets fromSeq to 5000, and the next page, requested from 5000,
			// is appended to make 20.
			if ((fromSeq <= 0) || (contentLists == null)) {
				contentLists = new ArrayList<AreaContent>();
			}

			if (jaIsNotBlank(jsonArray)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, jsonArray.getJSONObject(i));
					contentLists.add(contentList);
					// Only the last item's seq is kept as the cursor; an empty page leaves fromSeq
					// unchanged.
					if (i == (jsonArray.length() - 1)) {
						fromSeq = contentList.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// These steps sit outside the try, so a malformed response still clears the pending flag,
		// redraws the list and stops the refresh indicator.
		loadingMore = false;
		adapter.notifyDataSetChanged();
		hlv.onRefreshComplete();
		this.dialogCancel(alertDialog);
	}

	/**
	 * Adapter over contentLists with one extra trailing row for the footer.
	 */
	public class AdapLabelBlog extends BaseAdap {
		@Override
		public int getCount() {
			// With 10 posts the count is 11, and the last row is the footer; with no posts it is
			// 0, so no footer is built and no further page is fetched from it.
			return CollectionUtils.isNotBlank(contentLists) ? contentLists.size() + 1 : 0;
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
			// The last position is always the footer, and a new footer view is built each time,
			// which runs its paging check again.
			if (position == getCount() - 1) {
				view = moreView.moreView(0, null);
			} else {
                // A fresh row view is inflated for every call; convertView is not reused.
                view = inflate(R.layout.a_act_status_status);

                final AreaContent areaContentlist = contentLists.get(position);

                TextView babayNameTv = findTextViewById(
						R.id.babayNameTv, view);
                TextView birthdayTv = findTextViewById(
						R.id.birthdayTv, view);
				User user = areaContentlist.getUser();
				ArrayList<Baby> babaies = user.getBabaies();
				// Only the user's first baby is shown; gender 0 picks the girl colour, and any
				// other value picks the boy colour.
				if (collectionIsNotBlank(babaies)) {
                    Baby baby = babaies.get(0);
                    if (baby.getGender() == 0) {
                        babayNameTv.setTextColor(getContext().getResources()
                                .getColor(R.color.xiaoxi_comment_babay_name_girl));
                    } else {
                        babayNameTv.setTextColor(getContext().getResources()
                                .getColor(R.color.xiaoxi_comment_babay_name_boy));
                    }
					setText(birthdayTv, UserUtils.birthdayDeal(baby.getBirthday()) + " "
							+ user.getProvince() + " " + user.getCity());
					setFaceText(babayNameTv, baby.getName());
				} else {
					// Without babies the name is blank and only the city is shown.
					setText(babayNameTv, "");
					setText(birthdayTv, user.getCity());
				}

                String vipTypeUrl = areaContentlist.getUser().getVipTypeUrl();
                ImageView vipIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_vip, view);
                // The VIP badge is shown only when the user has a badge URL.
                if(StringUtils.isNotBlank(vipTypeUrl)) {
                    viewShow(vipIv);
                    setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
                } else {
                    viewGone(vipIv);
                }
                // 用户名
                TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, view);
                setFaceText(nicknameTv, areaContentlist.getUser().getNickname());
                // 微博内容
				TextView contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, view);
                setFaceText(contentTv, areaContentlist.getContent());
                // 时间
				TextView timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, view);
                setText(timeTv, areaContentlist.getCreateTime());
                // 阅读和评论数量
				TextView readcountTv = findTextViewById(R.id.shequ_detail_tv_readcount, view);
				TextView replycountTv = findTextViewById(R.id.shequ_detail_tv_replycount, view);
                setText(readcountTv, "评论:" + areaContentlist.getReplyCount());
                setText(replycountTv, "阅读:" + areaContentlist.getReadCount());
                // 大头像
				ImageView imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, view);
                setImageViewSrc(imageIv, areaContentlist.getUser().getFaceUrl(), R.drawable.i_default_avatar);
                // 等级
				ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade,
						view);
                String gradeUrl = areaContentlist.getUser().getGradeUrl();
                setImageView(gradeIv, gradeUrl, true, false, 28);
                // 图片
                ImageView smallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, view);
                String smallImgurl = areaContentlist.getSmallImgurl();
                // A thumbnail is shown only when the post has a small image URL; tapping it opens
                // the full image URL in ActPic.
                if(StringUtils.isNotBlank(smallImgurl)) {
                    findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, view).setVisibility(
						View.VISIBLE);
                    smallImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            Intent intent = new Intent(getContext(), ActPic.class);
                            intent.putExtra("url", areaContentlist.getImgurl());
                            // getContext here is the adapter's own method, which returns the
                            // application context, not an activity, so starting an activity from
                            // it needs FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
						}
					});
                    setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
                } else {
                    findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, view)
							.setVisibility(View.GONE);
                }
                // 转发博客
                final AreaContent originalBlog = areaContentlist.getOriginalBlog();
				// A post counts as a repost only when its original blog is present with a positive
				// id; blank original content is shown as a deleted-post notice.
				if ((originalBlog != null) && (originalBlog.getId() > 0)) {
                    viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, view);
					TextView reContentTv = findTextViewById(
							R.id.i_shequ_detail_list_item_second_tv_recontent, view);
                    String oriContent = originalBlog.getContent();
                    if(!StringUtils.isNotBlank(oriContent)) {
                        oriContent = "原帖已删除";
                    }
                    setFaceText(reContentTv, oriContent);
                    String reSmallImageUrl = originalBlog.getSmallImgurl();
                    ImageView reSmallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, view);
                    // Same thumbnail rule as above, applied to the reposted original.
                    if(StringUtils.isNotBlank(reSmallImageUrl)) {
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, view)
								.setVisibility(View.VISIBLE);
                        reSmallImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                Intent intent = new Intent(getContext(), ActPic.class);
                                intent.putExtra("url", originalBlog.getImgurl());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
							}
						});
                        setImageView(reSmallImg, reSmallImageUrl, R.drawable.i_default_image);
					} else {
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, view)
								.setVisibility(View.GONE);
					}
				} else {
                    viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, view);
                }
			}
			return view;
		}

		@Override
		public Activity getAdapActivity() {
			return ActLabelBlog.this.getActivity();
		}

		@Override
		public Context getContext() {
			// Application context, used by the row code for resources and for launching ActPic.
			return getApplicationContext();
		}
	}
}

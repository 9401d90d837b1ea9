/*
 * Shows the posts tagged with one label, passed in the "lable" intent extra, as a pull-to-refresh
 * list that pages through the server by sequence number. onCreateAct and onRefresh request the
 * first page with fromSeq 0. The footer row requests each later page while it is being drawn,
 * guarded by loadingMore. Every response arrives in getUserBolgList, which replaces or extends
 * contentLists, moves fromSeq to the last item's seq and updates hasMore. The inner adapter draws
 * one row per post plus that footer, so drawing the footer is what drives further loading.
 */
package cn.com.melnovia.ui.shequ;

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

public class LabelContentAct extends BaseActivity implements HeadListView.OnRefreshListener {
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	/**
	 * Obtained before the first request; the response handler cancels it after each page, whether
	 * or not parsing succeeded.
	 */
	private AlertDialog dialog;
	private AdapLabelBlog adapter;
	private MoreView moreView;
	/**
	 * The server's "hasMore" flag from the latest page; decides whether the footer shows a loading
	 * prompt and fetches, or shows the end-of-list text.
	 */
	private boolean hasMore;
	/**
	 * True while a page requested from the footer is still pending.
	 */
	private boolean loadingMore;
	/**
	 * Cursor for the next request: the seq of the last item received. A value of 0 asks for the
	 * first page and makes the response handler discard the current list.
	 */
	private long fromSeq = 0L;
	private String label;
	/**
	 * Null until the first response; holds every post loaded since the last reset, in server
	 * order.
	 */
	private ArrayList<AreaContent> contentLists;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_shequ_label_blog);
		label = getIntent().getStringExtra("lable");
		// Footer builder; the adapter calls it for the final row, so each time that row is drawn
		// while hasMore is true, a request for the page after fromSeq may go out.
		moreView = new MoreView() {
			@Override
			public View moreView(int adjustWidth, Object data) {
				LinearLayout ll = (LinearLayout) inflate(R.layout.a_more_view);
				ll.setBackgroundColor(getResources().getColor(R.color.bobao_more_bg));
				TextView moreTv = findTextViewById(R.id.moreTv, ll);
				ProgressBar pb = findProgressBarById(R.id.pb, ll);
				if (hasMore) {
					setText(moreTv, "上拉查看更多");
					viewShow(pb);
					// showing the footer loads the next page, once per pending request
					if (!loadingMore) {
						loadingMore = true;
						new MicroblogAPI(getContext()).getLabelBlogTask(fromSeq, label, getPageSize(), getHttpCallBack());
					}
				} else {
					setText(moreTv, "没有更多内容了");
					viewGone(pb);

				}

				return ll;
			}
		};
		// The adapter reads contentLists directly, so notifyDataSetChanged in the response handler
		// is enough to redraw it.
		adapter = new AdapLabelBlog();
		hlv.setAdapter(adapter);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the footer gives an index equal to the list size, which throws and is
				// swallowed here, so that row opens nothing. Example: with 10 posts the footer
				// sits at position 11 and maps to index 10.
				try {
					// the list has a header row before the first item
					AreaContent areaContent = contentLists.get(position - 1);
					Intent intent = new Intent(getApplicationContext(), ActStatusDetail.class);
					intent.putExtra("id", areaContent.getId());
					openActForNew(intent);
				} catch (Exception e) {
				}
			}
		});
		hlv.setonRefreshListener(this);
		dialog = getAlertDialog();
		// First page request; its response is routed to the TS_LABEL_BLOG handler below.
		new MicroblogAPI(getContext()).getLabelBlogTask(fromSeq, label, getPageSize(), getHttpCallBack());
	}

	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void clickBack(View v) {
		closeAct();
	}

	@Override
	public void onRefresh() {
		// Resetting the cursor before the request makes the handler rebuild the list instead of
		// appending to it.
		fromSeq = 0L;
		new MicroblogAPI(getContext()).getLabelBlogTask(fromSeq, label, getPageSize(), getHttpCallBack());
	}

	/**
	 * Handles every label page, first or later; it clears loadingMore first so the footer may
	 * request again even if parsing then fails.
	 */
	@HttpMethod(TaskType.TS_LABEL_BLOG)
	protected void getUserBolgList(String content, int responseCode) {
		loadingMore = false;
		try {
			JSONObject jo = new JSONObject(content);
			hasMore = jo.getBoolean("hasMore");
			JSONArray ja = resultReturnDataArray(jo);
			// fromSeq is still 0 for a first page or a refresh, so a new list replaces the old
			// one; later pages are appended. Example: after a refresh 20 items arrive and fromSeq
			// becomes the 20th item's seq, and the next page is appended after those 20.
			if (fromSeq <= 0L || contentLists == null) {
				contentLists = new ArrayList<AreaContent>();
			}
			if (jaIsNotBlank(ja)) {
				for (int i = 0; i < ja.length(); i++) {
					AreaContent contentList = BeanUtils.nowBean(AreaContent.class, ja.getJSONObject(i));
					contentLists.add(contentList);

					// An empty page leaves fromSeq unchanged.
					if (i == ja.length() - 1) {
						fromSeq = contentList.getSeq();
					}
				}
			}
		} catch (Exception e) {
			logThrowable(e);
		}
		// Runs after the try, so the list, the refresh indicator and the dialog are settled on
		// failure too.
		adapter.notifyDataSetChanged();
		hlv.onRefreshComplete();
		dialogCancel(dialog);
	}

	/**
	 * Reads the activity's contentLists and moreView rather than holding data of its own.
	 */
	public class AdapLabelBlog extends BaseAdap {
		@Override
		public int getCount() {
			// One extra row for the footer. An empty or null list gives no rows at all, so the
			// footer and its auto-loading never appear until a first page has items. Example: 10
			// posts give 11 rows, with row 10 as the footer.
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
			View v = null;
			// The last row is the footer; rows are inflated anew on each call without reusing
			// convertView.
			if (position == getCount() - 1) {
				v = moreView.moreView(0, null);
			} else {
				v = inflate(R.layout.a_act_status_status);
				final AreaContent areaContentlist = contentLists.get(position);
				TextView babayNameTv = findTextViewById(R.id.babayNameTv, v);
				TextView birthdayTv = findTextViewById(R.id.birthdayTv, v);
				User user = areaContentlist.getUser();
				// Only the first baby is shown; gender 0 uses the girl colour and any other value
				// the boy colour.
				ArrayList<Baby> babaies = user.getBabaies();
				if (collectionIsNotBlank(babaies)) {
					Baby baby = babaies.get(0);
					if (baby.getGender() == 0) {
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
					} else {
						babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
					}
					setText(birthdayTv, new StringBuilder(UserUtils.birthdayDeal(baby.getBirthday()) + " ").append(user.getProvince()).append(" ").append(user.getCity()).toString());
					setFaceText(babayNameTv, baby.getName());
				} else {
					setText(babayNameTv, "");
					setText(birthdayTv, user.getCity());
				}
				String vipTypeUrl = areaContentlist.getUser().getVipTypeUrl();
				ImageView vipIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_vip, v);
				if (StringUtils.isNotBlank(vipTypeUrl)) {
					viewShow(vipIv);
					setImageView(vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
				} else {
					viewGone(vipIv);
				}
				TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, v);
				setFaceText(nicknameTv, areaContentlist.getUser().getNickname());
				TextView contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, v);
				setFaceText(contentTv, areaContentlist.getContent());
				TextView timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, v);
				setText(timeTv, areaContentlist.getCreateTime());
				TextView readcountTv = findTextViewById(R.id.shequ_detail_tv_readcount, v);
				TextView replycountTv = findTextViewById(R.id.shequ_detail_tv_replycount, v);
				setText(readcountTv, "评论:" + areaContentlist.getReplyCount());
				setText(replycountTv, "阅读:" + areaContentlist.getReadCount());
				ImageView imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, v);
				setImageViewSrc(imageIv, areaContentlist.getUser().getFaceUrl(), R.drawable.i_default_avatar);
				ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, v);
				setImageView(gradeIv, areaContentlist.getUser().getGradeUrl(), true, false, 28);
				ImageView smallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, v);
				String smallImgurl = areaContentlist.getSmallImgurl();
				if (StringUtils.isNotBlank(smallImgurl)) {
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, v).setVisibility(View.VISIBLE);
					smallImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starting an activity from the application context needs
							// FLAG_ACTIVITY_NEW_TASK; the viewer gets the full image URL rather
							// than the thumbnail.
							Intent intent = new Intent(getContext(), ActPic.class);
							intent.putExtra("url", areaContentlist.getImgurl());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);

						}
					});
					setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
				} else {
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, v).setVisibility(View.GONE);
				}
				final AreaContent originalBlog = areaContentlist.getOriginalBlog();
				// A shared post's original is shown only when it is present with a positive id;
				// blank original content is replaced by fixed text saying it was deleted.
				if (originalBlog != null && originalBlog.getId() > 0L) {
					viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, v);
					TextView reContentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, v);
					String oriContent = originalBlog.getContent();
					if (!StringUtils.isNotBlank(oriContent)) {
						oriContent = "原帖已删除";
					}
					setFaceText(reContentTv, oriContent);
					String reSmallImageUrl = originalBlog.getSmallImgurl();
					ImageView reSmallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, v);
					if (StringUtils.isNotBlank(reSmallImageUrl)) {
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, v).setVisibility(View.VISIBLE);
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
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, v).setVisibility(View.GONE);
					}

				} else {
					viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, v);
				}
			}
			return v;
		}

		@Override
		public Activity getAdapActivity() {
			return LabelContentAct.this.getActivity();
		}

		@Override
		public Context getContext() {
			// Returns the application context, which is why the image viewers are started with
			// FLAG_ACTIVITY_NEW_TASK.
			return getApplicationContext();
		}
	}
}

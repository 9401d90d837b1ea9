/*
 * Adapts a list of community posts (AreaContent) for a list view, with one extra "load more" row
 * from MoreView at the end. setContentList replaces the backing list, setContentListMore appends
 * to it and removeItem deletes one entry; each of them calls notifyDataSetChanged.
 * setContentListMore adds into the list last given to setContentList, so that call must come
 * first. getView fills each post row with the author's details, the first baby's name, a thumbnail
 * that opens ActPic with the full image, and an embedded original post when there is one.
 */
package com.sellatro.baby.adap;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.listener.OnClick;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActPic;

import java.util.ArrayList;

public  abstract class AdapCollections extends BaseAdap {

	private OnClick onClick;
	private ArrayList<AreaContent> areaContentlists;
	/**
	 * Screen width minus 20, e.g. 700 on a 720-wide screen; this adapter still passes 0, not this
	 * value, to the more row.
	 */
	private int adjustWidth;
	private int adjustHight;
	private MoreView more;

	public AdapCollections(OnClick onClick,MoreView more) {
		this.onClick = onClick;
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
	}

	@Override
	public int getCount() {
		// The list gets one extra slot for the more row only when it has entries; a null or empty
		// list gives 0, so no more row shows either. Example: 5 posts give 6.
		return CollectionUtils.isNotBlank(areaContentlists) ? areaContentlists
				.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// The trailing position has no post behind it and returns null.
		return (position == areaContentlists.size()) ? null
				: areaContentlists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// -1 marks the more row; every other row uses its post id.
		return (position == areaContentlists.size()) ? -1
				: areaContentlists.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The last position is the more row: with 3 posts getCount() is 4 and position 3 returns
		// the more view, built with width 0.
		if (position == (getCount() - 1)) {
			return more.moreView(0, null);

		}
		// A new row is inflated on every call and convertView is ignored, so nothing from an
		// earlier row can carry over into this one.
		convertView = inflate(R.layout.a_act_status_status);
		final AreaContent areaContentlist = areaContentlists.get(position);

		TextView babayNameTv = findTextViewById(R.id.babayNameTv, convertView);
		TextView birthdayTv = findTextViewById(R.id.birthdayTv, convertView);
		User user = areaContentlist.getUser();
		ArrayList<Baby> babaies = user.getBabaies();
		// Only the first baby is shown, and its name colour depends on gender: 0 gives the girl
		// colour and any other value gives the boy colour. A user with no babies gets an empty
		// name.
		if (collectionIsNotBlank(babaies)) {
			Baby baby = babaies.get(0);
			if (baby.getGender() == 0) {
				babayNameTv.setTextColor(getContext().getResources().getColor(
						R.color.xiaoxi_comment_babay_name_girl));
			} else {
				babayNameTv.setTextColor(getContext().getResources().getColor(
						R.color.xiaoxi_comment_babay_name_boy));
			}
			setFaceText(babayNameTv, baby.getName());

		} else {
			setText(babayNameTv, "");
		}
		String info = user.getInfo();
		// An empty user intro is replaced with a fixed placeholder text.
		if (StringUtils.isEmpty(info)) {
			info = "暂时没有简介哟";
		}
		setFaceText(birthdayTv, info);
		
		String vipTypeUrl = areaContentlist.getUser().getVipTypeUrl();
		ImageView vipIv = findImageViewById(
				R.id.i_shequ_detail_list_item_second_iv_vip, convertView);
		// The VIP badge shows only when the user has a VIP type URL; otherwise it is removed from
		// the layout.
		if (StringUtils.isNotBlank(vipTypeUrl)) {
			viewShow(vipIv);
			setImageView(vipIv, vipTypeUrl,R.drawable.zhuanti_tuijian_bt_unpress);
		} else {
			viewGone(vipIv);
		}

		TextView nicknameTv = findTextViewById(
				R.id.i_shequ_detail_list_item_second_tv_nickname, convertView);
		setFaceText(nicknameTv, areaContentlist.getUser().getNickname());
		TextView contentTv = findTextViewById(
				R.id.i_shequ_detail_list_item_second_tv_content, convertView);
		setFaceText(contentTv, areaContentlist.getContent());
		TextView timeTv = findTextViewById(
				R.id.i_shequ_detail_list_item_second_tv_createtime,
				convertView);
		setText(timeTv, areaContentlist.getCreateTime());

		TextView readcountTv = findTextViewById(R.id.shequ_detail_tv_readcount,
				convertView);
		TextView replycountTv = findTextViewById(
				R.id.shequ_detail_tv_replycount, convertView);
		setText(readcountTv, "评论:" + areaContentlist.getReplyCount());
		setText(replycountTv, "阅读:" + areaContentlist.getReadCount());

		ImageView imageIv = findImageViewById(
				R.id.i_shequ_detail_list_item_second_iv_avatar, convertView);
		setImageViewSrc(imageIv, areaContentlist.getUser().getFaceUrl(),
				R.drawable.i_default_avatar);

		ImageView gradeIv = findImageViewById(
				R.id.i_shequ_detail_list_item_second_iv_grade, convertView);

		setImageView(gradeIv, areaContentlist.getUser().getGradeUrl(), true,
				false, 28);

		ImageView smallImg = findImageViewById(
				R.id.i_shequ_detail_list_item_second_iv_smallimg, convertView);
		final String smallImgurl = areaContentlist.getSmallImgurl();
		if (StringUtils.isNotBlank(smallImgurl)) {
			LinearLayout ll_smallimg = findLinearLayoutById(
					R.id.i_shequ_detail_list_item_second_ll_smallimg,
					convertView);
			ll_smallimg.setVisibility(View.VISIBLE);
			// The listener keeps this row's post and opens ActPic with the full image URL
			// (getImgurl), not the thumbnail URL shown here.
			smallImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(), ActPic.class);
					intent.putExtra("url", areaContentlist
							.getImgurl());
					// NEW_TASK lets startActivity work even when getContext() is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			});

			setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
		} else {
			LinearLayout ll_smallimg = findLinearLayoutById(
					R.id.i_shequ_detail_list_item_second_ll_smallimg,
					convertView);
			ll_smallimg.setVisibility(View.GONE);
		}

		final AreaContent originalBlog = areaContentlist.getOriginalBlog();
		// The embedded original post shows only when it exists and has a positive id; an id of 0
		// or less hides the whole block.
		if (originalBlog != null && originalBlog.getId() > 0) {
			viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent,
					convertView);
			TextView reContentTv = findTextViewById(
					R.id.i_shequ_detail_list_item_second_tv_recontent,
					convertView);
			String oriContent = originalBlog.getContent();
			// An original post with blank content gets a fixed notice text in its place.
			if (!StringUtils.isNotBlank(oriContent)) {
				oriContent = "原帖已删除";
			}
			setFaceText(reContentTv, oriContent);
			String reSmallImageUrl = originalBlog.getSmallImgurl();
			ImageView reSmallImg = findImageViewById(
					R.id.i_shequ_detail_list_item_second_iv_recontent_image,
					convertView);

			if (StringUtils.isNotBlank(reSmallImageUrl)) {
				LinearLayout ll_smallimg = findLinearLayoutById(
						R.id.i_shequ_detail_list_item_second_ll_recontent_image,
						convertView);
				ll_smallimg.setVisibility(View.VISIBLE);
				reSmallImg.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						Intent intent = new Intent(getContext(), ActPic.class);
						intent.putExtra("url", originalBlog
								.getImgurl());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				});
				setImageView(reSmallImg, reSmallImageUrl,
						R.drawable.i_default_image);
			} else {
				LinearLayout ll_smallimg = findLinearLayoutById(
						R.id.i_shequ_detail_list_item_second_ll_recontent_image,
						convertView);
				ll_smallimg.setVisibility(View.GONE);
			}

		} else {
			viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent,
					convertView);

		}
		return convertView;
	}



	/**
	 * Replaces the whole list; passing null or an empty list makes getCount return 0.
	 */
	public void setContentList(ArrayList<AreaContent> areaContentlistlists) {
		this.areaContentlists = areaContentlistlists;
		notifyDataSetChanged();
	}

	public void setContentListMore(ArrayList<AreaContent> contentLists) {

		// A null or empty batch adds nothing, but the list is still refreshed.
		if (CollectionUtils.isNotBlank(contentLists)) {
			areaContentlists.addAll(contentLists);
		}
		notifyDataSetChanged();

	}

	public void removeItem(AreaContent oprateItem) {
		if (collectionIsNotBlank(areaContentlists)) {
			logInfo("itemId:" + oprateItem.getContent());
			// Removal uses AreaContent's equals, so the item passed in must match an entry held
			// here; nothing happens and nothing is refreshed when the list is empty.
			areaContentlists.remove(oprateItem);
			notifyDataSetChanged();
		}

	}

}

/*
 * Abstract adapter for a feed of AreaContent posts, with a trailing row from MoreView after the
 * last post. No list is given at construction, so getCount stays 0 until setContentList supplies
 * one. After that, setContentListMore appends batches and delete removes one item, and each
 * refreshes the view. Each post row shows author details and the first baby's name, coloured by
 * gender, with birthday and location. It also shows the post text, time, and read and reply
 * counts. An optional thumbnail and an optional quoted original post with its own thumbnail may
 * follow, and tapping either thumbnail opens ActPic with that post's full image URL.
 */
package com.sellatro.baby.adap;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActPic;

import java.util.ArrayList;

public abstract class AdapMyStatus extends BaseAdap {
	private int adjustHight;

	private ArrayList<AreaContent> areaContentlists;

	private MoreView more;
	private OnClick onClick;
	private int adjustWidth;

	/**
	 * areaContentlists is left null here; the list arrives later through setContentList.
	 */
	public AdapMyStatus(OnClick onClick, MoreView more) {
		this.onClick = onClick;
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
	}

	@Override
	public int getCount() {
		return CollectionUtils.isNotBlank(areaContentlists) ? areaContentlists
				.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Bounds are checked with <, so the trailing position and anything past it return null.
		return CollectionUtils.isNotBlank(areaContentlists)
				&& position < areaContentlists.size() ? areaContentlists
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The trailing row gets -1; with 4 posts, position 4 yields -1. The list must already be
		// set when this is called.
		return (position == areaContentlists.size()) ? -1 : areaContentlists
				.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount() - 1 equals the list size, the same trailing position that getItemId checks;
		// this row is built with width 0, not adjustWidth.
		if (position == getCount() - 1) {
			convertView = more.moreView(0, null);
		} else {
			// Only views holding the nickname TextView are reused, so the MoreView row is always
			// replaced by a fresh post layout.
			if (convertView == null
					|| convertView
							.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname) == null) {
				convertView = inflate(R.layout.a_act_status_status);
			}
			final AreaContent areaContentlist = areaContentlists.get(position);
			TextView babayNameTv = findTextViewById(R.id.babayNameTv,
					convertView);
			TextView birthdayTv = findTextViewById(R.id.birthdayTv, convertView);
			
			User user = areaContentlist.getUser();
			ArrayList<Baby> babaies = user.getBabaies();
			// Only the first baby drives the name colour and the birthday line; without babies the
			// name is cleared and only the city is shown.
			if (collectionIsNotBlank(babaies)) {
				Baby baby = babaies.get(0);
				if (baby.getGender() == 0) {
					babayNameTv
							.setTextColor(getContext().getResources().getColor(
									R.color.xiaoxi_comment_babay_name_girl));
				} else {
					babayNameTv
							.setTextColor(getContext().getResources().getColor(
									R.color.xiaoxi_comment_babay_name_boy));
				}
				// The line joins the processed birthday, province and city with single spaces, for
				// example "<birthday> <province> <city>".
				setText(birthdayTv, UserUtils.birthdayDeal(baby.getBirthday()) + " "
						+ user.getProvince() + " " + user.getCity());
				setFaceText(babayNameTv, baby.getName());
			} else {
				setText(babayNameTv, "");
				setText(birthdayTv, user.getCity());
			}
			String vipTypeUrl = areaContentlist.getUser().getVipTypeUrl();
			ImageView vipIv = findImageViewById(
					R.id.i_shequ_detail_list_item_second_iv_vip, convertView);
			// The badge is hidden when its URL is blank, so a recycled row does not keep the
			// previous author's badge.
			if (StringUtils.isNotBlank(vipTypeUrl)) {
				viewShow(vipIv);
				setImageView(vipIv, vipTypeUrl,
						R.drawable.zhuanti_tuijian_bt_unpress);
			} else {
				viewGone(vipIv);
			}
			TextView nicknameTv = findTextViewById(
					R.id.i_shequ_detail_list_item_second_tv_nickname,
					convertView);
			setFaceText(nicknameTv, areaContentlist.getUser().getNickname());

			TextView contentTv = findTextViewById(
					R.id.i_shequ_detail_list_item_second_tv_content,
					convertView);
			setFaceText(contentTv, areaContentlist.getContent());
			TextView timeTv = findTextViewById(
					R.id.i_shequ_detail_list_item_second_tv_createtime,
					convertView);
			setText(timeTv, areaContentlist.getCreateTime());

			TextView readcountTv = findTextViewById(
					R.id.shequ_detail_tv_readcount, convertView);
			setText(readcountTv, areaContentlist.getReadCount());

			TextView replycountTv = findTextViewById(
					R.id.shequ_detail_tv_replycount, convertView);
			setText(replycountTv, areaContentlist.getReplyCount());

			ImageView imageIv = findImageViewById(
					R.id.i_shequ_detail_list_item_second_iv_avatar, convertView);
			setImageViewSrc(imageIv, areaContentlist.getUser().getFaceUrl(),
					R.drawable.i_default_avatar);

			ImageView gradeIv = findImageViewById(
					R.id.i_shequ_detail_list_item_second_iv_grade, convertView);
			setImageView(gradeIv, areaContentlist.getUser().getGradeUrl(),
					true, false, 28);

			ImageView smallImg = findImageViewById(
					R.id.i_shequ_detail_list_item_second_iv_smallimg,
					convertView);
			String smallImgurl = areaContentlist.getSmallImgurl();
			// Container visibility is set on every bind for recycling. The listener captures this
			// row's final item and opens its full-size URL from getImgurl, not the small one shown
			// here.
			if (StringUtils.isNotBlank(smallImgurl)) {
				findLinearLayoutById(
						R.id.i_shequ_detail_list_item_second_ll_smallimg,
						convertView).setVisibility(View.VISIBLE);
				smallImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(), ActPic.class);
						intent.putExtra("url", areaContentlist.getImgurl());
						// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
						// a context that is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				});
				setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
			} else {
				findLinearLayoutById(
						R.id.i_shequ_detail_list_item_second_ll_smallimg,
						convertView).setVisibility(View.GONE);
			}
			final AreaContent originalBlog = areaContentlist.getOriginalBlog();
			// A quoted original post is shown only when present with an id above 0. Its blank
			// content is replaced by a fixed placeholder string.
			if (originalBlog != null && originalBlog.getId() > 0) {
				viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent,
						convertView);
				TextView reContentTv = findTextViewById(
						R.id.i_shequ_detail_list_item_second_tv_recontent,
						convertView);
				String oriContent = originalBlog.getContent();
				oriContent = StringUtils.isNotBlank(oriContent) ? oriContent
						: "原帖已删除";
				setFaceText(reContentTv, oriContent);
				String reSmallImageUrl = originalBlog.getSmallImgurl();
				ImageView reSmallImg = findImageViewById(
						R.id.i_shequ_detail_list_item_second_iv_recontent_image,
						convertView);
				// Same pattern as the main thumbnail: show the container, open the original post's
				// full image on tap, or hide the container when no URL is set.
				if (StringUtils.isNotBlank(reSmallImageUrl)) {
					findLinearLayoutById(
							R.id.i_shequ_detail_list_item_second_ll_recontent_image,
							convertView).setVisibility(View.VISIBLE);
					reSmallImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(getContext(),
									ActPic.class);
							intent.putExtra("url", originalBlog.getImgurl());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
					});
					setImageView(reSmallImg, reSmallImageUrl,
							R.drawable.i_default_image);
				} else {
					findLinearLayoutById(
							R.id.i_shequ_detail_list_item_second_ll_recontent_image,
							convertView).setVisibility(View.GONE);
				}

			} else {
				// Hiding the whole quoted block stops a recycled row from showing another post's
				// quote.
				viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent,
						convertView);
			}

		}
		return convertView;
	}

	/***
	 * 刷新
	 * 
	 * @param contentLists
	 */
	public void setContentList(ArrayList<AreaContent> contentLists) {
		// Replaces the list; passing null or an empty list makes getCount return 0.
		this.areaContentlists = contentLists;
		notifyDataSetChanged();
	}

	/***
	 * 加载更多
	 * 
	 * @param contentLists
	 */
	public void setContentListMore(ArrayList<AreaContent> contentLists) {
		// A blank batch skips the append but still notifies. When a batch is present,
		// setContentList must already have set the list.
		if (CollectionUtils.isNotBlank(contentLists)) {
			areaContentlists.addAll(contentLists);
		}
		notifyDataSetChanged();
	}

	public void delete(AreaContent item) {
		// Before setContentList this does nothing. remove uses AreaContent.equals and drops only
		// the first match.
		if (areaContentlists != null) {
			areaContentlists.remove(item);
			notifyDataSetChanged();
		}
	}

}

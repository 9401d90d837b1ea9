/*
 * Adapts a list of users (fans) for a list view, with one trailing "load more" row from MoreView
 * sized to the screen width minus 20. getView reuses a recycled row that has the nickname view and
 * wires the at and follow areas through onClick. setContentList replaces the list,
 * setContentListMore appends to it, and deleteUser removes one user; all three refresh the view.
 */
package com.sellatro.baby.adap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.listener.OnClick;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.view.CircularImageView;

import java.util.ArrayList;

public abstract class AdapFans extends BaseAdap {

	private OnClick onClick;
	private ArrayList<User> users;
	private int adjustWidth;
	private int adjustHight;
	private MoreView more;

	public AdapFans(OnClick onClick, MoreView more) {
		this.onClick = onClick;
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
	}

	@Override
	public int getCount() {
		// 10 users give 11 rows, the last being the more row; a null or empty list gives 0.
		return CollectionUtils.isNotBlank(users) ? users.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return (position == users.size()) ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (position == users.size()) ? -1 : users.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == users.size()) {
			return more.moreView(adjustWidth, null);

		}
		// Only a recycled view holding the nickname view is reused, since the more row has a
		// different layout.
		if (convertView == null
				|| convertView
						.findViewById(R.id.i_shequ_detail_user_follow_tv_nickname) == null) {
			convertView = inflate(R.layout.a_act_fans_list_item);
		}
		final User user = users.get(position);
		// The at and follow areas of every row are passed to onClick.setClick, which handles the
		// taps.
		onClick.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_at, convertView);
		onClick.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_follow, convertView);
		TextView nicknameTv = findTextViewById(
				R.id.i_shequ_detail_user_follow_tv_nickname, convertView);
		setFaceText(nicknameTv, user.getNickname());

		 CircularImageView imageIv = (CircularImageView) convertView
				.findViewById(R.id.avatarCiv); // 头像
		setImageViewSrc(imageIv, user.getFaceUrl(),
				R.drawable.i_default_avatar);
		ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_user_follow_iv_grade, convertView);
		setImageView(gradeIv, user.getGradeUrl(), true);
		return convertView;
	}

	public void setContentList(ArrayList<User> liuLanList) {
		this.users = liuLanList;
		notifyDataSetChanged();
	}

	public void setContentListMore(ArrayList<User> liuLanList) {

		if (CollectionUtils.isNotBlank(liuLanList)) {
			this.users.addAll(liuLanList);
		}
		notifyDataSetChanged();

	}

	public void deleteUser(User user) {
		if (CollectionUtils.isNotBlank(users) && user!=null) {
			// Removal relies on User's equals, and the view is refreshed even when nothing was
			// removed.
			this.users.remove(user);
		}
		notifyDataSetChanged();
	}


}

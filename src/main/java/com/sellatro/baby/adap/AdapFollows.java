/*
 * Adapts a list of followed users for a list view, with one trailing "load more" row from MoreView
 * sized to the screen width minus 20. Unlike the fans adapter, getView inflates a fresh row on
 * every call. The at and follow areas go to onClick.setClick, and the nickname, round avatar and
 * grade icon are filled in. setContentList, setContentListMore and deleteUser change the list and
 * refresh the view.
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

public abstract class AdapFollows extends BaseAdap {

	private OnClick onClick;
	private ArrayList<User> users;
	private int adjustWidth;
	private MoreView more;

	public AdapFollows(OnClick onClick, MoreView more) {
		this.onClick = onClick;
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
	}

	@Override
	public int getCount() {
		// With users the count is size plus one for the more row; a null or empty list gives 0.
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
		// The row is inflated before the position check, and for the trailing position that row is
		// replaced by the more view.
		convertView = inflate(R.layout.a_act_follows_list_item);
		if (position == users.size()) {
			convertView = more.moreView(adjustWidth, null);
		} else {
			final User user = users.get(position);
			onClick.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_at,
					convertView);
			onClick.setClick(
					R.id.i_shequ_detail_user_follow_list_item_ll_follow,
					convertView);
			TextView nicknameTv = findTextViewById(
					R.id.i_shequ_detail_user_follow_tv_nickname, convertView);
			setFaceText(nicknameTv, user.getNickname());

			CircularImageView imageIv = (CircularImageView) convertView
					.findViewById(R.id.avatarCiv); // 头像
			setImageViewSrc(imageIv, user.getFaceUrl(), R.drawable.i_default_avatar);
			ImageView gradeIv = findImageViewById(
					R.id.i_shequ_detail_user_follow_iv_grade, convertView);
			setImageView(gradeIv, user.getGradeUrl(), true);
		}
		return convertView;
	}

	public void setContentList(ArrayList<User> liuLanList) {
		this.users = liuLanList;
		notifyDataSetChanged();
	}

	public void setContentListMore(ArrayList<User> liuLanList) {

		// An empty or null batch is skipped, but the list is still refreshed; appending requires
		// an earlier setContentList.
		if (CollectionUtils.isNotBlank(liuLanList)) {
			this.users.addAll(liuLanList);
		}
		notifyDataSetChanged();

	}

	public void deleteUser(User user) {
		if (CollectionUtils.isNotBlank(users) && user != null) {
			// The user is removed by equals; a null user or an empty list leaves the list
			// unchanged, though the view still refreshes.
			this.users.remove(user);
		}
		notifyDataSetChanged();
	}

}

/*
 * Feeds a list view with one row per user, followed by one extra footer row built by the MoreView
 * callback. The caller sets the list with setContentList, then grows it with setContentListMore or
 * shrinks it with deleteUser. Each of these calls notifyDataSetChanged, so getCount and getView
 * rebuild the rows from that one users list.
 */
package cn.com.melnovia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.listener.OnClick;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class UserFansAdap extends BaseAdap {
	private OnClick onClick;
	private MoreView more;
	private ArrayList<User> users;
	private int adjustWidth;
	private int adjustHight;

	public UserFansAdap(OnClick onClick, MoreView more) {
		this.onClick = onClick;
		// Row width shared by user rows and the footer: the screen width minus 20.
		adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
	}

	@Override
	public int getCount() {
		// One row per user plus the footer. For example, 3 users give 4 rows, with the footer at
		// position 3. A null or empty list gives 0 rows, so no footer shows either.
		return CollectionUtils.isNotBlank(users) ? users.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// The footer position has no user behind it, so it yields a null item here and the id -1
		// below.
		return position == users.size() ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position == users.size() ? -1 : users.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused; the footer branch
		// throws this row away.
		View itemView = inflate(R.layout.i_shequ_detail_user_fans_list_item);
		// 最后一个
		if (position == users.size()) {
			itemView = more.moreView(adjustWidth, null);
		} else {
			LinearLayout totalLl = findLinearLayoutById(
					R.id.i_shequ_detail_user_fans_ll_total, itemView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// Only position 0 gets the first-item background and a top margin of 10.
			if (position == 0) {
				// 第一个
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				lp.setMargins(0, 10, 0, 0);
			} else {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			totalLl.setLayoutParams(lp);
			
			User user = users.get(position);

			TextView nicknameTv = findTextViewById(
					R.id.i_shequ_detail_user_fans_tv_nickname, itemView);
			setFaceText(nicknameTv, user.getNickname());
			TextView contentTv = findTextViewById(
					R.id.i_shequ_detail_user_fans_tv_content, itemView);
			setFaceText(contentTv, user.getInfo());
			
			
			ImageView imageIv = findImageViewById(
					R.id.i_shequ_detail_user_fans_iv_avatar, itemView);
			setImageView(imageIv, user.getFaceUrl(), R.drawable.i_default_avatar);

		}
		return itemView;
	}

	public void setContentList(ArrayList<User> users) {
		// Keeps the caller's list object itself, so later appends and removals change that same
		// list.
		this.users = users;
		notifyDataSetChanged();
	}

	public void setContentListMore(ArrayList<User> users) {
		if (CollectionUtils.isNotBlank(users)) {
			this.users.addAll(users);
		}
		notifyDataSetChanged();
	}

	// 从列表中删除
	public void deleteUser(User user) {
		if (CollectionUtils.isNotBlank(users) && user != null) {
			// Removes the first element that User.equals matches. A null user or an empty list
			// leaves the data unchanged but still refreshes the view.
			users.remove(user);
		}
		notifyDataSetChanged();
	}
}

/*
 * Feeds a list view with followed-user rows plus a trailing footer row from the MoreView callback,
 * and registers two sub-views of each row with the shared OnClick handler. As in the fans list,
 * setContentList stores the list, setContentListMore appends to it and deleteUser removes from it.
 * Each is followed by notifyDataSetChanged, so getCount and getView rebuild from that one list.
 */
package cn.com.melnovia.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public abstract class UserFollowAdap extends BaseAdap {
	private OnClick onClick;
	private MoreView more;
	private ArrayList<User> users;
	private int adjustWidth;

	public UserFollowAdap(OnClick onClick, MoreView more) {
		this.onClick = onClick;
		// Width applied to every user row and to the footer: the screen width minus 20.
		adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
	}

	@Override
	public int getCount() {
		// Users plus one footer row; for example, 5 users give 6 rows. A null or empty list gives
		// 0 and hides the footer too.
		return CollectionUtils.isNotBlank(users) ? users.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return position == users.size() ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The footer at position users.size() has the id -1 and, in getItem, a null item.
		return position == users.size() ? -1 : users.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, so click registration below happens again for
		// every row shown.
		View itemView = inflate(R.layout.i_shequ_detail_user_follow_list_item);
		// 最后一个
		if (position == users.size()) {
			itemView = more.moreView(adjustWidth, null);
		} else {
			User user = users.get(position);

			// Only the sub-view ids and this row are handed to the handler; neither the position
			// nor the user is passed.
			onClick.setClick(R.id.i_shequ_detail_user_follow_list_item_ll_at,
					itemView);
			onClick.setClick(
					R.id.i_shequ_detail_user_follow_list_item_ll_follow,
					itemView);

			TextView nicknameTv = findTextViewById(
					R.id.i_shequ_detail_user_follow_tv_nickname, itemView);
			setFaceText(nicknameTv, user.getNickname());
			TextView contentTv = findTextViewById(
					R.id.i_shequ_detail_user_follow_tv_content, itemView);
			setFaceText(contentTv, user.getInfo());

			ImageView imageIv = findImageViewById(
					R.id.i_shequ_detail_user_follow_iv_avatar, itemView);
			setImageView(imageIv, user.getFaceUrl(),
					R.drawable.i_default_avatar);

			ImageView gradeIv = findImageViewById(
					R.id.i_shequ_detail_user_follow_iv_grade, itemView);
			setImageView(gradeIv, user.getGradeUrl(), R.drawable.demo_gendar);
			
			// The cast succeeds only if the view found under this id is an ImageButton.
			ImageButton relationIb = (ImageButton) findImageViewById(
					R.id.i_shequ_detail_user_follow_list_item_follow, itemView);
			// A relation of 0 shows the add-follow image and 1 the unfollow image. Any other value
			// keeps the background the layout gives.
			switch (user.getRelation()) {
			case 0:
				// 加关注
				relationIb.setBackgroundResource(R.drawable.i_add_follow);
				break;
			case 1:
				// 取消关注
				relationIb.setBackgroundResource(R.drawable.i_unadd_follow);
				break;

			default:
				break;
			}
			LinearLayout totalLl = findLinearLayoutById(
					R.id.i_shequ_detail_user_follow_ll_total, itemView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// First row: first-item background plus a top margin of 10. All other rows use the
			// plain item background with no margin.
			if (position == 0) {
				// 第一个
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				lp.setMargins(0, 10, 0, 0);
			} else {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			totalLl.setLayoutParams(lp);

		}
		return itemView;
	}

	public void setContentList(ArrayList<User> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	public void setContentListMore(ArrayList<User> users) {
		if (CollectionUtils.isNotBlank(users)) {
			// Appends to the stored list. A null or empty batch adds nothing but still refreshes.
			this.users.addAll(users);
		}
		notifyDataSetChanged();
	}

	// 从列表中删除
	public void deleteUser(User user) {
		if (CollectionUtils.isNotBlank(users) && user != null) {
			users.remove(user);
		}
		notifyDataSetChanged();
	}
}

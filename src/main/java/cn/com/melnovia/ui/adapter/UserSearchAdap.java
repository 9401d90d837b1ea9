/*
 * Lists user search results, one row per User plus a trailing MoreView footer at position
 * users.size(). Each user row wires two tappable areas through the constructor's OnClick. It fills
 * nickname, info text, avatar and grade images, and picks a follow button background from the
 * user's relation value. setContentList replaces the users and setContentListMore appends a page,
 * both calling notifyDataSetChanged.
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

public abstract class UserSearchAdap extends BaseAdap {
	private ArrayList<User> users;
	private OnClick onClick;
	private int adjustWidth;
	private MoreView more;

	public UserSearchAdap(OnClick onClick, MoreView more) {
		this.onClick = onClick;
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
	}

	@Override
	public int getCount() {
		// Users plus the footer, so 3 users give 4 rows; a rejected list gives 0 rows and no
		// footer.
		return CollectionUtils.isNotBlank(users) ? users.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// The footer position returns a null item, and every other position returns its User.
		return position == users.size() ? null : users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position == users.size() ? -1 : users.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A fresh layout is inflated on each call; the footer branch replaces it with the MoreView
		// view.
		convertView = inflate(R.layout.i_shequ_detail_user_search_list_item);
		if (position == users.size()) {
			convertView = more.moreView(adjustWidth, null);
		} else {
			final User user = users.get(position);
			// Both the ll_at and ll_follow areas are handed to OnClick together with this row's
			// view.
			onClick.setClick(R.id.i_shequ_detail_user_search_list_item_ll_at,
					convertView);
			onClick.setClick(
					R.id.i_shequ_detail_user_search_list_item_ll_follow,
					convertView);
			TextView nicknameTv = findTextViewById(
					R.id.i_shequ_detail_user_search_tv_nickname, convertView);
			setFaceText(nicknameTv, user.getNickname());

			TextView contentTv = findTextViewById(
					R.id.i_shequ_detail_user_search_tv_content, convertView);
			setFaceText(contentTv, user.getInfo());

			ImageView imageIv = findImageViewById(
					R.id.i_shequ_detail_user_search_iv_avatar, convertView);
			setImageView(imageIv, user.getFaceUrl(),
					R.drawable.i_default_avatar);

			ImageView gradeIv = findImageViewById(
					R.id.i_shequ_detail_user_search_iv_grade, convertView);
			setImageView(gradeIv, user.getGradeUrl(), R.drawable.demo_gendar);
			
			ImageButton relationIb=(ImageButton) findImageViewById(R.id.i_shequ_detail_user_search_list_item_follow, convertView);
			// Relation 0 shows the add-follow background and 1 the unadd-follow one; any other
			// value leaves the layout's own background.
			switch(user.getRelation()){
			case 0:
				relationIb.setBackgroundResource(R.drawable.i_add_follow);
				break;
			case 1:
				relationIb.setBackgroundResource(R.drawable.i_unadd_follow);
				break;
			}
			
			
			LinearLayout totalLl = findLinearLayoutById(
					R.id.i_shequ_detail_user_search_ll_total, convertView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first row gets the first-item background and a 10 top margin, and the others get
			// the other-item background; the width is adjustWidth in both cases.
			if (position == 0) {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				lp.setMargins(0, 10, 0, 0);
			} else {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			totalLl.setLayoutParams(lp);
		}

		return convertView;
	}

	// 默认加载
	public void setContentList(ArrayList<User> users) {
		// Stores the caller's list reference; setContentListMore appends into this same list, so
		// it needs a prior call here.
		this.users = users;
		notifyDataSetChanged();
	}

	public void setContentListMore(ArrayList<User> users) {
		// A blank page is skipped, yet the adapter still notifies.
		if (CollectionUtils.isNotBlank(users)) {
			this.users.addAll(users);
		}
		notifyDataSetChanged();
	}

}

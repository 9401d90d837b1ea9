/*
 * Adapts a list of comments for a list view, with one trailing "load more" row from MoreView whose
 * width is the screen width minus 20. getView reuses a recycled row only if it has the nickname
 * view, and otherwise inflates the status layout. It then fills the author, the first baby's
 * details, the text and time, and a one-line preview of the commented post. setComments replaces
 * the list and addComments appends into it, and both refresh the view.
 */
package com.sellatro.baby.adap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Comment;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class AdapComment extends BaseAdap {

	private ArrayList<Comment> comments;
	private MoreView moreView;
	private int adjustWidth;

	public AdapComment(ArrayList<Comment> comments, MoreView moreView) {
		super();
		this.moreView = moreView;
		this.comments = comments;
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
	}

	@Override
	public int getCount() {
		// The extra slot is the more row, added only when the list has entries: 4 comments give 5,
		// and null or empty gives 0.
		return collectionIsNotBlank(comments) ? comments.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return (!collectionIsNotBlank(comments) || position == comments.size()) ? null
				: comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the commented post, not the comment, so two comments on one post share
		// an id; a row without an original post gives -1.
		AreaContent originalBlog = (!collectionIsNotBlank(comments) || position == comments.size()) ? null
				: comments.get(position).getOriginalBlog();
		return originalBlog == null ? -1 : originalBlog.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Here position equals comments.size() only for the trailing more row, because getCount
		// added that one slot.
		if (position == comments.size()) {
			return moreView.moreView(adjustWidth, null);
		}
		// A recycled view missing the nickname view belongs to a different layout, such as the
		// more row, so a new row is inflated instead of filled.
		if (convertView == null
				|| convertView
						.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname) == null) {
			convertView = inflate(R.layout.a_act_status_status);
		}

		Comment comment = comments.get(position);
		User user = comment.getUser();

		// Any exception from the VIP badge is swallowed, so the rest of the row is still filled.
		try {
			ImageView vipIv = findImageViewById(
					R.id.i_shequ_detail_list_item_second_iv_vip, convertView);
			String vipTypeUrl = user.getVipTypeUrl();
			if (StringUtils.isNotBlank(vipTypeUrl)) {
				viewShow(vipIv);
				setImageViewBg(vipIv, vipTypeUrl, R.drawable.default_vip_icon);
			} else {
				viewGone(vipIv);
			}
		} catch (Exception e) {
		}

		TextView nicknameTv = findTextViewById(
				R.id.i_shequ_detail_list_item_second_tv_nickname, convertView);
		setFaceText(nicknameTv, user.getNickname());
		TextView babayNameTv = findTextViewById(R.id.babayNameTv, convertView);
		TextView birthdayTv = findTextViewById(R.id.birthdayTv, convertView);

		ArrayList<Baby> babaies = user.getBabaies();
		// With a baby the second line reads birthday text, province and city joined by spaces;
		// without one it shows only the city and an empty baby name.
		if (collectionIsNotBlank(babaies)) {
			Baby baby = babaies.get(0);
			if (baby.getGender() == 0) {
				babayNameTv.setTextColor(getContext().getResources().getColor(
						R.color.xiaoxi_comment_babay_name_girl));
			} else {
				babayNameTv.setTextColor(getContext().getResources().getColor(
						R.color.xiaoxi_comment_babay_name_boy));
			}
			setText(birthdayTv, UserUtils.birthdayDeal(baby.getBirthday())
					+ " " + user.getProvince() + " " + user.getCity());
			setFaceText(babayNameTv, baby.getName());
		} else {
			setText(babayNameTv, "");
			setText(birthdayTv, user.getCity());
		}

		TextView contentTv = findTextViewById(
				R.id.i_shequ_detail_list_item_second_tv_content, convertView);
		setFaceText(contentTv, comment.getContent());
		TextView timeTv = findTextViewById(
				R.id.i_shequ_detail_list_item_second_tv_createtime, convertView);
		setText(timeTv, comment.getCreateTime());

		ImageView imageIv = findImageViewById(
				R.id.i_shequ_detail_list_item_second_iv_avatar, convertView);
		setImageViewSrc(imageIv, comment.getUser().getFaceUrl(),
				R.drawable.i_default_avatar);

		ImageView gradeIv = findImageViewById(
				R.id.i_shequ_detail_list_item_second_iv_grade, convertView);
		setImageView(gradeIv, comment.getUser().getGradeUrl(), true, false, 28);

		// Rows are recycled, so the count row and post-image area are hidden on every call rather
		// than relying on the layout's default.
		viewGone(R.id.readCountLl, convertView);
		LinearLayout ll_smallimg = findLinearLayoutById(
				R.id.i_shequ_detail_list_item_second_ll_smallimg, convertView);
		ll_smallimg.setVisibility(View.GONE);

		final AreaContent originalBlog = comment.getOriginalBlog();
		// The preview shows only for an original post with a positive id; otherwise the whole
		// block is removed.
		if (originalBlog != null && originalBlog.getId() > 0) {
			viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent,
					convertView);
			TextView reContentTv = findTextViewById(
					R.id.i_shequ_detail_list_item_second_tv_recontent,
					convertView);
			// Single-line mode keeps the prefixed preview of the original post to one line.
			reContentTv.setSingleLine(true);
			String content = "回复了我的微博：" + originalBlog.getContent();
			setFaceText(reContentTv, content);

			// The variable is reused for the original post's image area, which is also hidden.
			ll_smallimg = findLinearLayoutById(
					R.id.i_shequ_detail_list_item_second_ll_recontent_image,
					convertView);
			ll_smallimg.setVisibility(View.GONE);

		} else {
			viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent,
					convertView);
		}
		return convertView;
	}

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	public void addComments(ArrayList<Comment> comments) {
		// Appends into the list held since construction or setComments, so that list must not be
		// null.
		this.comments.addAll(comments);
		notifyDataSetChanged();
	}

}

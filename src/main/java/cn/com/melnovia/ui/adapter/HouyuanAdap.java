/*
 * Builds a profile list with three kinds of row. Row 0 is a header for the given User and the last
 * row is a more view from the MoreView callback. The rows in between come from one of four lists,
 * chosen by type: 0 is posts, 1 is favourite posts, 2 is follows and 3 is fans. getCount,
 * getItemId and getView all read type, and a list row at position p maps to index p - 1 of the
 * active list. The header marks the active tab with an arrow and wires clicks on the other tabs
 * through OnClick. The set* methods replace a list and refresh, and the add* methods append to it.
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
import cn.com.melnovia.manager.AccountManager;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;
import java.util.Collection;

public abstract class HouyuanAdap extends BaseAdap {

	private OnClick onClick;
	private MoreView onMore;
	private int adjustWidth;
	/**
	 * Selects the active list, using 0 to 3 as above. It starts at 0 and changes only through
	 * setType.
	 */
	private int type;
	private ArrayList<AreaContent> contents;
	private ArrayList<AreaContent> favs;
	private ArrayList<User> follows;
	private ArrayList<User> fans;
	/**
	 * Tab container IDs, ordered to match the type values, so index i is the tab for type i.
	 */
	private int[] ids = { R.id.i_houyuan_first_item_ll_content, R.id.i_houyuan_first_item_ll_fav, R.id.i_houyuan_first_item_ll_follow, R.id.i_houyuan_first_item_ll_fans };

	private User user;

	public HouyuanAdap(User user, MoreView onMore, OnClick onClick) {
		super();
		this.user = user;
		this.onMore = onMore;
		this.onClick = onClick;
		// Row width is the screen width minus 20, applied to the header, to each list row and to
		// the more row.
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
	}


	@Override
	public int getCount() {
		// the first row item for user info, the last row item for more view
		int i = 2;
		if (type == 0 && contents != null && contents.size()>0) {
			i = contents.size() + 2;
		} else if (type == 1 && favs != null && favs.size()>0) {
			i = favs.size() + 2;
		} else if (type == 2 && collectionIsNotBlank(follows)) {
			i = follows.size() + 2;
		} else if (type == 3 && collectionIsNotBlank(fans)) {
			i = fans.size() + 2;
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The header and the more row return 0. A list row returns the id of the entry one index
		// back, so position 1 gives entry 0.
		if (position != 0 && position != getCount() - 1) {
			switch (type) {
				case 0:
					return contents.get(position - 1).getId();
				case 1:
					return favs.get(position - 1).getId();
				case 2:
					return follows.get(position - 1).getId();
				case 3:
					return fans.get(position - 1).getId();
			}
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored here, and the header layout is inflated fresh on each call.
		if (position == 0) {
			convertView = inflate(R.layout.i_houyuan_first_item);
			LinearLayout totalLl = findLinearLayoutById(R.id.i_houyuan_first_item_ll_total, convertView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 10, 0, 0);
			totalLl.setLayoutParams(lp);

			ImageView avatarIv = findImageViewById(R.id.i_houyuan_first_item_iv_avatar, convertView);
			String faceUrl = user.getFaceUrl();
			// The avatar is loaded only when a URL is present; otherwise the image from the layout
			// stays.
			if (StringUtils.isNotBlank(faceUrl)) {
				setImageView(avatarIv, faceUrl, R.drawable.i_default_avatar);
			}

			ImageView gradeIv = findImageViewById(R.id.i_houyuan_first_item_iv_grade, convertView);
			String gradeUrl = user.getGradeUrl();
			if (StringUtils.isNotBlank(gradeUrl)) {
				setImageView(gradeIv, gradeUrl, R.drawable.demo_gendar);
			}

			TextView nicknameTv = findTextViewById(R.id.i_houyuan_first_item_tv_nickname, convertView);
			setFaceText(nicknameTv, user.getNickname());

			TextView beanCountTv = findTextViewById(R.id.i_houyuan_first_item_tv_bean_count, convertView);
			setText(beanCountTv, Long.valueOf(user.getCoins()));

			TextView restCount = findTextViewById(R.id.i_houyuan_first_item_tv_rest_count, convertView);
			setText(restCount, Integer.valueOf(user.getTotalCount()));

			TextView contentCount = findTextViewById(R.id.i_houyuan_first_item_tv_content_count, convertView);
			setText(contentCount, Integer.valueOf(user.getBlogCount()));

			TextView favCount = findTextViewById(R.id.i_houyuan_first_item_tv_fav_count, convertView);
			setText(favCount, Integer.valueOf(user.getFavoriteCount()));

			TextView followCount = findTextViewById(R.id.i_houyuan_first_item_tv_follow_count, convertView);
			setText(followCount, Integer.valueOf(user.getFollowersCount()));

			TextView fansCount = findTextViewById(R.id.i_houyuan_first_item_tv_fans_count, convertView);
			setText(fansCount, Integer.valueOf(user.getFansCount()));

			// The new-fans badge count comes from the AccountManager singleton, not from user. The
			// badge is hidden when that count is 0 or less.
			int newFansCount = AccountManager.getInstance().getFansCount();
			TextView newFansTv = findTextViewById(R.id.i_houyuan_first_item_tv_new_fans_count, convertView);
			if (newFansCount > 0) {
				viewShow( newFansTv );
				setText(newFansTv, Integer.valueOf(newFansCount));
			} else {
				viewGone( newFansTv );
			}
			// Only the active tab's arrow is shown here, and the other arrows keep their layout
			// visibility.
			if (type == 0) {
				viewShow(R.id.i_houyuan_first_item_iv_arrow_content, convertView);
			} else if (type == 1) {
				viewShow(R.id.i_houyuan_first_item_iv_arrow_fav, convertView);
			} else if (type == 2) {
				viewShow(R.id.i_houyuan_first_item_iv_arrow_follow, convertView);
			} else if (type == 3) {
				viewShow(R.id.i_houyuan_first_item_iv_arrow_fans, convertView);
			}
			// Every tab except the active one gets a click handler. The active tab gets none from
			// this adapter.
			for (int i = 0; i < ids.length; i++) {
				if (i != type) {
					onClick.setClick(ids[i], convertView);
				}
			}
		} else if (position == getCount() - 1) {
			// The more view receives type, which lets the callback tell the four lists apart.
			convertView = onMore.moreView(adjustWidth, type);
		} else {
			// Types 0 and 1 share the post layout. Any other type uses the user layout, where any
			// value other than 2 reads fans. getCount produces middle rows only for types 0 to 3,
			// so no other value reaches this point.
			if (type == 0 || type == 1) {
				AreaContent areaContentlist;
				if (type == 0){ //我的帖子
					areaContentlist =  contents.get(position - 1);
				} else { //我收藏的帖子
					areaContentlist =  favs.get(position - 1);
				}
				// A recycled view is reused only if it contains the post nickname view. Otherwise,
				// for example when it came from another kind of row, a new post row is inflated.
				if (convertView == null || convertView.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname) == null) {
					convertView = inflate(R.layout.i_shequ_detail_list_item_second);
				}

				TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, convertView);
				setFaceText(nicknameTv, areaContentlist.getUser().getNickname());

				TextView contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, convertView);
				setFaceText(contentTv, areaContentlist.getContent());

				TextView timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, convertView);
				setText(timeTv, areaContentlist.getCreateTime());

				ImageView imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, convertView);
				setImageView(imageIv, areaContentlist.getUser().getFaceUrl(), R.drawable.i_default_avatar);

				ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, convertView);// 等级
				setImageView(gradeIv, areaContentlist.getUser().getGradeUrl(), R.drawable.demo_gendar);

				ImageView smallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, convertView);
				String smallImgurl = areaContentlist.getSmallImgurl();
				// Visibility is set on both branches because a reused view may still show the
				// previous post's image container.
				if (StringUtils.isNotBlank(smallImgurl)) {
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertView).setVisibility(View.VISIBLE);
					setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
				} else {
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertView).setVisibility(View.GONE);
				}

				AreaContent originalBlog = areaContentlist.getOriginalBlog(); //转发帖子

				// A reposted original is shown only when it is present and has a positive id. Its
				// image container follows the same show-or-hide rule as the post's own image.
				if ( originalBlog != null && originalBlog.getId() > 0) { //显示转发帖子
					viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, convertView);
					TextView reContentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, convertView);
					setFaceText(reContentTv, originalBlog.getContent());
					String reSmallImageUrl = originalBlog.getSmallImgurl();

					ImageView reSmallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, convertView);
					if (StringUtils.isNotBlank(reSmallImageUrl)) {
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertView).setVisibility(View.VISIBLE);
						setImageView(reSmallImg, reSmallImageUrl, R.drawable.i_default_image);
					} else {
						findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertView).setVisibility(View.GONE);
					}
				} else { //不显示
					viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, convertView);
				}

				LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_total, convertView);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Every list row gets the same background and width, and unlike the header it has
				// no top margin.
				totalLl.setBackgroundResource(R.drawable.i_blog_list_other_item_bg);
				totalLl.setLayoutParams(lp);
			} else {
				User fUser;
				if (type == 2) {
					fUser = follows.get(position - 1);
				} else {
					fUser = fans.get(position - 1);
				}
				// Uses the same reuse check as the post branch, tested against the user layout's
				// nickname view.
				if (convertView == null || convertView.findViewById(R.id.i_shequ_detail_user_follow_tv_nickname) == null) {
					convertView = inflate(R.layout.a_act_follows_list_item);
				}

				TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_user_follow_tv_nickname, convertView);
				setFaceText(nicknameTv, fUser.getNickname());

				TextView contentTv = findTextViewById(R.id.i_shequ_detail_user_follow_tv_content, convertView);
				setFaceText(contentTv, fUser.getInfo());

				ImageView imageIv = findImageViewById(R.id.i_shequ_detail_user_follow_iv_avatar, convertView);
				setImageView(imageIv, fUser.getFaceUrl(), R.drawable.i_default_avatar);

				ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_user_follow_iv_grade, convertView);// 等级
				setImageView(gradeIv, fUser.getGradeUrl(), R.drawable.demo_gendar);

				LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_user_follow_ll_total, convertView);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				totalLl.setBackgroundResource(R.drawable.i_blog_list_other_item_bg);
				totalLl.setLayoutParams(lp);
			}
		}
		return convertView;
	}

	public void setContents(ArrayList<AreaContent> contents) {
		this.contents = contents;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the current posts list, so setContents must have supplied a non-null list first.
	 * The same holds for addFavs, addFollows and addFans with their own setters.
	 */
	public void addContents(ArrayList<AreaContent> contents) {
		this.contents.addAll(contents);
		notifyDataSetChanged();
	}

	/**
	 * Computes the more row's position for the active list. The result is size + 1, or 1 when the
	 * list is empty or type is outside 0 to 3. For example, 3 posts gives 4, which matches a
	 * getCount of 5.
	 */
	private int getMorePosition() {
		int i = 1;
		if (type == 0) {
			i = getListSize(contents);
		} else if (type == 1) {
			i = getListSize(favs);
		} else if (type == 2) {
			i = getListSize(follows);
		} else if (type == 3) {
			i = getListSize(fans);
		}
		return i;
	}

	private <E> int getListSize(Collection<E> collection) {
		return collectionIsNotBlank(collection) ? collection.size() + 1 : 1;
	}

	/**
	 * Changing type alone does not call notifyDataSetChanged. The list keeps its old rows until a
	 * setter or an explicit refresh runs.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setFavs(ArrayList<AreaContent> favs) {
		this.favs = favs;
		notifyDataSetChanged();
	}

	public void addFavs(ArrayList<AreaContent> favs) {
		this.favs.addAll(favs);
		notifyDataSetChanged();
	}

	public void setFollows(ArrayList<User> follows) {
		this.follows = follows;
		notifyDataSetChanged();
	}

	public void addFollows(ArrayList<User> follows) {
		this.follows.addAll(follows);
		notifyDataSetChanged();
	}

	public void setFans(ArrayList<User> fans) {
		this.fans = fans;
		notifyDataSetChanged();
	}

	public void addFans(ArrayList<User> fans) {
		this.fans.addAll(fans);
		notifyDataSetChanged();
	}

	public int getType() {
		return type;
	}
}

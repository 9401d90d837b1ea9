/*
 * Shows a user profile list: a header row with the user's counts and images, one row per blog
 * post, and a trailing MoreView footer. addUserInfo must be called before anything appears, since
 * getCount returns 0 while user is null. setUserBolgList and setUserBolgListMore supply and extend
 * the blog rows. The fan list set by setUserFans and setUserFansMore feeds only getItemId. Every
 * setter calls notifyDataSetChanged, and the header's fans-count view is wired through the OnClick
 * given to the constructor.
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
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.User;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class UserHouyuanAdap extends BaseAdap {
	private User user;
	private OnClick onClick;
	private ArrayList<AreaContent> userBlogs;
	private MoreView more;
	private int adjustHight;
	private int adjustWidth;
	private String userHouyuanFlag;
	private ArrayList<User> userFollows;
	private ArrayList<AreaContent> userFavs;
	private ArrayList<User> userFans;

	public UserHouyuanAdap(OnClick onClick,MoreView more) {
		this.onClick = onClick;
		// Row width is the screen width minus 20, shared by the blog rows and the footer.
		this.adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
		this.more = more;
		// Starts as an empty list, so getItemId can check its size and setUserFansMore can append
		// before setUserFans is ever called.
		userFans = new ArrayList<User>();
	}

	@Override
	public int getCount() {
		// Nothing is shown until addUserInfo sets a user; then count is blog count + 2, e.g. 3 blogs
		// give 5 rows.
		return user != null ? blogCount()+2 : 0;
	}

	private int blogCount() {
		// A null blog list counts as 0, which leaves only the header and footer, 2 rows.
		return userBlogs == null ? 0 : userBlogs.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		// The header and "more" rows report -1; middle rows take their id from the fan list at
		// position - 1, or -1 where the fan list has no entry there.
		return position == 0 || position == blogCount() + 1
				|| position - 1 >= userFans.size() ? -1 : userFans
				.get(position - 1).getId();
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// Position 0 is the header and position blogCount()+1 is the footer, e.g. 6 with 5 blogs;
		// anything between is a blog row.
		if (position == 0) {
			convertView = inflate(R.layout.i_houyuan_list_item_first);
			// The OnClick handler is registered on the fans-count view, which is also filled with
			// the fan count further down.
			onClick.setClick(R.id.i_houyuan_ll_fanscount, convertView);
			TextView nicknameTv = findTextViewById(R.id.i_houyuan_nickname,
					convertView);// 昵称
			setFaceText(nicknameTv, user.getNickname());
			TextView blogcountTv = findTextViewById(R.id.i_houyuan_tv_blogcount,convertView);// 微博
			setText(blogcountTv, user.getBlogCount());
			TextView favoritecountTv = findTextViewById(R.id.i_houyuan_tv_favoritecount,convertView);// 订阅微博
			setText(favoritecountTv, user.getFavoriteCount());
			TextView followerscountTv = findTextViewById(R.id.i_houyuan_tv_followerscount,convertView);// 关注
			setText(followerscountTv, user.getFollowersCount());
			TextView fanscountTv = findTextViewById(R.id.i_houyuan_ll_fanscount,convertView);// 粉丝
			setText(fanscountTv, user.getFansCount());
			ImageView imageIv = findImageViewById(R.id.i_houyuan_iv_avatar,convertView);
			setImageView(imageIv, user.getFaceUrl(), R.drawable.i_default_avatar);
			ImageView gradeIv = findImageViewById(R.id.i_houyuan_iv_grade,convertView);
			setImageView(gradeIv, user.getGradeUrl(), R.drawable.demo_gendar);
		} else if (position == blogCount() + 1) {
			convertView = more.moreView(adjustWidth, null);
		} else {
			// Middle rows index the blog list by position - 1, and the row count comes from the
			// blog list too.
			AreaContent userBlog = userBlogs.get(position-1);
			// A fresh blog layout is inflated for each row instead of reusing convertView.
			convertView = inflate(R.layout.i_houyuan_list_item_blog);
			LinearLayout totalLl = findLinearLayoutById(
					R.id.i_houyuan_list_item_blog_list_item_ll_bg, convertView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (position == 0) {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				lp.setMargins(0, 10, 0, 0);
			} else {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			totalLl.setLayoutParams(lp);
			TextView nicknameTv = findTextViewById(R.id.i_houyuan_list_item_user_blog_tv_nickname,
					convertView);// 昵称
			setFaceText(nicknameTv, userBlog.getUser().getNickname());
			TextView timeTv = findTextViewById(R.id.i_houyuan_list_item_user_blog_tv_time,convertView);// 时间
			setText(timeTv, userBlog.getCreateTime());
			TextView contentTv = findTextViewById(R.id.i_houyuan_list_item_user_blog_tv_content,convertView);// 内容
			setFaceText(contentTv, userBlog.getContent());
			ImageView imageIv = findImageViewById(
					R.id.i_houyuan_list_item_user_blog_iv_avatar, convertView);
			setImageView(imageIv, userBlog.getUser().getFaceUrl(),
					R.drawable.i_default_avatar);
			ImageView smallImg = findImageViewById(
					R.id.i_houyuan_list_item_user_blog_iv_image, convertView);
			// When the small URL is non-blank, the thumbnail container is made visible and the
			// image is loaded with i_default_image as fallback; otherwise a container is set GONE.
			// No tap handler is attached here.
			String smallImgurl = userBlog.getSmallImgurl();
			if (StringUtils.isNotBlank(smallImgurl)) {
				findLinearLayoutById(R.id.user_blog_ll_image, convertView)
						.setVisibility(View.VISIBLE);
				setImageView(smallImg, userBlog.getSmallImgurl(),
						R.drawable.i_default_image);
			} else {
				findLinearLayoutById(
						R.id.i_houyuan_list_item_user_blog_ll_image,
						convertView).setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	// 默认加载
	public void addUserInfo(User user) {
		// Setting a non-null user is what makes rows appear; passing null empties the list again.
		this.user = user;
		notifyDataSetChanged();
	}

	public void setUserFans(ArrayList<User> userfans) {
		// Replaces the fan list outright; setUserFansMore later appends into whichever list is set
		// here.
		this.userFans = userfans;
		notifyDataSetChanged();
	}

	public void setUserFansMore(ArrayList<User> userFans) {
		if (CollectionUtils.isNotBlank(userFans)) {
			// A blank page is skipped, but the adapter still notifies.
			this.userFans.addAll(userFans);
		}
		notifyDataSetChanged();
	}

	public void setUserBolgList(ArrayList<AreaContent> userBlogs) {
		// Blog rows come from this list, so replacing it sets the row count to its size plus 2.
		this.userBlogs = userBlogs;
		notifyDataSetChanged();
	}

	public void setUserBolgListMore(ArrayList<AreaContent> userBlogs) {
		// Appending needs setUserBolgList to have set a list first; a blank page is skipped.
		if (CollectionUtils.isNotBlank(userBlogs)) {
			this.userBlogs.addAll(userBlogs);
		}
		notifyDataSetChanged();
	}

}

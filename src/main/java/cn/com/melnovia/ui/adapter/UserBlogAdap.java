/*
 * Lists a user's own posts, showing for each one the read and reply counts, the author's avatar
 * and grade icon, the formatted time and an optional thumbnail, followed by a more row from
 * MoreView. The count stays zero until setContentList supplies a non-empty list.
 * setContentListMore appends a page and delete removes one post, and both trigger a redraw. Rows
 * are inflated fresh for every position, and the first post row gets its own background and a top
 * margin.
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
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import java.util.ArrayList;

/**
 *用户详情 贴子
 */
public abstract class UserBlogAdap extends BaseAdap{
	private OnClick onClick;
	private ArrayList<AreaContent> areaContentlists;
	private int adjustWidth;
	private int adjustHight;
	private MoreView more;
	
	public UserBlogAdap(OnClick onClick,MoreView more){
		this.onClick= onClick;
		// The row width is the screen width less 20, so a width of 480 gives rows 460 wide.
		this.adjustWidth = ManageApp.getSreenWidth(getContext())-20;
		this.more = more;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// With 2 posts the count is 3, and position 2 is the more row. A null or empty list shows
		// nothing.
		return CollectionUtils.isNotBlank(areaContentlists)?areaContentlists.size()+1:0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns null for the more row and whenever the list is null or empty, instead of
		// indexing past the end.
		return CollectionUtils.isNotBlank(areaContentlists)&&position<areaContentlists.size()?areaContentlists.get(position):null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		
		// The more row, at a position equal to the list size, gets id -1.
		return position==areaContentlists.size()?-1:areaContentlists.get(position).getId();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView  = inflate(R.layout.i_shequ_detail_user_blog_list_item);
		// The more row replaces the inflated post layout with MoreView's view, built from the row
		// width.
		if(position==areaContentlists.size()){
			itemView = more.moreView(adjustWidth, null);
		}
		else{
			LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_user_blog_list_item_ll_bg,itemView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only position 0 gets the first-item background and the top margin of 10.
			if(position==0){
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				lp.setMargins(0, 10, 0, 0);
			}
			else{
				
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			totalLl.setLayoutParams(lp);
			AreaContent areaContent = areaContentlists.get(position);
			TextView readcountTv = findTextViewById(R.id.user_blog_tv_readcount, itemView);
			// Read and reply counts are passed straight from the post to BaseAdap's setText.
			setText(readcountTv, areaContent.getReadCount());
			
			
			TextView replycountTv = findTextViewById(R.id.user_blog_tv_replycount, itemView);
			setText(replycountTv, areaContent.getReplyCount());
			
			
			TextView nicknameTv = findTextViewById(R.id.user_blog_tv_nickname, itemView);
			setFaceText(nicknameTv, areaContent.getUser().getNickname());
			
			TextView timeTv = findTextViewById(R.id.user_blog_tv_time, itemView);
			setText(timeTv, StringUtils.getFormatDate(areaContent.getCreateTime()));
			TextView contentTv = findTextViewById(R.id.user_blog_tv_content, itemView);
			setFaceText(contentTv, areaContent.getContent());
			
			ImageView imageIv = findImageViewById(R.id.user_blog_iv_avatar, itemView);
			setImageView(imageIv, areaContent.getUser().getFaceUrl(), R.drawable.i_default_avatar);
			
			ImageView gradeIv = findImageViewById(R.id.user_blog_iv_grade, itemView);
			setImageView(gradeIv, areaContent.getUser().getGradeUrl(), R.drawable.demo_gendar);
			
			ImageView smallImg = findImageViewById(R.id.user_blog_iv_image, itemView);
			String smallImgurl = areaContent.getSmallImgurl();
			// The image box is shown or hidden depending on whether the small image URL is blank.
			if(StringUtils.isNotBlank(smallImgurl)){
				findLinearLayoutById(R.id.user_blog_ll_image, itemView).setVisibility(LinearLayout.VISIBLE);
				setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
			}
			else{findLinearLayoutById(R.id.user_blog_ll_image, itemView).setVisibility(LinearLayout.GONE);
				
			}
			
		}
		
		return itemView;
	}
	public void setContentList(ArrayList<AreaContent> areaContentlists) {
		// Keeps the passed list itself, so later appends and deletes change the caller's list.
		this.areaContentlists = areaContentlists;
		notifyDataSetChanged();
	}
	/**
	 * 分页
	 * @param contentLists
	 */
	public void setContentListMore(ArrayList<AreaContent> contentLists) {
		// An empty or null page adds nothing, but the view is still refreshed.
		if(CollectionUtils.isNotBlank(contentLists)){
			this.areaContentlists.addAll(contentLists);
		}
		notifyDataSetChanged();
	}
	public void delete(AreaContent item){
		// Only a null list is skipped. Otherwise the first post equal to item is removed, and the
		// view is refreshed even if no post matched.
		if(areaContentlists!=null){
			areaContentlists.remove(item);
			notifyDataSetChanged();
		}
	}
	
}

/*
 * Lists the posts a user has favorited, followed by one more row that MoreView builds for paging.
 * The count stays zero until setContentList supplies a non-empty list. setContentListMore appends
 * a page and removeItem drops one post, and both trigger a redraw. Each row is inflated fresh. The
 * first post row gets its own background and a top margin.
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
 *用户详情 收藏
 */
public abstract class ShequDetailUserFavoriteAdap extends BaseAdap{
	private OnClick onClick;
	private ArrayList<AreaContent> areaContentlists;
	/**
	 * Row width, the screen width less 20, applied to the post rows and the more row.
	 */
	private int adjustWidth;
	private int adjustHight;
	private MoreView more;
	
	public ShequDetailUserFavoriteAdap(OnClick onClick,MoreView more){
		this.onClick= onClick;
		this.adjustWidth = ManageApp.getSreenWidth(getContext())-20;
		this.more = more;
	}
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// With 4 posts the count is 5, and position 4 is the more row. A null or empty list shows
		// no rows at all.
		return CollectionUtils.isNotBlank(areaContentlists)?areaContentlists.size()+1:0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		
		// A position equal to the list size is the more row, which has no item.
		return position==areaContentlists.size()?null:areaContentlists.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		
		return position==areaContentlists.size()?-1:areaContentlists.get(position).getId();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout is inflated for every position, and convertView is not reused. For the more
		// row this layout is replaced by MoreView's view.
		View itemView  = inflate(R.layout.i_shequ_detail_user_favorite_list_item);
		if(position==areaContentlists.size()){
			itemView = more.moreView(adjustWidth, null);
		}
		else{
			LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_user_favorite_list_item_ll_bg,itemView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first post gets the first-item background and a top margin of 10. All later
			// posts get the other background.
			if(position==0){
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				lp.setMargins(0, 10, 0, 0);
			}
			else{
				
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			totalLl.setLayoutParams(lp);
			AreaContent areaContent = areaContentlists.get(position);
			
			TextView nicknameTv = findTextViewById(R.id.user_favorite_tv_nickname, itemView);
			setFaceText(nicknameTv, areaContent.getUser().getNickname());
			
			
			
			TextView timeTv = findTextViewById(R.id.user_favorite_tv_time, itemView);
			// The creation time is shown as stored, without StringUtils.getFormatDate.
			setText(timeTv, areaContent.getCreateTime());
			TextView contentTv = findTextViewById(R.id.user_favorite_tv_content, itemView);
			setFaceText(contentTv, areaContent.getContent());
			
			ImageView imageIv = findImageViewById(R.id.user_favorite_iv_avatar, itemView);
			setImageView(imageIv, areaContent.getUser().getFaceUrl(), R.drawable.i_default_avatar);
			
			
			ImageView smallImg = findImageViewById(R.id.user_favorite_iv_image, itemView);
			String smallImgurl = areaContent.getSmallImgurl();
			
			// The image box is shown only when the post has a non-blank small image URL.
			if(StringUtils.isNotBlank(smallImgurl)){
				findLinearLayoutById(R.id.user_favorite_ll_image, itemView).setVisibility(LinearLayout.VISIBLE);
				setImageView(smallImg, smallImgurl, R.drawable.i_default_image);
			}
			else{
				findLinearLayoutById(R.id.user_favorite_ll_image, itemView).setVisibility(LinearLayout.GONE);
			}
			
		}
		
		return itemView;
	}
	public void setContentList(ArrayList<AreaContent> areaContentlists) {
		// Keeps the passed list itself, so paging and removal change the caller's list.
		this.areaContentlists = areaContentlists;
		notifyDataSetChanged();
	}
	/**
	 * 分页
	 * @param contentLists
	 */
	public void setContentListMore(ArrayList<AreaContent> contentLists) {
		// A null or empty page leaves the list as it is but still refreshes.
		if(CollectionUtils.isNotBlank(contentLists)){
			this.areaContentlists.addAll(contentLists);
		}
		notifyDataSetChanged();
	}
	/**
	 * 删除item
	 * @param oprateItem
	 */
	public void removeItem(AreaContent oprateItem){
		// Removal and refresh run only when the list is non-empty. Otherwise the call does
		// nothing.
		if(collectionIsNotBlank(areaContentlists)){
			this.areaContentlists.remove(oprateItem);
			notifyDataSetChanged();
		}
	}
	
}

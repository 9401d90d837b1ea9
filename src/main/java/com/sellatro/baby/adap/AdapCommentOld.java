/*
 * Adapts a list of comments to the older detail-item layout, plus one trailing "load more" row
 * from MoreView. Recycled rows are reused only if they contain the nickname view. Each row shows
 * the author, text, time, avatar, grade icon and the original post's text, and is sized to the
 * screen width minus 20. The first row gets its own background and a top margin.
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
import cn.com.melnovia.model.Comment;
import cn.com.melnovia.ui.adapter.BaseAdap;

import com.sellatro.baby.R;

import java.util.ArrayList;

public abstract class AdapCommentOld extends BaseAdap {
	
	private ArrayList<Comment>  comments;
	private MoreView moreView;
	private int adjustWidth;

	public AdapCommentOld(ArrayList<Comment> comments,MoreView moreView) {
		super();
		this.moreView = moreView;
		this.comments = comments;
		adjustWidth=ManageApp.getSreenWidth(getContext())-20;
	}

	
	public int getCount() {
		// One extra slot for the more row when comments exist: 3 comments give 4, and none give 0.
		return collectionIsNotBlank(comments)?comments.size()+1:0;
	}

	
	public Object getItem(int position) {
		return (!collectionIsNotBlank(comments) || position == comments.size()) ? null
				: comments.get(position);
	}

	
	public long getItemId(int position) {
		// Item ids come from each comment's original post; a comment without one gets -1.
		return (!collectionIsNotBlank(comments) || position == comments.size()
				|| comments.get(position).getOriginalBlog() == null) ? -1
				: comments.get(position).getOriginalBlog().getId();
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		// position equals comments.size() only for the trailing more row counted in getCount.
		if(position==comments.size()){
			return moreView.moreView(adjustWidth, null);
		}
		// A recycled view without the nickname view comes from another layout, so a fresh row is
		// inflated.
		if(convertView==null||convertView.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname)==null){
			convertView = inflate(R.layout.i_shequ_detail_list_item_second);
		}

		Comment comment = comments.get(position);
		TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, convertView);
		setFaceText(nicknameTv, comment.getUser().getNickname());
		TextView contentTv =  findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, convertView);
		setFaceText(contentTv, comment.getContent());
		TextView timeTv =  findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, convertView);
		setText(timeTv,comment.getCreateTime());

		 // The count row and post-image area are hidden on every call, because a recycled row
		 // keeps its earlier visibility.
		 findLinearLayoutById(R.id.shequ_detail_ll_readcount_replycount, convertView).setVisibility(View.GONE);
		ImageView imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, convertView);
		setImageView(imageIv, comment.getUser().getFaceUrl(), R.drawable.i_default_avatar);

		ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, convertView);
		setImageView(gradeIv, comment.getUser().getGradeUrl(), R.drawable.demo_gendar);
		
		findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertView).setVisibility(View.GONE);
		
		final AreaContent  originalBlog = comment.getOriginalBlog();
		// The original post's text shows only when that post exists with a positive id, and its
		// image area stays hidden.
		if(originalBlog!=null&&originalBlog.getId()>0){
			viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, convertView);
			TextView reContentTv =  findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, convertView); 
			setFaceText(reContentTv, originalBlog.getContent());
			findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertView).setVisibility(View.GONE);
		}else{
			viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, convertView);
		}
		LinearLayout totalLl=findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_total, convertView);
		// New LayoutParams are built on each call, so a recycled first row does not keep its top
		// margin. On a 720-wide screen the width is 700.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Row 0 gets the first-item background and a top margin of 10; every other row gets the
		// other background and no margin.
		if (position == 0) {
			totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
			lp.setMargins(0, 10, 0, 0);
		} else {
			totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
		}
		totalLl.setLayoutParams(lp);
		return convertView;
	}
	
	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}
	
	public void addComments(ArrayList<Comment> comments) {
		this.comments.addAll(comments);
		notifyDataSetChanged();
	}
	

}

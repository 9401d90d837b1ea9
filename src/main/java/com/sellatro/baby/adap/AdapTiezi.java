/*
 * Renders a list of posts (AreaContent) with one extra footer row after the last post, which
 * MoreView builds. getCount reports the posts plus the footer, and getView sends the footer
 * position to MoreView. Every other row reuses a cached ViewHandler stored in the view's tag and
 * fills it with the author's baby, VIP icon, text, counts, avatar and grade. It also fills an
 * optional thumbnail and an optional quoted original post, and either image opens ActPic with the
 * full image URL. setAtmes and addAtmes change the data and refresh the list; delete does not
 * refresh it.
 */
package com.sellatro.baby.adap;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActPic;

import java.util.ArrayList;

public abstract class AdapTiezi extends BaseAdap{


	/**
	 * The list passed in is kept by reference: setAtmes swaps in another list, and addAtmes and
	 * delete change whichever list is current.
	 */
	private ArrayList<AreaContent> atmes;
	/**
	 * This is the width passed to the footer row: the screen width minus 20, so a 1080-wide screen
	 * gives 1060.
	 */
	private int adjustWidth;
	private MoreView moreView;
	
	public AdapTiezi(ArrayList<AreaContent> atmes,MoreView moreView){
		this.atmes=atmes;
		this.moreView=moreView;
		adjustWidth = ManageApp.getSreenWidth(getContext())-20;
	}
	
	@Override
	public int getCount() {
		// One row is added for the footer, so 10 posts give 11 rows with the footer at position
		// 10. A null or empty list gives 0 rows, so no footer is shown either.
		return collectionIsNotBlank(atmes)?atmes.size()+1:0;
	}

	@Override
	public Object getItem(int position) {
		// The footer position, which equals size, returns null.
		return CollectionUtils.isNotBlank(atmes)&&position<atmes.size()?atmes.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The footer row gets id -1.
		return collectionIsNotBlank(atmes)&&position!=atmes.size()?atmes.get(position).getId():-1;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		if(position==atmes.size()){
			return moreView.moreView(adjustWidth, null);
		}else{
		// A recycled view is reused only if it holds the nickname view. The footer view has no
		// nickname view, so it is never filled as a post row.
		if (view == null||view.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname ) == null) {	//convertView为空或不是本布局
			view = inflate(R.layout.a_act_status_status);
			// vh is a single field shared by all calls, so it is only valid for the row being
			// bound in this call.
			vh = new ViewHandler();
			view.setTag(vh);
			
			vh.babayNameTv = findTextViewById(R.id.babayNameTv, view);
			vh.birthdayTv = findTextViewById(R.id.birthdayTv, view);
			vh.vipIv= findImageViewById(R.id.i_shequ_detail_list_item_second_iv_vip,view);
			vh.nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, view);
			vh.contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, view);
			vh.timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, view);
			vh.readcountTv = findTextViewById(R.id.shequ_detail_tv_readcount, view);
			vh.imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, view);
			vh.gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, view);
			vh.smallImg= findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, view);								
			vh.reSmallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, view);
			vh.reContentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, view);//原博
			vh.replycountTv = findTextViewById(R.id.shequ_detail_tv_replycount, view);		
		} else {
			vh = (ViewHandler) view.getTag();
		}
		
		final AreaContent areaContentlist = atmes.get(position);
		
		User user = areaContentlist.getUser();
		ArrayList<Baby> babaies = user.getBabaies();
		// Only the first baby is used: a gender of 0 picks the girl color, and any other value
		// picks the boy color.
		if(collectionIsNotBlank(babaies)){
			Baby baby = babaies.get(0);
			
			if(baby.getGender()==0){
				vh.babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
			}else{
				vh.babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
			}
			// The second line joins the processed birthday, the province and the city, separated
			// by spaces.
			setText(vh.birthdayTv, UserUtils.birthdayDeal(baby.getBirthday())+" "+user.getProvince()+" "+user.getCity());
			setFaceText(vh.babayNameTv, baby.getName());
			
		}else{
			// Each field is set on both branches because a recycled row still shows the previous
			// post's values.
			setText(vh.babayNameTv, "");
			setText(vh.birthdayTv, user.getCity());
		}
		
		// Any exception here is ignored, and the VIP icon keeps whatever visibility it had before.
		try {
			
			String vipTypeUrl = areaContentlist.getUser().getVipTypeUrl();
			if(StringUtils.isNotBlank(vipTypeUrl)){
				viewShow(vh.vipIv);
				setImageViewBg(vh.vipIv, vipTypeUrl, R.drawable.default_vip_icon);
			}else{
				viewGone(vh.vipIv);
			}
		} catch (Exception e) {
		}
		setFaceText(vh.nicknameTv, areaContentlist.getUser().getNickname());
		setFaceText(vh.contentTv, areaContentlist.getContent());
		
		isNull("vh.timeTv", vh.timeTv);
		
		setText(vh.timeTv, areaContentlist.getCreateTime());
		
		setText(vh.readcountTv, "评论:"+areaContentlist.getReplyCount());//这里应该是评论数
		setText(vh.replycountTv, "阅读:"+areaContentlist.getReadCount());//这里是阅读数
		
		setImageViewSrc(vh.imageIv, areaContentlist.getUser().getFaceUrl(), R.drawable.i_default_avatar);
		setImageView(vh.gradeIv, areaContentlist.getUser().getGradeUrl(), true, false, 28);
	
		final String smallImgurl = areaContentlist.getSmallImgurl();
		// The thumbnail shows the small URL, but a click opens the full imgurl.
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
		if(StringUtils.isNotBlank(smallImgurl)){
			findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, view).setVisibility(View.VISIBLE);
			vh.smallImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(getContext(),ActPic.class);
					intent.putExtra("url", areaContentlist.getImgurl());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			});
			setImageView(vh.smallImg, smallImgurl, R.drawable.i_default_image);
		}else{
			// The thumbnail area is hidden so that a recycled row does not show another post's
			// image.
			findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, view).setVisibility(View.GONE);
		}
		
		final AreaContent originalBlog = areaContentlist.getOriginalBlog();
		// The quoted block appears only for an original post with a positive id. Blank original
		// content is shown as 原帖已删除 instead.
		if (originalBlog != null&&originalBlog.getId()>0) {
			viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent, view);
			String oriContent = originalBlog.getContent();
			if(!StringUtils.isNotBlank(oriContent)){
				oriContent = "原帖已删除";
			}
			setFaceText(vh.reContentTv, oriContent);
			String reSmallImageUrl=originalBlog.getSmallImgurl();
			if(StringUtils.isNotBlank(reSmallImageUrl)){
				findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, view).setVisibility(View.VISIBLE);
				vh.reSmallImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(getContext(),ActPic.class);
						intent.putExtra("url", originalBlog.getImgurl());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				});
				setImageView(vh.reSmallImg, reSmallImageUrl, R.drawable.i_default_image);
			}else{
				findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, view).setVisibility(View.GONE);
			}
			
			
		} else {
			// The quoted block is hidden so that a recycled row does not keep a previous quote.
			viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, view);
		}
		return view;
	}
	}

	public void setAtmes(ArrayList<AreaContent> atmes) {
		this.atmes = atmes;
		notifyDataSetChanged();
	}
	/**
	 * The new posts are appended in place, so a list must already be set; a null list throws
	 * NullPointerException.
	 */
	public void addAtmes(ArrayList<AreaContent> atmes) {
		this.atmes.addAll(atmes);
		notifyDataSetChanged();
	}
	/**
	 * The position is offset by one, so position 1 removes index 0. The list is not refreshed
	 * here, so the caller must call notifyDataSetChanged.
	 */
	public void delete(int position){
		if(atmes != null)
		atmes.remove(position - 1);
	}
	
	private ViewHandler vh;
	
	/**
	 * Caches a row's child views in its tag, so each view is looked up only once per inflated row.
	 */
	private class ViewHandler {
		public ImageView vipIv;
		public TextView babayNameTv,birthdayTv;
		public TextView nicknameTv,contentTv,timeTv,readcountTv;
		public ImageView imageIv,gradeIv,smallImg,reSmallImg;
		public TextView reContentTv,replycountTv;
	}
	
}

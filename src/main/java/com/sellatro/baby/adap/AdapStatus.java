/*
 * Adapter for a list of posts with an optional row of focus banners at the top and a "more" row at
 * the end. getCount, getItem and getItemId all map list positions with the same offset: one extra
 * slot before the posts when focuses is non-empty, and one after them. getView builds the banner
 * row and the more row fresh on every call. Posts flagged as top are inflated fresh; other posts
 * reuse recycled views through a ViewHandler kept in the view's tag. The setters swap or extend
 * the data and call notifyDataSetChanged so the list redraws.
 */
package com.sellatro.baby.adap;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Baby;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.User;
import cn.com.melnovia.ui.adapter.BaseAdap;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;
import cn.com.melnovia.utils.UserUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActPic;

import java.util.ArrayList;

public abstract class AdapStatus extends BaseAdap {

	
	/**
	 * FOCUS_WIDTH and FOCUS_HEIGHT form the 222:169 aspect ratio used to turn a banner's width
	 * into its height.
	 */
	private final int FOCUS_WIDTH=222;
	private final int FOCUS_HEIGHT=169;
	private int adjustWidth;
	private ArrayList<AreaContent> areaContentlists;
	private ArrayList<Focus> focuses;
	private MoreView more;
	private ViewHandler vh;
	public AdapStatus(MoreView more) {
		// Screen width less 20 pixels; this is the space the banner row and the more row are laid
		// out in.
		this.adjustWidth=ManageApp.getSreenWidth(getContext())-20;
		this.more=more;
	}
	@Override
	public int getCount() {
		// With 10 posts and 3 focuses this gives 12 rows, and with 10 posts and no focuses it
		// gives 11. With no posts it gives 0 even if focuses exist, so banners appear only once
		// content is set.
		return CollectionUtils.isNotBlank(areaContentlists)&&CollectionUtils.isNotBlank(focuses)?areaContentlists.size()+2:(CollectionUtils.isNotBlank(areaContentlists)&&!CollectionUtils.isNotBlank(focuses)?areaContentlists.size()+1:0);
	}

	// the focus header row and the trailing "more" row have no item
	@Override
	public Object getItem(int arg0) {
		// With focuses and 10 posts, positions 0 and 11 return null, and position 5 returns
		// areaContentlists.get(4).
		return (collectionIsNotBlank(focuses)&&(arg0==0||arg0==areaContentlists.size()+1))||(!collectionIsNotBlank(focuses)&&arg0==areaContentlists.size())?null:areaContentlists.get(arg0-(collectionIsNotBlank(focuses) ? 1 : 0));
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the same position mapping as getItem, with -1 standing in for the banner and more
		// rows.
		return (collectionIsNotBlank(focuses)&&(arg0==0||arg0==areaContentlists.size()+1))||(!collectionIsNotBlank(focuses)&&arg0==areaContentlists.size())?-1:areaContentlists.get(arg0-(collectionIsNotBlank(focuses) ? 1 : 0)).getId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ll = null;
		if(collectionIsNotBlank(focuses)&&position==0){
			// At least 4 slots are divided, so a few banners keep a small size. For example,
			// adjustWidth 700 with 3 focuses gives length 4, width 175 and height 175*169/222 =
			// 133 by integer division.
			int length=focuses.size()>4?focuses.size():4;
			int width=adjustWidth/length;
			int justify=adjustWidth-(width*length);
			int height=(width*FOCUS_HEIGHT)/FOCUS_WIDTH;
			ll = new LinearLayout(getContext());
        	for(int i=0;i<focuses.size();i++){
        		final Focus focus = focuses.get(i);
        		ImageView iv = new ImageView(getContext());
        		iv.setTag(focus.getIcon());
        		setImageView(iv, focus.getIcon(),R.drawable.zhuanti_tuijian_bt_unpress);
        		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
        		// Only the first image gets a 10-pixel left margin, which is taken out of the 20
        		// pixels subtracted from the screen width.
        		if (i==0) {
        			layoutParams.setMargins(10, 0, 0, 0);
				}
        		((LinearLayout)ll).addView(iv,layoutParams);
        		// Each banner opens FocusAct with its own hrefUrl. FLAG_ACTIVITY_NEW_TASK lets
        		// startActivity run from a context that is not an Activity.
        		iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String url = focus.getHrefUrl();
						Intent intent=new Intent(getContext(), FocusAct.class);
						intent.putExtra("url", url);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				});
        	}
		}else if(position==getCount()-1)
			ll=more.moreView(adjustWidth,null);
		else{
			// Subtract 1 when the banner row occupies position 0.
			final AreaContent areaContentlist = areaContentlists.get(position-(collectionIsNotBlank(focuses) ? 1 : 0));
			int topFlag = areaContentlist.getTopFlag();
			// Top posts are inflated fresh each time and never reuse convertView.
			if (topFlag==1) {
				ll = inflate(R.layout.a_act_status_top_no_img);
				TextView nicknameTv = findTextViewById(R.id.nicknameTv, ll);
				nicknameTv.setText(StringUtils.getFaceCs(StringUtils.getCharSequence(areaContentlist.getUser().getNickname()), getContext(), false));
				TextView contentTv = findTextViewById(R.id.contentTv, ll);
				String str = StringUtils.getCharSequence(areaContentlist.getContent());
				contentTv.setText(StringUtils.getFaceCs(str, getContext(), false));
				ImageView imageIv = findImageViewById(R.id.imageIv, ll);
				String smallImgurl = areaContentlist.getSmallImgurl();
				if (StringUtils.isEmpty(smallImgurl)) {
					viewGone(imageIv);
				}else{
					viewShow(imageIv);
					setImageViewBg(imageIv, smallImgurl, R.drawable.default_avatar);
				}
			}else{
				// A recycled view is reused only if it holds the nickname id from
				// a_act_status_status. Banner rows, more rows and top rows lack that id, so they
				// force a fresh inflate.
				if (convertView==null||convertView.findViewById(R.id.i_shequ_detail_list_item_second_tv_nickname)==null) {
					ll = inflate(R.layout.a_act_status_status);
					// vh is a field that is overwritten on every bind, so it only describes the
					// row currently being built.
					vh = new ViewHandler();
					ll.setTag(vh);
					vh.babayNameTv = findTextViewById(R.id.babayNameTv, ll);
					vh.birthdayTv = findTextViewById(R.id.birthdayTv, ll);
					vh.nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, ll);
					vh.contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, ll);
					vh.timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, ll);
					vh.readcountTv = findTextViewById(R.id.shequ_detail_tv_readcount, ll);
					vh.replycountTv = findTextViewById(R.id.shequ_detail_tv_replycount, ll);
					vh.imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, ll);
					vh.gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, ll);
					vh.smallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, ll);
					vh.smallLL = findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, ll);
					vh.reContentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, ll);
					vh.reContentImageLl = findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, ll);
					vh.reSmallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, ll);
					vh.vipIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_vip, ll);
				}else{
					ll = convertView;
					vh = (ViewHandler) ll.getTag();
				}
				
				User user = areaContentlist.getUser();
				ArrayList<Baby> babaies = user.getBabaies();
				// Only the first baby is shown. Gender 0 picks the girl colour and any other value
				// the boy colour.
				if(collectionIsNotBlank(babaies)){
					Baby baby = babaies.get(0);
					if (baby.getGender()==0) {
						vh.babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_girl));
					}else{
						vh.babayNameTv.setTextColor(getContext().getResources().getColor(R.color.xiaoxi_comment_babay_name_boy));
					}
					setText(vh.birthdayTv, UserUtils.birthdayDeal(baby.getBirthday())+" "+user.getProvince()+" "+user.getCity());
					setFaceText(vh.babayNameTv, baby.getName());
				}else{
					// Clearing the name keeps a recycled row from showing the previous post's
					// baby.
					setText(vh.babayNameTv,"");
					setText(vh.birthdayTv, user.getCity());
				}
				setFaceText(vh.nicknameTv, areaContentlist.getUser().getNickname());
				setFaceText(vh.contentTv, areaContentlist.getContent());
				// Posts with no reply time show their creation time instead.
				String lastReplyTime = areaContentlist.getLastReplyTime();
				if (StringUtils.isEmpty(lastReplyTime)) {
					lastReplyTime=areaContentlist.getCreateTime();
				}
				setText(vh.timeTv,StringUtils.getFormatDate(lastReplyTime));
				setText(vh.readcountTv,"评论:"+areaContentlist.getReplyCount());
				setText(vh.replycountTv,"阅读:"+areaContentlist.getReadCount());
				setImageViewSrc(vh.imageIv, areaContentlist.getUser().getFaceUrl(), R.drawable.i_default_avatar);
				setImageView(vh.gradeIv, areaContentlist.getUser().getGradeUrl(), true);
				final String smallImgurl = areaContentlist.getSmallImgurl();
				if(StringUtils.isNotBlank(smallImgurl)){
					// The listener is set again on each bind so a recycled row opens this post's
					// full image (getImgurl), not the one shown before.
					vh.smallImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent=new Intent(getContext(), ActPic.class);
							intent.putExtra("url", areaContentlist.getImgurl());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
					});
					// Visibility is set on both branches because recycled rows keep their old
					// state.
					vh.smallLL.setVisibility(View.VISIBLE);
					setImageView(vh.smallImg, smallImgurl, R.drawable.i_default_image);
				}else{
					vh.smallLL.setVisibility(View.GONE);
				}
				
				final AreaContent originalBlog = areaContentlist.getOriginalBlog();
				// The quoted original is shown only when it exists with a positive id. If its
				// content is blank, a fixed placeholder text is shown in its place.
				if (originalBlog!=null&&originalBlog.getId()>0) {
					viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent,ll);
					String oriContent = originalBlog.getContent();
					if (!StringUtils.isNotBlank(oriContent)) {
						oriContent="原帖已删除";
					}
					setFaceText(vh.reContentTv, oriContent);
					// This mirrors the post's own thumbnail handling: tapping opens the original's
					// full image in ActPic.
					final String reSmallImageUrl = originalBlog.getSmallImgurl();
					if (StringUtils.isNotBlank(reSmallImageUrl)) {
						vh.reContentImageLl.setVisibility(View.VISIBLE);
						vh.reSmallImg.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent=new Intent(getContext(), ActPic.class);
								intent.putExtra("url", originalBlog.getImgurl());
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								getContext().startActivity(intent);
							}
						});
						setImageView(vh.reSmallImg, reSmallImageUrl, R.drawable.i_default_image);
					}else{
						vh.reContentImageLl.setVisibility(View.GONE);
					}
				}else{
					viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, ll);
				}
				// The VIP badge is shown only when the user has a non-blank badge URL, and hidden
				// otherwise for recycled rows.
				String vipTypeUrl = areaContentlist.getUser().getVipTypeUrl();
				if (StringUtils.isNotBlank(vipTypeUrl)) {
					viewShow(vh.vipIv);
					setImageView(vh.vipIv, vipTypeUrl, R.drawable.zhuanti_tuijian_bt_unpress);
				}else{
					viewGone(vh.vipIv);
				}
			}
		}
		return ll;
	}
	/**
	 * Holds the looked-up child views of a status row so a recycled row skips the findViewById
	 * calls.
	 */
	private class ViewHandler {
        public LinearLayout reContentLl;
		public ImageView vipIv;
		public ImageView reSmallImg;
		public LinearLayout smallLL;
		public ImageView smallImg;
		public LinearLayout reContentImageLl;
		public TextView reContentTv;
		public ImageView gradeIv;
		public ImageView imageIv;
        public TextView nicknameTv;
        public TextView babayNameTv;
        public TextView birthdayTv;
        public TextView timeTv;
        public TextView readcountTv;
        public TextView replycountTv;
        public TextView contentTv;
    }
	/**
	 * Passing a null or empty list removes the banner row and shifts every post position down by
	 * one.
	 */
	public void setFocus(ArrayList<Focus> focuses) {
		this.focuses =  focuses;
		notifyDataSetChanged();
	}
	/**
	 * 设置主题列表
	 * @param areaContentlists
	 */
	public void setContentList(ArrayList<AreaContent> areaContentlists) {
		// The list reference itself is kept, not a copy, so later appends modify the caller's
		// list.
		this.areaContentlists =  areaContentlists;
		notifyDataSetChanged();
	}
	/**
	 * 设置更多内容
	 * @param contentLists
	 */
	public void setContentListMore(ArrayList<AreaContent> contentLists){
		// Appends into the list given to setContentList, so that list must already be set and
		// non-null. Null or empty input only triggers a redraw.
		if(CollectionUtils.isNotBlank(contentLists))
			areaContentlists.addAll(contentLists);
		notifyDataSetChanged();
	}

}

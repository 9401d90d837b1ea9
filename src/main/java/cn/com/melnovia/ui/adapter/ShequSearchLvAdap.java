/*
 * Renders a list of AreaContent posts, with one extra trailing row supplied by the MoreView
 * footer. setContentList replaces the backing list and setContentListMore appends a page to it;
 * both call notifyDataSetChanged so the list redraws. getCount, getItemId and getView all treat
 * the position equal to the list size as that footer row. Each post row fills nickname, text,
 * time, avatar and grade images. It shows a thumbnail that opens ActPic with the full image URL
 * when tapped, and a nested block for a referenced original post when one with a positive id
 * exists.
 */
package cn.com.melnovia.ui.adapter;

import android.content.Intent;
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
import com.sellatro.baby.act.shequ.ActPic;

import java.util.ArrayList;

public abstract class ShequSearchLvAdap extends BaseAdap {
	private ArrayList<AreaContent> areaContentlists;
	private OnClick onClick;
	private int adjustHight;
	/**
	 * Row width is the screen width minus 20; it is used both for each post row's layout params
	 * and for the footer view.
	 */
	private int adjustWidth = ManageApp.getSreenWidth(getContext()) - 20;
	private MoreView more;

	public ShequSearchLvAdap(MoreView more) {
		this.more = more;
	}

	@Override
	public int getCount() {
		// One row per post plus the footer, so 4 posts give 5 rows; a list that
		// CollectionUtils.isNotBlank rejects gives 0 rows, footer included.
		return CollectionUtils.isNotBlank(areaContentlists) ? areaContentlists.size() + 1 : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The footer row reports -1; any other row reports its post's own id.
		return position == areaContentlists.size() ? -1 : areaContentlists.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A fresh item layout is inflated on each call instead of reusing convertView, and the
		// footer branch then discards it in favour of the MoreView view.
		convertView = inflate(R.layout.i_shequ_detail_list_item_second);
		if (position == areaContentlists.size()) {
			convertView = more.moreView(adjustWidth, null);
		} else {
			LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_total, convertView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first row gets the first-item background and a 10 top margin, and every other
			// row gets the other-item background. The LayoutParams are applied on both paths, so
			// the width is adjustWidth either way.
			if (position == 0) {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				lp.setMargins(0, 10, 0, 0);
			} else {
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			totalLl.setLayoutParams(lp);

			final AreaContent areaContent = areaContentlists.get(position);
			TextView nicknameTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_nickname, convertView);
			setFaceText(nicknameTv, areaContent.getUser().getNickname());

			TextView contentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_content, convertView);
			setFaceText(contentTv, areaContent.getContent());

			TextView timeTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_createtime, convertView);
			setText(timeTv, areaContent.getCreateTime());

			ImageView imageIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_avatar, convertView);
			setImageView(imageIv, areaContent.getUser().getFaceUrl(), R.drawable.i_default_avatar);
			
			ImageView gradeIv = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_grade, convertView);
			setImageView(gradeIv, areaContent.getUser().getGradeUrl(), R.drawable.demo_gendar);
			
			ImageView smallImg=findImageViewById(R.id.i_shequ_detail_list_item_second_iv_smallimg, convertView);
			
			
			// The thumbnail block is shown only for a non-blank small URL. A tap opens ActPic with
			// getImgurl, the full image rather than the small one. FLAG_ACTIVITY_NEW_TASK lets the
			// start work from the adapter's context even when that context is not an Activity.
			final String smallImgurl = areaContent.getSmallImgurl();
			if (StringUtils.isNotBlank(smallImgurl)){
				smallImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 Intent intent = new Intent(getContext(), ActPic.class);
						 intent.putExtra("url", areaContent.getImgurl());
				         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				         getContext().startActivity(intent);
					}
				});
				findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertView).setVisibility(View.VISIBLE);
				setImageView(smallImg, smallImgurl,
						R.drawable.i_default_image);
			} else {
				findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_smallimg, convertView).setVisibility(View.GONE);
			}
			// The quoted original block appears only when an original exists with an id above 0;
			// an id of 0 or less counts as no original, and the block is set GONE.
			final AreaContent originalBlog = areaContent.getOriginalBlog();
			if (originalBlog != null && originalBlog.getId() > 0) {
				viewShow(R.id.i_shequ_detail_list_item_second_ll_recontent,convertView);
				TextView reContentTv = findTextViewById(R.id.i_shequ_detail_list_item_second_tv_recontent, convertView);
				setText(reContentTv, originalBlog.getContent());

				// Same thumbnail rule as for the post itself: a non-blank small URL shows the
				// image and a tap opens the original's full image.
				final String reSmallImageUrl = originalBlog.getSmallImgurl();
				ImageView reSmallImg = findImageViewById(R.id.i_shequ_detail_list_item_second_iv_recontent_image, convertView);
				if (StringUtils.isNotBlank(reSmallImageUrl)){
					reSmallImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 Intent intent = new Intent(getContext(), ActPic.class);
							 intent.putExtra("url", originalBlog.getImgurl());
					         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					         getContext().startActivity(intent);
						}
					});
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertView).setVisibility(View.VISIBLE);
					setImageView(reSmallImg, reSmallImageUrl,
							R.drawable.i_default_image);
				}else{
					findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_recontent_image, convertView).setVisibility(View.GONE);
				}
				
			} else {
				viewGone(R.id.i_shequ_detail_list_item_second_ll_recontent, convertView);
			}
		}

		return convertView;
	}

	// 默认加载
	public void setContentList(ArrayList<AreaContent> areaContentlists) {
		// Stores the caller's list reference itself, so later setContentListMore calls append into
		// that same list object.
		this.areaContentlists = areaContentlists;
		notifyDataSetChanged();
	}

	public void setContentListMore(ArrayList<AreaContent> areaContentlists) {
		// Appending needs setContentList to have set a list first. A blank page is skipped, but
		// the adapter still notifies.
		if (CollectionUtils.isNotBlank(areaContentlists)) {
			this.areaContentlists.addAll(areaContentlists);
		}
		notifyDataSetChanged();
	}

}

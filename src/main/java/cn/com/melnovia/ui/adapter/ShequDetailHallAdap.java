/*
 * Feeds a community hall list: an optional strip of focus banners at the top, one row per
 * AreaContent, and a final footer row supplied by the MoreView callback. setFocus, setContentList
 * and setContentListMore store or extend the lists and refresh the view. getCount, getItem,
 * getItemId and getView all shift content indexes by one when focuses is non-empty, and they treat
 * the last row as the footer. A content row is drawn as a compact one-line post when its topFlag
 * is 1; otherwise it is a full post with author, counts, an optional image and an optional quoted
 * original post. Views are built afresh on every call.
 */
package cn.com.melnovia.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.AreaContent;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.shequ.ActPic;

import java.util.ArrayList;

public abstract class ShequDetailHallAdap extends BaseAdap {

	/**
	 * Focus banner artwork ratio; each banner's height is derived from its computed width.
	 */
	private final int FOCUS_WIDTH = 222;
	private final int FOCUS_HEIGHT = 169;

	private ArrayList<Focus> focuses;
	private ArrayList<AreaContent> areaContentlists;


	/**
	 * Screen width minus 20; it sets the width of the focus strip, the footer and each content
	 * row's panel.
	 */
	private int adjustWidth;
	
	private int adjustHight;

	
	private MoreView more;
	public ShequDetailHallAdap(MoreView more) {
		super();
		adjustWidth=ManageApp.getSreenWidth(getContext())-20;	
		this.more = more;
	}

	@Override
	public int getCount() {
		// There are no rows at all unless there is content; focuses alone show nothing. Example: 3
		// posts with focuses give 5 rows (0 strip, 1 to 3 posts, 4 footer); without focuses they
		// give 4 rows (0 to 2 posts, 3 footer).
		if (CollectionUtils.isNotBlank(areaContentlists)
				&& CollectionUtils.isNotBlank(focuses)) {
			return areaContentlists.size() + 2;// 首部一个，尾部一个
		} else if (CollectionUtils.isNotBlank(areaContentlists)
				&& !CollectionUtils.isNotBlank(focuses)) {
			return areaContentlists.size() + 1;// 首部没有，尾部有
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(final int position) {
		// Header and footer rows yield null; other rows subtract the one-row header offset when
		// focuses exist. With focuses and 3 posts, row 2 maps to post index 1 and row 4 is the
		// footer.
		return ((collectionIsNotBlank(focuses) && (position == 0 || position == areaContentlists
				.size() + 1))
				|| (!collectionIsNotBlank(focuses) && (position == areaContentlists
						.size()))) ? null : areaContentlists.get(position
				- (collectionIsNotBlank(focuses) ? 1 : 0));
	}

	@Override
	public long getItemId(final int position) {
		// Uses the same position mapping as getItem, returning -1 for the header and the footer.
		return ((collectionIsNotBlank(focuses) && (position == 0 || position == areaContentlists
				.size() + 1))
				|| (!collectionIsNotBlank(focuses) && (position == areaContentlists
						.size()))) ? -1 : areaContentlists.get(position
				- (collectionIsNotBlank(focuses) ? 1 : 0)).getId();
	}


	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (collectionIsNotBlank(focuses) && position == 0) {
			
			View itemView = null;
			
			// At least four slots are reserved. For example, adjustWidth 700 gives 175 per banner
			// and a height of 175 * 169 / 222 = 133.
			int count = ((focuses.size() > 4) ? focuses.size() : 4);
 
			
			final int eachWidth = adjustWidth /count ;
			
			int remainder =  adjustWidth - eachWidth * count;

			int eachHight = (eachWidth * FOCUS_HEIGHT) / FOCUS_WIDTH;
			LinearLayout ll = new LinearLayout(getContext());

			
			for (int i = 0; i < focuses.size(); i++) {
				
				Focus focus = focuses.get(i);
				
				ImageView iv = new ImageView(getContext());
				iv.setTag(focus.getIcon());
				setImageView(iv, focus.getIcon(),
						R.drawable.zhuanti_tuijian_bt_unpress);

				LayoutParams lp = new LayoutParams(eachWidth, eachHight);
				if (i == 0) {
					lp.setMargins(10, 0, 0, 0);
				}
				ll.addView(iv, lp);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						String hrefUrl=focus.getHrefUrl();
						// Only the link is passed to FocusAct, with no title extra; NEW_TASK lets
						// startActivity work from a context that is not an Activity.
						Intent intent = new Intent(getContext(),FocusAct.class);
						intent.putExtra("url", hrefUrl);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				});			
			}

			itemView = ll;
			return itemView;
		} else {
			
			View convertView1 = null;

			// The footer check runs before any list access, so the last row never indexes
			// areaContentlists.
			if (position == getCount() - 1) {
				// The footer view comes entirely from the MoreView callback, sized to adjustWidth.
				convertView1 = more.moreView(adjustWidth, null);
			} else {

				final AreaContent areaContentlist = areaContentlists.get(position- (collectionIsNotBlank(focuses) ? 1 : 0));
				int topFlag = areaContentlist.getTopFlag();
				
				
				if (topFlag == 1) {
				// topFlag 1 selects the compact layout. The nickname and content share one text,
				// with the nickname coloured through an HTML font tag, and the result is converted
				// by StringUtils.getFaceCs.
				convertView1 = inflate(R.layout.i_shequ_detail_list_item_first);
				
				TextView contentTv = findTextViewById(
						R.id.i_shequ_detail_list_item_first_tv_content,
						convertView1);
				
				String str = "<font color='#f3878a'>"
							+ StringUtils.getCharSequence(areaContentlist
									.getUser().getNickname()) + ":</font>"
							+ StringUtils.getCharSequence(areaContentlist
									.getContent());
				
				contentTv.setText(StringUtils.getFaceCs(str, getContext(), false));
				
				LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_list_item_first_ll_total,convertView1);
				// The first content row (row 1 with focuses, row 0 without) gets its own
				// background; later rows share the other one.
				if (position == (collectionIsNotBlank(focuses) ? 1 : 0)) {				
					totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
				} else {
				
					totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
				}
				
				// The panel is forced to adjustWidth so content rows line up with the focus strip.
				LayoutParams lp = new LayoutParams(adjustWidth,LayoutParams.WRAP_CONTENT);
				totalLl.setLayoutParams(lp);
				} else {

					convertView1 = inflate(R.layout.i_shequ_detail_list_item_second);

					TextView nicknameTv = findTextViewById(
							R.id.i_shequ_detail_list_item_second_tv_nickname,
							convertView1);

					setFaceText(nicknameTv, areaContentlist.getUser()
							.getNickname());

					TextView contentTv = findTextViewById(
							R.id.i_shequ_detail_list_item_second_tv_content,
							convertView1);

					setFaceText(contentTv, areaContentlist.getContent());

					TextView timeTv = findTextViewById(
							R.id.i_shequ_detail_list_item_second_tv_createtime,
							convertView1);

					setText(timeTv, StringUtils.getFormatDate(areaContentlist
							.getCreateTime()));

					
					TextView readcountTv = findTextViewById(
							R.id.shequ_detail_tv_readcount,
							convertView1);
					setText(readcountTv, areaContentlist.getReadCount());
					TextView replycountTv = findTextViewById(
							R.id.shequ_detail_tv_replycount,
							convertView1);
					setText(replycountTv, areaContentlist.getReplyCount());

					
					
					ImageView imageIv = findImageViewById(
							R.id.i_shequ_detail_list_item_second_iv_avatar,
							convertView1);

					setImageView(imageIv, areaContentlist.getUser()
							.getFaceUrl(), R.drawable.i_default_avatar);

					ImageView gradeIv = findImageViewById(
							R.id.i_shequ_detail_list_item_second_iv_grade,
							convertView1);

					setImageView(gradeIv, areaContentlist.getUser()
							.getGradeUrl(), R.drawable.demo_gendar);

					ImageView smallImg = findImageViewById(
							R.id.i_shequ_detail_list_item_second_iv_smallimg,
							convertView1);

					final String smallImgurl = areaContentlist.getSmallImgurl();

					// The thumbnail is shown and tappable only when a small image URL exists;
					// tapping opens ActPic with the full imgurl, not the thumbnail URL.
					if (StringUtils.isNotBlank(smallImgurl)) {
						smallImg.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent=new Intent(getContext(),ActPic.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("url", areaContentlist.getImgurl());
								getContext().startActivity(intent);
							}
						});

						findLinearLayoutById(
								R.id.i_shequ_detail_list_item_second_ll_smallimg,
								convertView1).setVisibility(View.VISIBLE);
						setImageView(smallImg, smallImgurl,
								R.drawable.i_default_image);
					} else {
						findLinearLayoutById(
								R.id.i_shequ_detail_list_item_second_ll_smallimg,
								convertView1).setVisibility(View.GONE);
					}

					final AreaContent originalBlog = areaContentlist.getOriginalBlog();

					// A quoted original post is shown only when it is present with a positive id;
					// its thumbnail follows the same rule as the post's own.
					if (originalBlog != null && originalBlog.getId() > 0) {

						viewShow(
								R.id.i_shequ_detail_list_item_second_ll_recontent,
								convertView1);

						TextView reContentTv = findTextViewById(
								R.id.i_shequ_detail_list_item_second_tv_recontent,
								convertView1);

						setText(reContentTv, originalBlog.getContent());

						final String reSmallImageUrl = originalBlog.getSmallImgurl();
						ImageView reSmallImg = findImageViewById(
								R.id.i_shequ_detail_list_item_second_iv_recontent_image,
								convertView1);
						if (StringUtils.isNotBlank(reSmallImageUrl)) {
							reSmallImg.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent=new Intent(getContext(),ActPic.class);
									intent.putExtra("url", originalBlog.getImgurl());
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									getContext().startActivity(intent);
								}
							});

							findLinearLayoutById(
									R.id.i_shequ_detail_list_item_second_ll_recontent_image,
									convertView1).setVisibility(View.VISIBLE);
							setImageView(reSmallImg, reSmallImageUrl,
									R.drawable.i_default_image);
						} else {
							findLinearLayoutById(
									R.id.i_shequ_detail_list_item_second_ll_recontent_image,
									convertView1).setVisibility(View.GONE);
						}

					} else {
						viewGone(
								R.id.i_shequ_detail_list_item_second_ll_recontent,
								convertView1);
					}

					LinearLayout totalLl = findLinearLayoutById(R.id.i_shequ_detail_list_item_second_ll_total,convertView1);
					if (position == (collectionIsNotBlank(focuses) ? 1 : 0)) {				
						totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
					} else {
					
						totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
					}
					LayoutParams lp = new LayoutParams(adjustWidth,LayoutParams.WRAP_CONTENT);
					totalLl.setLayoutParams(lp);

				}

			}

			return convertView1;
		}

	}

	public void setFocus(ArrayList<Focus> focuses) {
		this.focuses = focuses;
		notifyDataSetChanged();
	}

	public void setContentList(ArrayList<AreaContent> areaContentlists) {
		this.areaContentlists = areaContentlists;
		notifyDataSetChanged();
	}

	public void setContentListMore(ArrayList<AreaContent> contentLists) {
		// Appends in place to the list stored by setContentList, so the caller's list changes too;
		// setContentList must have stored a non-null list first. Null or empty input only
		// refreshes.
		if (CollectionUtils.isNotBlank(contentLists)) {
			this.areaContentlists.addAll(contentLists);
		}

		notifyDataSetChanged();
	}

}

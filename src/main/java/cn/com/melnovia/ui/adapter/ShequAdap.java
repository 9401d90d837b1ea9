/*
 * Feeds a community list whose first row is a strip of focus banners and whose later rows are
 * community banners scaled from fixed artwork ratios to the screen width. setFocus and setShequ
 * store the two lists, and rows appear only once both are non-empty. setShequ records in
 * wodePosition the row where the community with id 1 and the community after it share one combined
 * row. That combined row uses two communities while the focus row adds one, so getCount equals
 * shequs.size(), and getItem, getItemId and getView all map row positions to list indexes around
 * wodePosition. Every getView call builds new views; convertView is not reused.
 */
package cn.com.melnovia.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.listener.OnClick;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.Focus;
import cn.com.melnovia.model.Shequ;
import cn.com.melnovia.ui.shequ.FocusAct;
import cn.com.melnovia.utils.CollectionUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.mine.ActUserStatus;

import java.util.ArrayList;

public abstract class ShequAdap extends BaseAdap {

	/**
	 * Focus banner artwork ratio; only the ratio matters, since banner heights are derived from
	 * computed widths.
	 */
	private final int FOCUS_WIDTH = 168;
	private final int FOCUS_HEIGHT = 202;

	/**
	 * Community banner design size; every row height and text offset is scaled by screenWidth /
	 * SHEQU_WIDTH.
	 */
	private final int SHEQU_WIDTH = 608;
	private final int SHEQU_HEIGHT = 146;
	private final int SHEQU_WIDTH_TEXT = 487;
	private final int SHEQU_HEIGHT_TEXT = 24;

	/**
	 * The combined row splits its width between the id-1 banner (167 by 146) and the banner beside
	 * it (440 by 146), together 607, just under the 608 full banner width.
	 */
	private final int SHEQU_WODE_WIDTH = 167;
	private final int SHEQU_WODE_HEIGHT = 146;

	private final int SHEQU_DATING_WIDTH = 440;
	private final int SHEQU_DATING_HEIGHT = 146;
	
	
	
	/**
	 * Screen width minus 20, leaving room for the 10 pixel left margin on the first image and a
	 * matching right margin.
	 */
	private int screenWidth;

	private ArrayList<Focus> focuses;
	private ArrayList<Shequ> shequs;

	/**
	 * Row index of the combined row, or -1 when no community has id 1; set by setShequ and again
	 * by getView.
	 */
	private int wodePosition = -1;

	private OnClick onClick;

	public ShequAdap(OnClick onClick) {
		super();
		this.onClick = onClick;
		screenWidth = ManageApp.getSreenWidth(getContext())-20;
	}

	@Override
	public int getCount() {
		// Returns 0 until both lists are non-empty. Example: shequs [A, W, D, B], where W has id
		// 1, gives 4 rows: the focus strip, A, the W-and-D row, and B.
		return (CollectionUtils.isNotBlank(shequs) && CollectionUtils
				.isNotBlank(focuses)) ? shequs.size() : 0;
	}

	@Override
	public Object getItem(final int position) {
		
		// With shequs [A, W, D, B] and wodePosition 2, row 1 maps to index 0 (A). Row 2 is the
		// combined row and yields null, like the focus row. Row 3 maps straight to index 3 (B),
		// because W and D both sit in row 2.
		return (position == 0 || position == wodePosition) ? null : 
			
			(wodePosition != -1 && position >= wodePosition) ? 
				shequs.get(position) : shequs.get(position-1);
		
		
	}

	@Override
	public long getItemId(final int position) {
		
		// Uses the same mapping as getItem, returning -1 for the focus row and the combined row.
		return  (position == 0 || position == wodePosition) ? -1 :
			
			(wodePosition != -1 && position >= wodePosition) ? 
				shequs.get(position).getId() : shequs.get(position-1).getId();
		
	}
	
	/**
	 * The id-1 community sits at wodePosition - 1 and its partner at wodePosition; both need
	 * setShequ to have found an id-1 community, since -1 gives negative indexes.
	 */
	public Shequ getWodeShequ() {
		return shequs.get(wodePosition-1);
	}
	public Shequ getDatingShequ() {
		return shequs.get(wodePosition);
	}
	
	public long getWodeId() {
		return getWodeShequ().getId();
	}
	
	public long getDatingId() {
		return getDatingShequ().getId();
	}
	
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (position == 0) {
			
			View itemView = null;
			
			
			// At least four slots are reserved, so a short list keeps each banner at a quarter of
			// the width; more than four shrinks each one. Example: screenWidth 700 with 3 focuses
			// gives eachWidth 175 and height 175 * 202 / 168 = 210, leaving the fourth slot empty.
			int count = ((focuses.size() > 4) ? focuses.size() : 4);

			final int eachWidth = screenWidth /count ;
			
			int remainder =  screenWidth - eachWidth * count;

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
					// Only the first image is indented by 10 pixels, matching part of the 20
					// removed from screenWidth.
					lp.setMargins(10, 0, 0, 0);
				}
				ll.addView(iv, lp);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A focus titled "团购" opens a user status screen with a fixed uid extra.
						// Every other focus opens FocusAct with its link and title. NEW_TASK lets
						// startActivity work when getContext() is not an Activity.
						if(focus.getTitle().equals("团购")){
							Intent intent=new Intent(getContext(),ActUserStatus.class);
							intent.putExtra("uid", 142393l);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}else{
							String hrefUrl=focus.getHrefUrl();
							Intent intent = new Intent(getContext(),FocusAct.class);
							intent.putExtra("url", hrefUrl);
							intent.putExtra("title", focus.getTitle());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}
					}
				});			
			}

			itemView = ll;
			return itemView;
		} else {
			int attionDxInt = 1;
			
			// rows after the combined "wode"/"dating" row are shifted by one
			int shequPositon = (wodePosition == -1 || position <= wodePosition) ? position - attionDxInt : position;

			// With wodePosition 2, row 2 reads index 1 and row 3 reads index 3, skipping the
			// partner already drawn in row 2.
			Shequ shequ = shequs.get(shequPositon);

			int sw = ManageApp.getSreenWidth(getContext());

			// The id-1 community marks the combined row; shequs must hold another community after
			// it, which is read at shequPositon + 1.
			if (shequ.getId() == 1) {

				wodePosition = position;

				// the next community is shown beside this one in the same row
				Shequ shequ1 = shequs.get(shequPositon + attionDxInt);

				RelativeLayout rl = (RelativeLayout) inflate(R.layout.i_shequ_list_item_first_wode);

				int width = screenWidth;
				// Example with screenWidth 700: height is 700 * 146 / 608 = 168, the left width is
				// 168 * 167 / 146 = 192, the right width is 168 * 440 / 146 = 506, and the text
				// offsets are 560 across and 27 down.
				int hight = width * SHEQU_HEIGHT / SHEQU_WIDTH;
				int wodeWidth = hight * SHEQU_WODE_WIDTH / SHEQU_WODE_HEIGHT;
				int datingWidth = hight * SHEQU_DATING_WIDTH / SHEQU_DATING_HEIGHT;
				int widthText = screenWidth * SHEQU_WIDTH_TEXT /SHEQU_WIDTH;
				int hightText = screenWidth * SHEQU_HEIGHT_TEXT /SHEQU_WIDTH;

				LinearLayout ll = findLinearLayoutById(R.id.i_shequ_list_item_first_wode_ll_left, rl);
				LinearLayout llLeft = new LinearLayout(getContext());
				// Each half's container is 10 wider and 5 taller than its image so the 10 pixel
				// side margin fits; the container, not the image, is handed to onClick.setClick.
				LayoutParams lp = new LayoutParams(wodeWidth + 10, hight + 5);
				ll.addView(llLeft, lp);
				onClick.setClick(ll);
				
				ImageView iv = new ImageView(getContext());
				LayoutParams lp1 = new LayoutParams(wodeWidth, hight);
				setImageView(iv, shequ.getBigImgurl(),R.drawable.zhuanti_tuijian_bt_unpress);
				lp1.setMargins(10, 0, 0, 0);
				llLeft.addView(iv, lp1);

				LinearLayout ll1 = findLinearLayoutById(R.id.i_shequ_list_item_first_wode_ll_right, rl);
				LayoutParams lp2 = new LayoutParams(datingWidth + 10, hight + 5);
				LinearLayout llRight = new LinearLayout(getContext());
				ll1.addView(llRight, lp2);
				onClick.setClick(ll1);
				
				ImageView ivDating = new ImageView(getContext());
				LayoutParams lp3 = new LayoutParams(datingWidth, hight);
				setImageView(ivDating, shequ1.getBigImgurl(),
						R.drawable.zhuanti_tuijian_bt_unpress);
				lp3.setMargins(0, 0, 10, 0);
				llRight.addView(ivDating, lp3);
				
				
				LinearLayout ll2 = new LinearLayout(getContext());
				LayoutParams lp4 = new LayoutParams(sw, hight + 5);
				rl.addView(ll2, lp4);
				TextView tv = (TextView) inflate(R.layout.i_tv);
				// Integer division runs before the 1.3 factor: at screenWidth 700, 10 * 700 / 608
				// is 11, giving a text size of 14.3.
				tv.setTextSize((float) ((10*screenWidth/608)*1.3));
				// The count shown over the combined row is the partner community's, not the id-1
				// community's.
				setText(tv, shequ1.getTopicCount());
				LayoutParams lp5 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp5.setMargins(widthText + 10, hightText, 0, 0);
				ll2.addView(tv, lp5);

				return rl;
				
			} else {
				
				// A plain row shows one full-width banner, with its topic count at the same scaled
				// offsets as in the combined row.
				RelativeLayout rl = (RelativeLayout) inflate(R.layout.i_shequ_list_item_first);
				
				int width = screenWidth;
				int hight = width * SHEQU_HEIGHT / SHEQU_WIDTH;
				int widthText = screenWidth * SHEQU_WIDTH_TEXT/  SHEQU_WIDTH;
				int hightText = screenWidth * SHEQU_HEIGHT_TEXT /SHEQU_WIDTH;

				LinearLayout ll = new LinearLayout(getContext());
				LayoutParams lp = new LayoutParams(sw, hight + 5);
				
				rl.addView(ll, lp);
				ImageView iv = new ImageView(getContext());
				LayoutParams lp1 = new LayoutParams(width, hight);
				setImageView(iv, shequ.getBigImgurl(),R.drawable.zhuanti_tuijian_bt_unpress);
				lp1.setMargins(10, 0, 0, 0);
				ll.addView(iv, lp1);

				LinearLayout ll1 = new LinearLayout(getContext());
				LayoutParams lp2 = new LayoutParams(sw, hight + 5);
				rl.addView(ll1, lp2);
				TextView tv = (TextView) inflate(R.layout.i_tv);
				tv.setTextSize((float) ((10*screenWidth/608)*1.3));
				setText(tv, shequ.getTopicCount());
				LayoutParams lp3 = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp3.setMargins(widthText + 10, hightText, 0, 0);
				ll1.addView(tv, lp3);

				return rl;
			}
		}
	}

	public void setFocus(ArrayList<Focus> focuses) {
		this.focuses = focuses;
		notifyDataSetChanged();
	}

	public void setShequ(ArrayList<Shequ> shequs) {
		this.shequs = shequs;
		// the shared row sits one below the focus row, at the id 1 community's index
		wodePosition = -1;
		// If several communities have id 1, the last one wins; a null list leaves wodePosition at
		// -1.
		for (int i = 0; shequs != null && i < shequs.size(); i++) {
			if (shequs.get(i).getId() == 1) {
				wodePosition = i + 1;
			}
		}
		notifyDataSetChanged();
	}

}

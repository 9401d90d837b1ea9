/*
 * Drives a list of news items (Bobao). When carousel entries (Lunbo) exist, row 0 is a ViewPager
 * carousel with dot indicators, the items follow, and the last row is a "more" footer built by
 * MoreView. A Timer started in setLunbos posts to the handler every five seconds. The handler
 * advances the pager and moves the white dot with pointChage, which the pager's page-change
 * listener also calls. currentPosition and points are shared between the header view, the handler
 * and pointChage.
 */
package cn.com.melnovia.ui.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melnovia.compenent.CircularImage;
import cn.com.melnovia.listener.MoreView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.model.Bobao;
import cn.com.melnovia.model.Lunbo;
import cn.com.melnovia.utils.CollectionUtils;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;
import com.sellatro.baby.act.bobao.ActBobaoDetail;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BobaoAdap extends BaseAdap{
	private ArrayList<Bobao> itemList;
	private ArrayList<Lunbo> lunbos;
	private ViewPager viewPager;
	/**
	 * The carousel keeps a 400:159 aspect ratio.
	 */
	private final int LUNBO_WIDTH = 400;
	private final int LUNBO_HEIGHT = 159;
	
	private ArrayList<ImageView> points = new ArrayList<>();
	
	private int currentPosition = 0;
	
	private MoreView moreView ; 
	
	private int adjustWidth;
	private int adjustHight;
	
	public BobaoAdap(MoreView onMore){
		moreView=onMore;
		// Carousel and rows are the screen width minus 20 px. On a 720 px screen that is 700,
		// giving a carousel height of 700*159/400 = 278.
		adjustWidth = ManageApp.getSreenWidth(getContext())-20;
		adjustHight = adjustWidth * LUNBO_HEIGHT / LUNBO_WIDTH;
	}
	
	@Override
	public int getCount() {
		// With carousel entries the rows are header + n items + footer (n+2). Without them they
		// are n items + footer (n+1). No items gives 0 rows even if carousel entries exist.
		if(CollectionUtils.isNotBlank(itemList)&&CollectionUtils.isNotBlank(lunbos)){
			return itemList.size()+2;
		}else if(CollectionUtils.isNotBlank(itemList) && !CollectionUtils.isNotBlank(lunbos)){
			return itemList.size()+1;
		}
		return 0;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		// Header and footer rows report id -1. Item rows subtract one when the carousel header
		// occupies row 0; for example, row 1 maps to item 0.
		if((collectionIsNotBlank(lunbos)&&(position==0||position==itemList.size()+1))||(!collectionIsNotBlank(lunbos)&&position==itemList.size())){
			return -1;
		}
		return itemList.get(position-(collectionIsNotBlank(lunbos)?1:0)).getId();
	}
	@Override
	public View getView(final int position, View oldView, ViewGroup group) {
		View itemView;
		// The header is inflated anew on every call, with a fresh ViewPager and a rebuilt dot
		// list.
		if (position == 0 && collectionIsNotBlank(lunbos)) {
			RelativeLayout lunboRl = (RelativeLayout) inflate(R.layout.i_bobao_lunbo);
			LinearLayout vpLl = findLinearLayoutById(R.id.i_bobao_lunbo_ll_vp, lunboRl);
			viewPager = new ViewPager(getContext());
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					pointChage(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adjustWidth, adjustHight);
			lp.setMargins(0, 10, 0, 10);
			vpLl.addView(viewPager, lp);

			LinearLayout pointLl = findLinearLayoutById(R.id.i_bobao_lunbo_ll_point, lunboRl);
			LinearLayout pointLl1 = new LinearLayout(getContext());
			pointLl.removeAllViews();
			// points is cleared so that its indexes match the carousel entries of this header.
			points.clear();
			for (int i = 0; i < lunbos.size(); i++) {
				ImageView pointIv = new ImageView(getContext());
				if (i == currentPosition) {
					pointIv.setBackgroundResource(R.drawable.i_icon_point_white);
				} else {
					pointIv.setBackgroundResource(R.drawable.i_icon_point_gray);
				}
				pointLl1.addView(pointIv);
				points.add(pointIv);
			}
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The top margin pushes the dot row down by the carousel height less 10 px.
			lp1.setMargins(0, adjustHight - 10, 0, 0);
			pointLl.addView(pointLl1, lp1);
			ImageAdapter imageAdapter = new ImageAdapter();
			viewPager.setAdapter(imageAdapter);
			// Reopens the carousel on the page that was showing, matching the dot already drawn
			// white.
			viewPager.setCurrentItem(currentPosition);
			itemView = lunboRl;
		}else if(collectionIsNotBlank(lunbos)&&position==itemList.size()+1){
			itemView=moreView.moreView(adjustWidth, null);
		}else if(!collectionIsNotBlank(lunbos)&&position==itemList.size()){
			itemView=moreView.moreView(adjustWidth, null);
		}else{
			// A recycled view is reused only if it has the item title view, so an old header or
			// footer row is never reused as an item row.
			if(oldView!=null && oldView.findViewById(R.id.i_bobao_list_item_tv_title)!=null){
				itemView = oldView;
			}else{
				itemView = inflate(R.layout.i_bobao_list_item);
			}
			LinearLayout totalLl=findLinearLayoutById(R.id.i_bobao_list_item_ll_total, itemView);
			// The first item row, which is row 1 with a carousel and row 0 without, gets its own
			// background.
			if(position==(collectionIsNotBlank(lunbos) ? 1 : 0)){
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_first_item_bg);
			}else{
				totalLl.setBackgroundResource(R.drawable.i_bobao_list_other_item_bg);
			}
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(adjustWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			totalLl.setLayoutParams(lp);
			Bobao bobao = itemList.get(position - (collectionIsNotBlank(lunbos) ? 1 : 0));
			ImageView imageIv = findImageViewById(R.id.i_bobao_list_item_iv_image, itemView);
			setImageView(imageIv,bobao.getImageUrl(),R.drawable.i_default_image);
			TextView titleTv = findTextViewById(R.id.i_bobao_list_item_tv_title, itemView);
			setText(titleTv,bobao.getTitle());
			TextView readCountTv = findTextViewById(R.id.i_bobao_list_item_tv_read_count, itemView);
			setText(readCountTv,bobao.getReadCount());
			TextView infoTv = findTextViewById(R.id.i_bobao_list_item_tv_info, itemView);
			setText(infoTv,bobao.getInfo());
		}
		return itemView;
	}
	
	/**
	 * Replaces the item list. setBobaosMore needs this to have set a non-null list first.
	 */
	public void setBobaos(ArrayList<Bobao> bobaos) {
		this.itemList = bobaos;
		notifyDataSetChanged();
	}
	
	public void setLunbos(ArrayList<Lunbo> lunbos) {
		this.lunbos = lunbos;
		notifyDataSetChanged();
		// Each call cancels the previous timer, and a non-empty list starts a new one. The timer
		// posts a message to the handler every 5 seconds.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (collectionIsNotBlank(this.lunbos)) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, AUTO_SCROLL_TIME, AUTO_SCROLL_TIME);
		}
	}
	
	/**
	 * Appends to the existing list in place; a null or empty batch only refreshes the view.
	 */
	public void setBobaosMore(ArrayList<Bobao> bobaos) {
		if(CollectionUtils.isNotBlank(bobaos)){
			this.itemList.addAll(bobaos);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Creates one circular image view per carousel entry. Each view is tagged with its position so
	 * that clicks and destroyItem can find it again.
	 */
	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return lunbos.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Lunbo lunbo = lunbos.get(position);
			
			CircularImage iv = new CircularImage(getContext());
			if(lunbo!=null && StringUtils.isNotBlank(lunbo.getImageUrl())){
				setImageView(iv, lunbo.getImageUrl(), R.drawable.i_bobao_lunbo_default);
			}
			
			iv.setTag(position);
			container.addView(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				private final String URL_EX="http://access.example/client/broad/info.do?id=";
				@Override
				public void onClick(View v) {
					int position=(Integer)v.getTag();
					Lunbo lunbo=lunbos.get(position);
					String url=lunbo.getHrefUrl();
					// The id is read after a prefix as long as URL_EX; a link that is missing, shorter
					// or without a numeric id there opens nothing.
					if(url==null || url.length()<=URL_EX.length()){
						return;
					}
					long tmpId;
					try{
						tmpId=Long.valueOf(url.substring(URL_EX.length()));
					}catch(NumberFormatException e){
						return;
					}
					// Only a positive id opens the detail screen.
					if(tmpId>0){
						Intent intent=new Intent(getContext(), ActBobaoDetail.class);
						intent.putExtra("id", tmpId);
						// FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that
						// is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				}
			});
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is found again by the position tag that instantiateItem set on it.
			container.removeView(container.findViewWithTag(position));
		}
	}
	
	private final int AUTO_SCROLL_TIME = 5000;
	
	private Timer timer;
	
	/**
	 * The Timer runs on a background thread, so it only sends a message. This Handler, bound to
	 * the looper of the thread that created the adapter, does the page change.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int position = currentPosition + 1;
			// Wraps from the last carousel entry back to the first.
			if (position >= lunbos.size()) {
				position = 0;
			}
			// Skips the step when no header has been built yet or the pager's adapter has fewer
			// pages than the target.
			if(viewPager!=null && viewPager.getAdapter().getCount()>position){
				viewPager.setCurrentItem(position, true);
				pointChage(position);
			}
		};
	};
	private void pointChage(int position) {
		// The old index is checked because the dot list may have been rebuilt with fewer entries
		// since currentPosition was set.
		if (currentPosition < points.size()) {
			points.get(currentPosition).setBackgroundResource(R.drawable.i_icon_point_gray);
		}
		points.get(position).setBackgroundResource(R.drawable.i_icon_point_white);
		currentPosition = position;
	}
}

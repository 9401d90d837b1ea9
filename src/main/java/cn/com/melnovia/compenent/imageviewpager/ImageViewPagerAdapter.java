/*
 * Supplies ViewPager pages, one per URL in imageList, each a PagerImageView tagged with its URL so
 * it can be found again both when an asynchronous image arrives and when the page is destroyed.
 * Images come from ImageLoader: one returned at once is set immediately, otherwise a default image
 * is shown until the callback finds the page still attached. Screen size is read once in the
 * constructor and passed to every page. setPrimaryItem records the visible page for
 * getCurrentView.
 */
package cn.com.melnovia.compenent.imageviewpager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melnovia.http.net.Image;
import cn.com.melnovia.http.net.ImageLoader;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.manager.ContextManager;
import cn.com.melnovia.utils.StringUtils;

import com.sellatro.baby.R;

import java.util.List;

public class ImageViewPagerAdapter extends PagerAdapter {
	private Context context;
	private ImageLoader imageLoader ;
	private ViewPager viewPager;
	private int screenWidth;
	private int screenHeight;
	private List<String> imageList;
	private View mCurrentView;
	public ImageViewPagerAdapter(final Context context,List<String> imageList,ViewPager viewPager) {
		this.context = context;
	    this.imageList = imageList ;
	    this.viewPager = viewPager;
		this.imageLoader = new ImageLoader();
		screenWidth = ManageApp.getSreenWidth(context);
		screenHeight = ManageApp.getScreenHight(context);	
	}
	@Override
	public void finishUpdate(View arg0) {
		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		String mImageUrl = imageList.get(position);
		// The tag lookup assumes each URL appears only once in the list; otherwise the first
		// matching page is removed.
		View v = container.findViewWithTag(mImageUrl);
		container.removeView(v);
		
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object instantiateItem(final View container, final int position) {
		Log.d("TAGD","pageradapter get item:"+position);
		PagerImageView view = new PagerImageView(container.getContext());
		String imageUrl = imageList.get(position);
		// The URL tag is what both the callback and destroyItem use to find this page.
		view.setTag(imageUrl);
		
		// For a blank URL the empty view is returned without being added to the container.
		if(StringUtils.isNotBlank(imageUrl)){
		      Image image = new Image(imageUrl);
			  Drawable d = this.imageLoader.loadDrawable(context, image,new ImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// The page is looked up again by URL, so an image that arrives after its
						// page was destroyed is dropped.
						PagerImageView view = (PagerImageView) viewPager.findViewWithTag(imageUrl);
						if (view != null) {
							view.setScreenSize(context,screenWidth,screenHeight,((BitmapDrawable) imageDrawable).getBitmap());
							view.setInit();
							Log.d("TAGD","set view in callback");
						}
						
					}
				});
			  if(d!=null){
				  view.setScreenSize(context,screenWidth,screenHeight,((BitmapDrawable) d).getBitmap());
				  view.setInit();
				  Log.d("TAGD","set view in adapter");
			  }else{
				  // Without a ready image the page starts with the default drawable, read through
				  // ContextManager's context.
				  Drawable dt = ContextManager.getInstance().getContext().getResources().getDrawable(R.drawable.i_default_image);
				  view.setScreenSize(context,screenWidth,screenHeight,((BitmapDrawable) dt).getBitmap());
				  view.setInit();
			  }
			      
			 ((ViewPager) container).addView(view, -1,
				         -1);
		 }
		return view;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object object) {
	
		// instantiateItem returns the page view itself, so identity comparison matches page to
		// key.
		return arg0 == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so pages are rebuilt from imageList after recreation.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	
	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Stays null until the pager first reports a primary page.
		mCurrentView = (View)object;
	}
	public View getCurrentView(){
		return mCurrentView;
	}
	public List<String> getList(){
		// Returns the same list the adapter reads, not a copy.
		return imageList;
	}
}

/*
 * Shows one image, taken from the intent's url extra, in a single-page ViewPager whose page comes
 * from ImageDetailFragment.newInstance, and lets the user save it. clickDownload builds a target
 * path in the app's download image folder on the SD card from the url's last path segment. If that
 * file exists it reports success at once; otherwise it downloads with HttpUtils and then asks the
 * media scanner to index the file. Outcomes are shown as toasts and exceptions are logged.
 */
package com.velbetix.demo.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import cn.com.melnovia.utils.AppUtils;
import cn.com.melnovia.utils.SDCardUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.utils.ViewUtils;
import com.sellatro.baby.core.utils.LogUtils;

import java.io.File;

public class ImagePagerActivity extends FragmentActivity{

	/**
	 * onCreate itself reads the url from the plain "url" extra, not from these keys.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";
	
	private HackyViewPager mPager;
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = ViewUtils.inflate(this, getApplicationContext(), R.layout.image_detail_pager);
		setContentView(v);
		// The url field must be set before the pager asks the adapter for its page, because
		// getItem builds the fragment from it.
		url = getIntent().getStringExtra("url");

		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
		
		// position keeps its default of 0 here, which is the only page.
		mPager.setCurrentItem(position);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Exactly one page, showing the single url.
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(url);
		}
	}

	/**提示信息*/
	private void toast(String msg){
		Toast.makeText(getApplicationContext(), msg, 1000).show();
	}
	
	private String url;
	
	public static String downloadImageDir(Context context){
		return SDCardUtils.getSdCardAbsolutePath()+"/"+AppUtils.getAppName(context)+"/download/image/示例图库/";
	}
	
	/**点击下载图片*/
	public void clickDownload(View v){
		try{
			String path = downloadImageDir(getApplicationContext());
			// The file name is everything after the url's last slash, e.g. a url ending in
			// /a/b.jpg is saved as b.jpg in the download folder.
			final String imageName = path+url.substring(url.lastIndexOf("/")+1);
			File file = new File(imageName);
			// An already saved file is reported as saved without downloading it again.
			if(file!=null&&file.exists()){
				toast("保存成功。文件路径:"+imageName);
			}else{
				HttpUtils http = new HttpUtils();
				http.download(url, imageName, true, true, new RequestCallBack<File>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						toast("保存成功。文件路径:"+imageName);
						
						// Broadcast asks the media scanner to scan the saved file so the image
						// shows up in galleries.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(imageName))));
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures here and exceptions thrown while starting the download
						// both end in a log entry and the same failure toast.
						exception(error);
						toast("保存失败了");
					}
				});
			}
		}catch(Exception e){
			exception(e);
			toast("保存失败了");
		}
	}
	

	/**
	 * 打印异常信息
	 */
	private void exception(Exception e) {
		LogUtils.logThrowable(e);
	}
}

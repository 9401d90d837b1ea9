/*
 * Shows the image named by the "url" intent extra in two views: a web view that renders it in a
 * small centered HTML page with zoom controls, and an image view that gets the drawable from
 * ImageLoader, fits it to the screen area below the title bar and centers it with a matrix. Once a
 * drawable is in place, the image view handles one-finger drag and two-finger pinch by rewriting
 * its image matrix. The right title button writes the drawable as a JPEG under external storage
 * and sends a media-scan intent for that file.
 */
package com.sellatro.baby;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.http.net.Image;
import cn.com.melnovia.http.net.ImageLoader;
import cn.com.melnovia.manage.ManageApp;

import com.sellatro.baby.core.ui.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewAct extends BaseActivity {
	private int screenWidth,screenHeight;          // 获取屏幕的宽和高
	private String imageUrl;
	private WebView webView = null;
	private WebSettings webSettings = null;
	/**
	 * Holds what ImageLoader returned, replaced by the callback's drawable when one arrives;
	 * saveClick reads it and shows a failure toast while it is null.
	 */
	private Drawable loadDrawable;
	//标题栏
	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton leftIb;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView titleTv;
	@InjectView(R.id.i_title_bar_ib_right)
	private ImageButton rightIb;
	@InjectView(R.id.imageView)
	private ImageView imageView;
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.i_image_view);
		imageUrl = getIntent().getStringExtra("url");
		onInitView();
	}
	/*
	 * 初始化数据
	 */
	private void onInitView() {
		//标题栏
		setText(titleTv,"");
		// Must run before any fit is computed, since both the callback and the block below read
		// screenWidth and screenHeight.
		getScreen();
		leftIb.setBackgroundResource(R.drawable.i_title_bt_return);
		rightIb.setBackgroundResource(R.drawable.i_title_bt_save);
		
		webView = (WebView) this.findViewById(R.id.wv);
		
		webSettings = webView.getSettings();
		// 允许JS调用
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);		
		// 允许图片缩放
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new myWebViewClient());
		webView.setBackgroundColor(0);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 加载图片
		webView.loadDataWithBaseURL(null,"<center><img src=\"" + TextUtils.htmlEncode(String.valueOf(imageUrl)) + "\"></center>", null, null, null);
		ImageLoader imageLoader = new ImageLoader();
		loadDrawable= imageLoader.loadDrawable(getApplicationContext(),new Image(imageUrl),new ImageLoader.ImageCallback(){
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				logInfo("imageDrawable==null:"+(imageDrawable==null));
				if(imageDrawable!=null){
					loadDrawable = imageDrawable; 
					
		    		int bitW = loadDrawable.getIntrinsicWidth();
	    			int bitH = loadDrawable.getIntrinsicHeight();
		    		int realWidth = 0; 
		    		int realHeight = 0; 
		    		float scaleW = 0;
	    			float scaleH = 0;
		    		// Images taller than wide fit the height, all others the width, with one
		    		// uniform scale that keeps the aspect ratio. Example with a 1080 by 1700 area
		    		// and a 400 by 800 image: realHeight 1700, realWidth 1700*400/800 = 850, scale
		    		// 2.125; an 800 by 400 image gives realWidth 1080, realHeight 540, scale 1.35.
		    		if(bitH>bitW){
		    			realHeight = screenHeight;
		    			realWidth = realHeight*bitW/bitH; 

		    			scaleH = ((float)(realHeight)/bitH); 
		    			scaleW = scaleH;	
		    		}else{
		    			realWidth = screenWidth;
		    			realHeight = realWidth*bitH/bitW; 
		    			scaleW = ((float)(realWidth)/bitW); 
		    			scaleH = scaleW;	    		
		    		}
		    		logInfo("load:"+realWidth);  
		    		logInfo("load:"+realHeight);
		    		logInfo("scale:"+scaleW);  
		    		Matrix localMatrix = new Matrix(); 
		            localMatrix.postScale(scaleW, scaleH, 0, 0);
					// The gap is halved as an int before becoming a float, so an odd gap drops
					// half a pixel; for the portrait example f1 = (1080-850)/2 = 115 and f2 = 0.
					float f1 = ((screenWidth - realWidth) / 2);
					float f2 = ((screenHeight - realHeight) / 2);
					localMatrix.postTranslate(f1, f2); 
					imageView.setImageDrawable(loadDrawable);
					imageView.setImageMatrix(localMatrix);
					imageView.setOnTouchListener(new TouchListener());
				}
			}
		});
		// Same fit as in the callback, applied to the drawable that loadDrawable returned directly
		// when that is non-null.
		if(loadDrawable!=null){
    		int bitW = loadDrawable.getIntrinsicWidth();
			int bitH = loadDrawable.getIntrinsicHeight();
    		int realWidth = 0; 
    		int realHeight = 0; 
    		float scaleW = 0;
			float scaleH = 0;
    		if(bitH>bitW){
    			realHeight = screenHeight;
    			realWidth = realHeight*bitW/bitH; 

    			scaleH = ((float)(realHeight)/bitH); 
    			scaleW = scaleH;	
    		}else{
    			realWidth = screenWidth;
    			realHeight = realWidth*bitH/bitW; 
    			scaleW = ((float)(realWidth)/bitW); 
    			scaleH = scaleW;	    		
    		}
    		Matrix localMatrix = new Matrix(); 
            localMatrix.postScale(scaleW, scaleH, 0, 0);
			float f1 = ((screenWidth - realWidth) / 2);
			float f2 = ((screenHeight - realHeight) / 2);
			localMatrix.postTranslate(f1, f2); 
			imageView.setImageDrawable(loadDrawable);
			imageView.setImageMatrix(localMatrix);
			imageView.setOnTouchListener(new TouchListener());
		}
	}
	/*
	 * 获取手机的宽和高
	 */
	private void getScreen() {
		// The height is the display height less the intrinsic height of the left button's
		// background as it is when this runs; the width comes from ManageApp.
		int iTitle = leftIb.getBackground().getIntrinsicHeight();
		screenWidth = ManageApp.getSreenWidth(getContext());
		screenHeight = getResources().getDisplayMetrics().heightPixels - iTitle; 
	}	
	class myWebViewClient extends WebViewClient {
	}
	@ClickMethod(R.id.i_title_bar_ib_left)
	protected void returnClick(View view) {
		closeActForOld();
	}
	@ClickMethod(R.id.i_title_bar_ib_right)
	protected void saveClick(View view){
	   // The name is the text after the last slash; with no slash lastIndexOf gives -1 and the
	   // whole URL is used.
	   String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
	   if(loadDrawable==null){
		   toast("图片保存失败");
		   return;
	   }
	   // The file goes to the same folder that the toast and the media-scan intent name.
	   boolean isSave = storeInSD(((BitmapDrawable) loadDrawable).getBitmap(), imageName);
	   String filePath = "";
	   if(isSave){
		   filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		   toast("图片已保存到:"+filePath+"/sellatro/baby/save/"+imageName);        
	   }else{
		   toast("图片保存失败");
	   }
		// The media-scan broadcast for the saved file is sent whether or not the save succeeded, so the gallery
		// picks up the saved image.
		sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  
		Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/sellatro/baby/save", imageName))));   
	}
	/**
	 * Creates the folder if needed, then writes the bitmap as JPEG at quality 100. Returns true
	 * only when compress and flush finish without an IOException; a failed close in finally is
	 * only logged and does not change the result.
	 */
	private boolean storeInSD(Bitmap bitmap, String imageName) {
		FileOutputStream fos = null; 
		File dir = new File(Environment.getExternalStorageDirectory()+"/sellatro/baby/save");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, imageName);
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);        
			fos.flush();						
			return true;
		} catch (FileNotFoundException e) { 
			logThrowable(e); 
		} catch (IOException e) { 
			logThrowable(e);
		} finally { 
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					logThrowable(e);
				}
			}
		} 
		return false;
	}
	// 计算两点之间的距离  
	public static float distance(MotionEvent event) { 
		// Reads pointer indexes 0 and 1, so it is called only while two fingers are down; the
		// result is their straight-line gap in view pixels.
		float x = event.getX(1) - event.getX(0); 
		float y = event.getY(1) - event.getY(0); 
		return FloatMath.sqrt(x * x + y * y); 
	} 

	// 计算两点之间的中点  
	public static PointF mid(MotionEvent event) { 
		// Midpoint of the same two pointers, used as the pivot for pinch scaling.
		float midX = (event.getX(1) + event.getX(0)) / 2; 
		float midY = (event.getY(1) + event.getY(0)) / 2; 
		return new PointF(midX, midY); 
	}
	/**
	 * matrix is the transform shown on the view and currentMatrix the snapshot taken when a drag
	 * or pinch began, so each move is recomputed from the snapshot rather than stacking small
	 * deltas. mode is 0 for no gesture, then DRAG or ZOOM.
	 */
	private final class TouchListener implements View.OnTouchListener {  
		  /** 移动*/ 
		 	private PointF startPoint = new PointF(); 
		  /** 变换的矩阵*/ 
		  private Matrix matrix = new Matrix(); 
		  /** 当前的矩阵*/ 
		  private Matrix currentMatrix = new Matrix(); 
		  /** 定义手势触屏的三种状态：无动作，拖动，缩放*/ 
		  private int mode = 0; 
		  private static final int DRAG = 1; 
		  private static final int ZOOM = 2; 
		  /** 初始的两指之间的距离  */ 
		  private float startDis; 
		  /** 两指连线中点*/ 
		  private PointF midPoint; 
		  @Override
		  public boolean onTouch(View v, MotionEvent event) {  
		      // Masking strips the pointer index bits so the pointer down and up cases match for
		      // any finger.
		      switch (event.getAction() & MotionEvent.ACTION_MASK) { 
		      case MotionEvent.ACTION_DOWN:         //第一根手指头触摸屏幕  事件 
		       mode = DRAG; 
		       // 设置初始的位图到当前位图contrlMatix里  
		       currentMatrix.set(imageView.getImageMatrix()); 
		       matrix.set(currentMatrix); 
		       //设置起始的位置  
		       startPoint.set(event.getX(), event.getY()); 
		       break; 
		      //两根手指头一起触摸屏幕   
		      case MotionEvent.ACTION_POINTER_DOWN: 
		       mode = ZOOM; 
		       startDis = distance(event); 
		       if (startDis > 10f) { // 两指距离大于10表示两点出现  
		        midPoint = mid(event); 
		        //记录图像坐标  
		        currentMatrix.set(imageView.getImageMatrix()); 
		       } 
		       imageView.setImageMatrix(matrix); 
		       break; 
		      case MotionEvent.ACTION_MOVE: 
		       // 拖动  
		       if (mode == DRAG) { double X2 = event.getX(); 
		        double Y2 = event.getY(); 
		        // The offset is measured from the first touch, not the previous event, which is
		        // why it is applied to a fresh copy of the snapshot.
		        double dx =X2- startPoint.x ; 
		        double dy =Y2- startPoint.y ; 
		        // 设置图像的移动位置  
		        matrix.set(currentMatrix); 
		        // 设置移动的距离 
		        matrix.postTranslate((float) dx, (float) dy); 
		       } else if (mode == ZOOM) { 
		        // 缩放 
		        float endDis = distance(event); 
		        if (endDis > 10f) { 
		         // Scale is the ratio to the starting spread: fingers going from 200 to 300 pixels
		         // apart give 1.5, pivoting on midPoint.
		         float scale = endDis / startDis; 
		         //恢复图像
		         matrix.set(currentMatrix); 
		         // 设置缩放比和中点
		         matrix.postScale(scale, scale, midPoint.x, midPoint.y); 
		        } 
		       } 
		       //进行图像的赋值 
		       imageView.setImageMatrix(matrix); 
		       break; 
		      // Lifting any finger sets mode to 0, so moves with the remaining finger do nothing
		      // until a new ACTION_DOWN.
		      case MotionEvent.ACTION_UP: 
		      case MotionEvent.ACTION_POINTER_UP: 
		       mode = 0; 
		       imageView.setImageMatrix(matrix); 
		       break; 
		      } 
		      // Consuming every event keeps the later moves and ups of the gesture coming to this
		      // listener.
		      return true; 
		  }  
	}     
}

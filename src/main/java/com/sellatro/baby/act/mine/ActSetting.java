/*
 * Settings screen with two single-choice groups: three image views for one setting and two for
 * another. Each new choice is stored through the base class's cacheObjByMd5Name and shown by
 * swapping check and uncheck backgrounds. Clearing deletes the directory from
 * ConfigsUitls.getRootDir recursively, and another handler opens ActAboutUs. The click handlers
 * need onCreate to have built the two arrays first.
 */
package com.sellatro.baby.act.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melnovia.annotation.InjectView;

import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.baby.core.ui.utils.ConfigsUitls;

import java.io.File;

public class ActSetting extends BaseActivity{

	@InjectView(R.id.i_title_bar_ib_left)
	private ImageButton i_title_bar_ib_left;
	@InjectView(R.id.i_title_bar_tv_title)
	private TextView i_title_bar_tv_title;
	
	@InjectView(R.id.gaoIv)
	private ImageView gaoIv;
	@InjectView(R.id.zhongIv)
	private ImageView zhongIv;
	@InjectView(R.id.diIv)
	private ImageView diIv;
	
	@InjectView(R.id.shaoIv)
	private ImageView shaoIv;
	@InjectView(R.id.duoIv)
	private ImageView duoIv;
	
	
	private ImageView[] picIvs;
	/**
	 * Starting at -1 matches no position, so the first clickPic call always stores and redraws.
	 */
	private int nowPicIndex = -1;
	
	private ImageView[] weiboIvs;
	/**
	 * Left at the int default of 0, so clickWeibo(0) before any other choice returns without
	 * storing or redrawing.
	 */
	private int nowWeiboIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_setting);
		picIvs = new ImageView[]{gaoIv,zhongIv,diIv};
		weiboIvs = new ImageView[]{shaoIv,duoIv};
	}
	public void clickBack(View view){
		closeAct();
	}
	public void clickGao(View view){
		clickPic(0);
	}
	public void clickZhong(View view){
		clickPic(1);
	}
	public void clickDi(View view){
		clickPic(2);
	}
	
	/**
	 * Example: index 1 stores 1 under setting_pic_qulity, then zhongIv gets the check background
	 * and gaoIv and diIv get the uncheck one. Clicking the current choice again does nothing.
	 */
	private void clickPic(int index){
		if(nowPicIndex != index){
			this.cacheObjByMd5Name(index, "setting_pic_qulity");
			nowPicIndex = index;
			for(int i=0,n=picIvs.length;i<n;i++){
				ImageView iv= picIvs[i];
				iv.setBackgroundResource(index==i?R.drawable.icon_setting_check:R.drawable.icon_setting_uncheck);
			}
		}
	}
	public void clickShao(View view){
		clickWeibo(0);
	}
	public void clickDuo(View view){
		clickWeibo(1);
	}
	
	private void clickWeibo(int num){
		if(nowWeiboIndex != num){
			nowWeiboIndex = num;
			this.cacheObjByMd5Name(num, "setting_weibo_count");
			for(int i=0,n=weiboIvs.length;i<n;i++){
				ImageView iv= weiboIvs[i];
				iv.setBackgroundResource(num==i?R.drawable.icon_setting_check:R.drawable.icon_setting_uncheck);
			}
		}
	}
	
	public void clickClear(View view){
		String picDirectory = ConfigsUitls.getRootDir();
		File pic = new File(picDirectory);
		if(pic.exists()){
			deleteFile(pic);
		}
		
		// Shown whether or not the directory existed or every delete succeeded.
		toast("缓存已经清理完毕");
	}
	
	
	/**
	 * Children are removed depth-first before the directory itself, because File.delete fails on a
	 * non-empty directory. Every delete result is ignored.
	 */
	public void deleteFile(File file) {  
		// listFiles returns null when the path is not a directory or cannot be read, and the loop
		// then visits nothing.
		File[] files = file.listFiles();  
        for (File f : files != null ? files : new File[0]) {  
            if (f.isDirectory()) {  
            	deleteFile(f);  
            } else {  
            	f.delete();  
            }  
        }  
        file.delete();  
    }
	public void clickAboutUs(View view){
		openAct(ActAboutUs.class);
	}
	
}

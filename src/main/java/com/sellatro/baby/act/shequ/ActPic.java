/*
 * Shows one remote image full screen and lets the user save it to external storage. onCreateAct
 * sizes the container to the screen minus the status bar. It then loads the image named by the
 * "url" extra and resizes the image view once the drawable arrives. A tap on the image or its
 * container closes the screen. clickDownload reuses the same url to download into a per-app
 * folder, and skips the download when the file is already there.
 */
package com.sellatro.baby.act.shequ;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.melnovia.annotation.ClickMethod;
import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.manage.ManageApp;
import cn.com.melnovia.utils.AppUtils;
import cn.com.melnovia.utils.SDCardUtils;
import cn.com.melnovia.utils.StringUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.callback.ImageCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sellatro.baby.R;
import com.sellatro.baby.core.ui.base.BaseActivity;
import com.sellatro.core.bean.WH;

import java.io.File;

public class ActPic extends BaseActivity {

    /**
     * Set in onCreateAct from the "url" extra and reused by clickDownload to name and fetch the
     * saved file.
     */
    private String url;

    @InjectView(R.id.picIv)
    private ImageView picIv;
    @InjectView(R.id.picRl)
    private RelativeLayout picRl;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_pic);

        int sreenWidth = ManageApp.getSreenWidth(getContext());
        int screenHight = ManageApp.getScreenHight(getContext());
        // status bar height, looked up from the internal dimension resources
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            // The field holds a resource id, which is then converted to pixels. Any failure along
            // the way leaves sbar at 0, so the container takes the full screen height.
            sbar = getResources().getDimensionPixelSize(x);

        } catch (Exception e) {

        }
        logInfo("sbar:" + sbar);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) picRl.getLayoutParams();
        mlp.width = sreenWidth;
        // The container fills the screen below the status bar; e.g. 1920 px high with a 75 px bar
        // gives 1845.
        mlp.height = screenHight - sbar;

        logInfo(screenHight);
        logInfo(screenHight - sbar);

        picRl.setLayoutParams(mlp);

        url = getIntent().getStringExtra("url");
        // Nothing is loaded when the view was not injected or the extra is blank.
        if (picIv != null && StringUtils.isNotBlank(url)) {
            getBitmapUtils().display(picIv, url, new ImageCallBack() {

                @Override
                public void onLoad(long total, long current) {

                }

                @Override
                public void backDrawable(Drawable drawable) {
                    if (drawable != null) {
                        // The view's size comes from getAdaptiveH, given 640 and the drawable's
                        // intrinsic width and height. A null drawable leaves the view as laid out.
                        WH wh = getAdaptiveH(640, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) picIv.getLayoutParams();
                        layoutParams.width = wh.getW();
                        layoutParams.height = wh.getH();
                        picIv.setLayoutParams(layoutParams);
                        // The image is applied as the background, so it stretches to the size just
                        // set.
                        picIv.setBackgroundDrawable(drawable);
                    }
                }
            });
        }
    }

    /**
     * Tapping either the image or the area around it closes the screen.
     */
    @ClickMethod({ R.id.picIv, R.id.picRl })
    protected void clickPicIv(View view) {
        closeAct();
    }

    /**
     * Builds the save folder from the SD card root, the app name and a fixed subfolder, ending in
     * a slash so a file name can be appended directly; e.g. root /sdcard and app name X give
     * /sdcard/X/download/image/微宝贝/.
     */
    public static String downloadImageDir(Context context) {
        return new StringBuilder(String.valueOf(SDCardUtils.getSdCardAbsolutePath())).append("/").append(AppUtils.getAppName(context))
                .append("/download/image/微宝贝/").toString();
    }

    public void clickDownload(View view) {
        try {
            final String path = downloadImageDir(getApplicationContext());
            // The file is named after the last path segment of the url; e.g. a url ending in
            // /a/b.jpg saves as b.jpg in that folder. A null url throws here and ends in the
            // failure toast.
            final String imageName = new StringBuilder(path).append(url.substring(url.lastIndexOf("/") + 1)).toString();
            File file = new File(imageName);
            // An existing file counts as already saved, so only the success message is shown and
            // nothing is fetched again.
            if (file == null || !file.exists()) {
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
                        toast("保存成功。文件路径:" + imageName);
                        // The new file is handed to the media scanner so gallery apps pick it up
                        // and show the new image.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { imageName }, null, null);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        toast("保存失败了");
                    }
                });
            } else {
                toast("保存成功。文件路径:" + imageName);
            }

        } catch (Exception e) {
            toast("保存失败了");
        }

    }

}

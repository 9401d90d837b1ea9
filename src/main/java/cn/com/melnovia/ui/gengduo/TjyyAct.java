/*
 * Shows one web page inside the app, taking its URL and title from the "url" and "title" intent
 * extras. The page loads with JavaScript enabled and a single-column layout. A blocking progress
 * dialog stays up until the page finishes loading. Links are kept inside the same WebView, and
 * load errors are reported with a toast plus an alert dialog.
 */
package cn.com.melnovia.ui.gengduo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melnovia.annotation.InjectView;
import cn.com.melnovia.ui.base.ActMainPage;

import com.sellatro.baby.R;

public class TjyyAct extends ActMainPage {

    private WebView gengduoWebView;
    private WebSettings webSettings;

    private String url;
    @InjectView(R.id.i_gengduo_webview)
    private WebView gengduowb;
    @InjectView(R.id.i_title_bar_tv_title)
    private TextView titleTv;
    @InjectView(R.id.i_title_bar_ib_left)
    private ImageButton ibLeft;
    @InjectView(R.id.i_title_bar_ib_right)
    private ImageButton ibRight;
    private ProgressDialog progressBar;
    private String title;
    private AlertDialog alertDialog;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.i_gengduo_web);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        onInitView();
        // Shown before loadUrl and dismissed by onPageFinished. The call to onPageFinished is what
        // releases the dialog.
        progressBar = ProgressDialog.show(TjyyAct.this, null, "正在进入网页，请稍后…");
        webSettings = gengduowb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        gengduowb.setWebViewClient(new myWebViewClient());
        // A color value of 0 makes the WebView background transparent, so the layout behind it
        // shows through.
        gengduowb.setBackgroundColor(0);
        gengduowb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        gengduowb.loadUrl(url);
    }

    private void onInitView() {
        ibRight.setVisibility(View.GONE);
        ibLeft.setVisibility(View.GONE);
        setText(titleTv, title);
    }

    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The isShowing check matters because onPageFinished can run once per page or
            // redirect, but the dialog should only be dismissed once.
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(TjyyAct.this, "网页加载出错！", Toast.LENGTH_LONG).show();
            alertDialog = new AlertDialog.Builder(TjyyAct.this).create();
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage(description);
            // The handler is empty because the dialog closes itself when the button is pressed.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertDialog.show();
        }
    }

}

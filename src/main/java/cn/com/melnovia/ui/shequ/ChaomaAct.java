/*
 * Shows the page at the url extra in a WebView with JavaScript on and a single-column layout. The
 * title bar is wired by hand in onCreate. The left button finishes the activity, and the right
 * button reloads the original url under a new progress dialog. Every clicked link is loaded inside
 * the same WebView, and the progress dialog is dismissed when a page finishes.
 */
package cn.com.melnovia.ui.shequ;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellatro.baby.R;

public class ChaomaAct extends Activity implements android.view.View.OnClickListener {
    private ProgressDialog progressBar;
    private WebSettings webSettings;
    private WebView webView;
    private TextView tvTitle;
    private ImageButton refreshIb;
    private ImageButton returnIb;
    private String url;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i_focus_page);

        // Shown before the first load; onPageFinished dismisses it.
        progressBar = ProgressDialog.show(this, null, "\u6B63\u5728\u8FDB\u5165\u7F51\u9875\uFF0C\u8BF7\u7A0D\u540E\u2026");
        refreshIb = (ImageButton)findViewById(R.id.i_title_bar_ib_right);
        refreshIb.setBackgroundResource(R.drawable.i_title_bt_refresh);
        refreshIb.setOnClickListener(this);
        returnIb = (ImageButton)findViewById(R.id.i_title_bar_ib_left);
        returnIb.setBackgroundResource(R.drawable.i_title_bt_return);
        returnIb.setOnClickListener(this);
        tvTitle = (TextView)findViewById(R.id.i_title_bar_tv_title);
        tvTitle.setText("\u6CE8\u518C");
        // Read after the views are set up; loadUrl at the end of onCreate uses it.
        url = getIntent().getStringExtra("url");
        webView = (WebView)findViewById(R.id.i_focus_webview);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {

            // Loading the address in the same view and returning true keeps every navigation
            // inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Checks isShowing, because every finished page, including each followed link,
                // calls this.
                if(progressBar.isShowing())
                    progressBar.dismiss();
            }

        }
        );
        webView.loadUrl(url);
    }

    /**
     * Clicks from other views fall to the default case and are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        case R.id.i_title_bar_ib_left:
            finish();
            break;
        case R.id.i_title_bar_ib_right:
            // Reloads the url from the intent, not the current page, and replaces the field with a
            // new dialog.
            progressBar = ProgressDialog.show(this, null, "\u6B63\u5728\u8FDB\u5165\u7F51\u9875\uFF0C\u8BF7\u7A0D\u540E\u2026");
            webView.loadUrl(url);
            break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through web history while there is any; otherwise the base Activity handles
        // the key.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {

            if(webView.canGoBack())
                webView.goBack();
            else
                finish();
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}

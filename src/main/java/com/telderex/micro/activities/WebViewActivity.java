/*
 * A full-screen activity that shows a web page in a WebView. It opens the intent's data URI only
 * when its scheme is http or https. In-page links with any other scheme go to the system through a
 * VIEW intent. The top-left back button moves back through page history first, and an optional
 * double-press rule controls leaving the activity. The WebView is cleared and destroyed when the
 * activity is destroyed.
 */
package com.telderex.micro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telderex.micro.R;
import com.telderex.micro.tools.LogUtil;

import com.telderex.micro.toast.ToastUtil;

/**
 * 网页展示页
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
    public WebView webView;

    public long lastBackClickTime;

    /**
     * Read from the IS_TWO_BACK intent extra in onCreate and false by default; when false, a
     * single back press leaves the activity.
     */
    public boolean isTwoBack; // 是否双击退出
    public static final String IS_TWO_BACK = "isTwoBack"; // 是否双击退出

    @Override
    public void onBackPressed() {
        // When the double-press rule is on, a press more than 2000 ms after the last recorded one
        // only shows a toast and records the time. A press at 1000 ms after that toast goes to the
        // else branch and leaves. A press at 2500 ms shows the toast again. lastBackClickTime
        // starts at 0, so the first press always shows the toast.
        if (isTwoBack && System.currentTimeMillis() - lastBackClickTime > 2000) {
            lastBackClickTime = System.currentTimeMillis();
            ToastUtil.show(this, R.string.yike_again_click_back_app, 1);
        } else
            super.onBackPressed();
    }


    /**
     * The else belongs to the canGoBack check, so clicks on views other than the back button do
     * nothing. Leaving through onBackPressed happens only when the page history is empty, and the
     * double-press rule still applies then.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.back)
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else
                onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY// 防止点击过程中，虚拟键盘出现
        );
        setContentView(R.layout.yike_activity_webview_layout);

        WebView webView2 = (WebView) findViewById(R.id.webview);
        this.webView = webView2;
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        WebSettings webSettings = webView2.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024.
        webSettings.setAppCacheMaxSize(8388608);
        getCacheDir().getAbsolutePath();
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        // LOAD_NO_CACHE makes every load go to the network even though the app cache is enabled
        // above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings
                .setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView2.setWebViewClient(this.webViewClient);
        webView2.setWebChromeClient(this.webChromeClient);
        isTwoBack = getIntent().getBooleanExtra(IS_TWO_BACK, false);
        // A URI with no data, or one with a non-http(s) scheme, leaves the WebView blank.
        if (getIntent().getData() != null) {
            String uri = getIntent().getData().toString();
            Log.d("WebViewActivity", "url: " + uri);
            String scheme = getIntent().getData().getScheme();
            // 仅在页面内加载 http(s) 链接
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                this.webView.loadUrl(uri);
            }
        }
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Returning false for a null URL lets the WebView handle it itself.
            if (str == null) {
                return false;
            }
            LogUtil.d("WebViewActivity", "shouldOverrideUrlLoading url : " + str);

            // 非 http(s) 链接交给系统处理
            if (!str.startsWith("http:") && !str.startsWith("https:")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                try {
                    intent.setData(Uri.parse(str));
                    WebViewActivity.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            webView.loadUrl(str);
            return false;
        }
    };

    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int i) {

        }


        // This has no @Override but matches the WebChromeClient signature, so it still overrides
        // it; page titles are only printed.
        public void onReceivedTitle(WebView webView, String str) {
            System.out.println("标题在这里");

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView first loads an empty page and clears its history and cache. It is then
            // removed from its parent, because a WebView should not be destroyed while still
            // attached. Setting the field to null keeps the block from running twice.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.clearCache(true);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}

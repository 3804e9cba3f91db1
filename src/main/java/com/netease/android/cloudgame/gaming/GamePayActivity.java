/*
 * Hands the listener over through a static field: start stores it, onCreate moves it to the
 * instance and clears the static, and onDestroy calls it once. The WebView keeps http and https
 * links and passes every other scheme to the system as a view intent.
 */
package com.netease.android.cloudgame.gaming;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

/**
 * Opens a WeChat H5 pay page (url, sent with the given Referer) in a WebView; the page's weixin://
 * link is handed to WeChat. The listener hears once when the screen closes, paid or not.
 */
public class GamePayActivity extends Activity {
    public interface PayDoneListener {
        void onPayDone();
    }

    private static PayDoneListener pending;
    private PayDoneListener listener;

    public static void start(Activity activity, String url, String referer, PayDoneListener listener) {
        // One slot only; a second start before the first screen's onCreate replaces the first
        // listener.
        pending = listener;
        activity.startActivity(new Intent(activity, GamePayActivity.class).putExtra("url", url).putExtra("referer", referer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken once, so only the first activity created after start gets the listener.
        listener = pending;
        pending = null;
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ignored) {
                    // no app takes the link
                }
                // True in both cases, so the WebView never tries to load a non-http link itself,
                // even when no app takes it.
                return true;
            }
        });
        setContentView(webView);
        String referer = getIntent().getStringExtra("referer");
        String url = getIntent().getStringExtra("url");
        // An empty url closes the screen at once; the listener still hears through onDestroy.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else if (TextUtils.isEmpty(referer)) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, Collections.singletonMap("Referer", referer));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            // Cleared before the call so the listener runs at most once.
            PayDoneListener l = listener;
            listener = null;
            l.onPayDone();
        }
    }
}

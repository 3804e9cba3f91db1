/*
 * Wraps a single WebView that fills the frame with JavaScript on. loadHtml shows given markup and
 * makes the frame visible.
 */
package com.netease.android.cloudgame.enhance.utils;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** A full-size web page over the game (FAQ, pushed html); loadedUrl is the page shown. */
public class EnhanceWebView extends FrameLayout {
    public final WebView webView;
    public String loadedUrl = "";

    public EnhanceWebView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadHtml(String html) {
        // Cleared because inline markup has no url, so loadedUrl no longer names what is shown.
        loadedUrl = "";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        setVisibility(VISIBLE);
    }
}

/*
 * Sits between the WebView client and any number of WebViewCallback delegates, calling them in
 * list order. Plain page events go to every delegate. URL questions stop at the first delegate
 * that answers true, so later ones are never asked.
 */
package app.gaming.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans WebView page events out to the registered callbacks; a URL decision is true as soon as one
 * callback says so.
 */
public final class WebViewDelegateManager {
    /**
     * Public and mutable: delegates are added and removed directly on this list, and its order is
     * the call order.
     */
    public final List<WebViewCallback> delegates = new ArrayList<>();

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        for (WebViewCallback d : delegates) d.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(WebView view, String url) {
        for (WebViewCallback d : delegates) d.onPageFinished(view, url);
    }

    public void onReceivedError(WebView view, int code, String description, String url) {
        for (WebViewCallback d : delegates) d.onReceivedError(view, code, description, url);
    }

    public void onReceivedTitle(WebView view, String title) {
        for (WebViewCallback d : delegates) d.onReceivedTitle(view, title);
    }

    public boolean shouldOpenExternally(String url) {
        for (WebViewCallback d : delegates) if (d.handleUrl(url)) return true;
        return false;
    }

    public boolean shouldInterceptUrl(String url) {
        for (WebViewCallback d : delegates) if (d.interceptUrl(url)) return true;
        return false;
    }

    /**
     * A page calls native code by loading ncg://native?action=...&arg=...; the callbacks get it as
     * onNativeCall(action, arg) and the page stays.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if ("ncg".equals(uri.getScheme()) && "native".equals(uri.getHost())) {
            for (WebViewCallback d : delegates) d.onNativeCall(uri.getQueryParameter("action"), uri.getQueryParameter("arg"));
            return true;
        }
        // Any other URL goes to the delegates' own shouldOverrideUrlLoading, and the result is
        // false when none claims it.
        for (WebViewCallback d : delegates) if (d.shouldOverrideUrlLoading(view, url)) return true;
        return false;
    }

    /** No script is injected by the callbacks in the project. */
    public String getInjectScript() {
        return "";
    }

    /** No callback takes page alerts, so they are shown as toasts. */
    public boolean onJsAlert(String message) {
        return false;
    }
}

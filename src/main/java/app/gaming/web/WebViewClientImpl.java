/*
 * Drives a WebBridge's load state from page events. A page start sets state 1, and a finish sets
 * 3, or 2 if a counted error occurred. Errors count only for the bridge's own URL or for URLs that
 * errorUrlFilter accepts. Only http and https links may load in the view, and each one accepted
 * becomes the bridge's url. Native calls from the page are posted back to the view's thread.
 */
package app.gaming.web;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.android.cloudgame.web.NWebView;

import app.log.Logger2;

public class WebViewClientImpl extends NoOpWebListener {
    public final NWebView.WebBridge callback;
    public final NWebView nWebView;
    /**
     * Reset at each page start and read at page finish to choose the final state.
     */
    public boolean hasError;
    
    @Override
    public boolean interceptUrl(final String s) {
        // Without a urlFilter, nothing is intercepted.
        return this.callback.urlFilter != null && this.callback.urlFilter.onFilter(s);
    }
    
    @Override
    public void onNativeCall(final String s, final String s2) {
        final NWebView.WebBridge callback = this.callback;
        final Runnable runnable = () -> NWebView.WebBridge.handleNativeMessage(this.callback, s, s2);
        // Posted to the web view and run through runOnUiSafely, so handleNativeMessage runs on the
        // view's thread.
        callback.webView.post(() -> callback.runOnUiSafely(runnable));
    }
    
    @Override
    public void onPageFinished(final WebView webView, final String s) {
        Logger2.trace("NWebView", "onPageFinished", s);
        NWebView.WebBridge.setState(this.callback, this.hasError ? 2 : 3);
    }
    
    @Override
    public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        // Any gamepad handler from the previous page is released before the new page starts.
        if (this.callback.gamepadHandler != null) {
            this.callback.gamepadHandler.release();
        }
        Logger2.trace("NWebView", "onPageStarted", s);
        this.hasError = false;
        NWebView.WebBridge.setState(this.callback, 1);
    }
    
    @Override
    public void onReceivedError(final WebView webView, final int i, final String j, final String s) {
        Logger2.warn("NWebView", "onReceivedError", s, i, j);
        // A failing URL that is null or empty is ignored.
        if (!TextUtils.isEmpty((CharSequence)s)) {
            String replace = s;
            if (s.contains("/?")) {
                replace = s.replace("/?", "?");
            }
            // Errors for other resources are ignored unless errorUrlFilter claims them.
            if (!this.callback.url.equals(replace) && (this.nWebView.errorUrlFilter == null || !this.nWebView.errorUrlFilter.onFilter(replace))) {
                return;
            }
            this.hasError = true;
            NWebView.WebBridge.setState(this.callback, 2);
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        Logger2.log("NWebView", "shouldOverrideUrlLoading", s);
        final boolean b = !TextUtils.isEmpty((CharSequence)s) && (s.startsWith("https://") || s.startsWith("http://"));
        if (b) {
            this.callback.url = s;
        }
        if (!b) {
            Logger2.trace("NWebView", "invalid url,skipping", s);
        }
        return !b;
    }
    
    public WebViewClientImpl(final NWebView.WebBridge callback, final NWebView nWebView) {
        this.callback = callback;
        this.nWebView = nWebView;
    }
}

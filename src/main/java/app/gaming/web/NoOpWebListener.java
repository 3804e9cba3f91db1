/*
 * A WebViewCallback in which every method does nothing and every boolean method returns false.
 * Being non-final, it can be extended so that only the callbacks a caller needs are overridden.
 */
package app.gaming.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

public class NoOpWebListener implements WebViewCallback{
    /**
     * @param url 跳转的url
     */
    @Override
    public boolean handleUrl(String url) {
        return false;
    }

    /**
     * @param view WebView
     * @param title 网页title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {

    }

    @Override
    public boolean interceptUrl(String url) {
        return false;
    }

    @Override
    public void onNativeCall(String action, String arg) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Returns false, like every other boolean callback in this class.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

}

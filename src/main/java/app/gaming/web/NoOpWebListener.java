package app.gaming.web;

import android.webkit.WebView;

/**
 * Listener that ignores page titles and never reports a URL as handled.
 */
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

}

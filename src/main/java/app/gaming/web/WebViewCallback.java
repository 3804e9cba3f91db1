/*
 * Callback set for a web view: URL filtering and override decisions, native calls from the page,
 * and page lifecycle events covering start, finish, error and title.
 */
package app.gaming.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewCallback
{
    boolean handleUrl(final String p0);
    
    boolean interceptUrl(final String p0);
    
    void onNativeCall(final String p0, final String p1);
    
    void onPageFinished(final WebView p0, final String p1);
    
    void onPageStarted(final WebView p0, final String p1, final Bitmap p2);
    
    void onReceivedError(final WebView p0, final int p1, final String p2, final String p3);
    
    void onReceivedTitle(final WebView p0, final String p1);
    
    boolean shouldOverrideUrlLoading(final WebView p0, final String p1);
}

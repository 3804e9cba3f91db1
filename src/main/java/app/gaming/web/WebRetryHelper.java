/*
 * Retry handler that reloads the bridge's current URL; when the URL is null or empty, the click
 * does nothing.
 */
package app.gaming.web;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.android.cloudgame.web.NWebView;

public final class WebRetryHelper {
    public LinearLayout container;
    
    public static void onRetryClick(final NWebView.WebBridge webBridge, final View view) {
        if (!TextUtils.isEmpty((CharSequence)webBridge.url)) {
            webBridge.loadUrl(webBridge.url);
        }
    }
}

/*
 * Starts the official business controller against the web view's activity, with a
 * BusinessCallbackAdapter that relays the controller's messages to the page. sendBusiness logs
 * each string from the page and hands it back to the controller through its onError method.
 */
package app.gaming.web;

import com.netease.android.cloudgame.plugin.export.interfaces.BizType;
import com.netease.android.cloudgame.web.WebViewEx;

import app.core.ServiceLocator;
import app.log.Logger2;
import app.mini.MiniLaunchCallback;
import app.mini.MiniPlatformManager;
import gaming.touch.ActivityUtils;

public final class WebBusinessHandler
{
    public MiniLaunchCallback launchCallback;
    public final WebViewEx webView;
    
    public WebBusinessHandler(final WebViewEx webView) {
        this.webView = webView;
        (this.launchCallback = ServiceLocator.getService(MiniPlatformManager.class).getBizController(BizType.OFFICIAL)).launchWith(ActivityUtils.getActivity(webView), new BusinessCallbackAdapter(this));
    }
    
    public void sendBusiness(final String str) {
        Logger2.debug("HandleBusiness", "bus", str);
        this.launchCallback.onError(str);
    }
}

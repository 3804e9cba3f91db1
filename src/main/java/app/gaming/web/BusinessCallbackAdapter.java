/*
 * Forwards messages from the official business controller into the page. Each message is posted to
 * the owner's web view main handler and delivered to the JS bridge as onBusiness, while action
 * callbacks do nothing.
 */
package app.gaming.web;

import com.netease.android.cloudgame.web.WebViewEx;

import app.mini.MiniActionCallback;

public class BusinessCallbackAdapter implements MiniActionCallback
{
    public final WebBusinessHandler owner;
    
    public BusinessCallbackAdapter(final WebBusinessHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onAction(final boolean b, final Runnable runnable) {
    }
    
    @Override
    public void onMessage(final String s) {
        final WebViewEx webView = this.owner.webView;
        webView.mainHandler.post((Runnable)new Runnable() {
            @Override
            public void run() {
                webView.callJsBridge("onBusiness", new Object[] { s });
            }
        });
    }
}

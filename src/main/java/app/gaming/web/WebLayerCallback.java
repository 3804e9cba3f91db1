package app.gaming.web;

import android.widget.FrameLayout;

import com.netease.android.cloudgame.web.NWebView;

/**
 * Implemented by hosts that decide on URLs and attach the web layer.
 */
public interface WebLayerCallback {
    /** @param url 跳转的url*/
    boolean shouldOverrideUrl(final String url);

    /** @param container 承载界面的容器
     * @param state 界面展示状态*/
    void attachLayer(final FrameLayout container, final boolean state, final NWebView.WebBridge web);

}

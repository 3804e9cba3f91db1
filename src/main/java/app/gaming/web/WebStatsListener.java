/*
 * Relays RTC status and statistics from a session to the page's JS bridge. Status changes, start
 * results and stats are posted to the web view's main handler before the bridge is called, and
 * every path returns without effect while webView is null. Stats requests run on RtcClient's
 * shared executor and come back through onStats or onOldStats.
 */
package app.gaming.web;

import com.netease.android.cloudgame.web.WebViewEx;

import app.webrtc.client.RtcApi;
import app.webrtc.client.RtcClient;
import app.webrtc.client.helper.CameraCapturer;

public final class WebStatsListener implements RtcApi.StatusListener {
    public WebViewEx webView;
    public RtcApi statsSource;
    
    @Override
    public final void onStatus(final String s, final String s2) {
        // A two-argument status is sent as a three-argument change with an empty third value.
        this.onRtcStatusChange(s, s2, "");
    }
    
    public final void onRtcStatusChange(final String s, final String s2, final String s3) {
        // The field is copied into a local, so the posted Runnable uses the view that was present
        // at call time even if the field changes later.
        final WebViewEx webView = this.webView;
        if (webView == null) {
            return;
        }
        webView.mainHandler.post((Runnable)new Runnable() {
            @Override
            public void run() {
                webView.callJsBridgeThreeArgs("onRTCStatusChange", new Object[] { s, s2, s3 });
            }
        });
    }
    
    public final CameraCapturer getSession() {
        final RtcApi statsSource = this.statsSource;
        // Returns the source's camera capturer, or null when no source is set; the source is cast
        // to RtcClient.
        return (statsSource == null) ? null : ((RtcClient)statsSource).cameraCapturer;
    }

    public final void requestStats() {
        final RtcApi statsSource = this.statsSource;
        if (statsSource == null) {
            return;
        }
        // The callback is onStats, which posts the result to the page as onStats.
        final RtcApi.StatsCallback callback = this::onStats;
        final RtcClient rtcClient = (RtcClient)statsSource;
        RtcClient.executor.execute(() -> rtcClient.getStats(callback));
    }
    
    public final void requestOldStats() {
        final RtcApi statsSource = this.statsSource;
        if (statsSource == null) {
            return;
        }
        // Same flow as requestStats, but it calls getStatsReports and delivers through onOldStats
        // as onStatsOld.
        final RtcApi.StatsCallback callback = this::onOldStats;
        final RtcClient rtcClient = (RtcClient)statsSource;
        RtcClient.executor.execute(() -> rtcClient.getStatsReports(callback));
    }
    
    public final void onRtcResult(final String s) {
        if (this.webView == null) {
            return;
        }
        // Newlines become the literal token "kitty" and carriage returns become spaces, so the
        // bridge gets a single line. For example, "a\r\nb" becomes "a kittyb".
        final String string = s.replace("\n", "kitty").replace('\r', ' ');
        final WebViewEx webView = this.webView;
        webView.mainHandler.post((Runnable)new Runnable() {
            @Override
            public void run() {
                webView.callJsBridge("onStart", new Object[] { string });
            }
        });
    }
    
    public final void onOldStats(final String s) {
        final WebViewEx webView = this.webView;
        if (webView == null) {
            return;
        }
        webView.mainHandler.post((Runnable)new Runnable() {
            @Override
            public void run() {
                webView.callJsBridge("onStatsOld", new Object[] { s });
            }
        });
    }
    
    public final void onStats(final String s) {
        final WebViewEx webView = this.webView;
        if (webView == null) {
            return;
        }
        webView.mainHandler.post((Runnable)new Runnable() {
            @Override
            public void run() {
                webView.callJsBridge("onStats", new Object[] { s });
            }
        });
    }
}

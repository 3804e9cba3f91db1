/*
 * Dispatches page calls by kind through a static registry of handlers. invoke() looks up the
 * handler and runs it on ThreadPool, and reply() posts the answer to the main thread for the
 * WebView's JS bridge.
 */
package app.gaming.web;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.web.WebViewEx;

import app.core.common.thread.ThreadPool;
import gaming.touch.ActivityUtils;
import app.log.Logger2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * A page's invokeAsync(kind, payload, id): runs the handler registered for kind off the UI thread
 * and answers window.NCGJsBridge.onInvoke(id, code, result); code 0 = done, -1 = failed, 404 =
 * no handler for kind.
 */
public final class WebInvoker {
    public interface Handler {
        String handle(String payload) throws Exception;
    }

    /**
     * Shared by all instances and declared before the static block, so it exists when the built-in
     * kinds register; a later register() of the same kind replaces the handler.
     */
    public static final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    static {
        // the answers the bridge's other calls give, by their names there
        register("hash", payload -> HashHelper.computeHash(CGApp.getContext(), payload));
        register("apk_sha1", payload -> ApkUtils.getSha1(CGApp.getContext()));
        // The device info string is parsed as a JSON object, so a string that is not one throws
        // and the page gets -1.
        register("getDevInfo", payload -> new JSONObject().put("id", DevicesUtils.getDeviceId().trim())
                .put("device", new JSONObject(ActivityUtils.isPad(CGApp.getContext()) ? DevicesUtils.getPadInfo() : DevicesUtils.getPhoneInfo()))
                .toString());
    }

    public final WebViewEx webView;

    public WebInvoker(WebViewEx webView) {
        this.webView = webView;
    }

    public static void register(String kind, Handler handler) {
        handlers.put(kind, handler);
    }

    public void invoke(final String kind, final String payload, final int id) {
        // The null check comes first because ConcurrentHashMap.get(null) would throw.
        final Handler handler = kind == null ? null : handlers.get(kind);
        if (handler == null) {
            reply(id, 404, "");
            return;
        }
        ThreadPool.INSTANCE.execute(() -> {
            try {
                reply(id, 0, handler.handle(payload));
            } catch (Exception e) {
                Logger2.error("WebInvoker", kind, e);
                // An exception without a message is sent as the text "null".
                reply(id, -1, String.valueOf(e.getMessage()));
            }
        }, null);
    }

    private void reply(int id, int code, String result) {
        // WebView calls belong on its UI thread, hence the post; a null result from a handler
        // reaches the page as "".
        webView.mainHandler.post(() -> webView.callJsBridgeThreeArgs("onInvoke", id, code, result == null ? "" : result));
    }
}

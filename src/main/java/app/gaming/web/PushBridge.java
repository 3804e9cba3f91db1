/*
 * Bridges a web page to the service registered under the name "push". The page calls push through
 * the JavaScript interface with a JSON command. The call is posted to the web view's thread, and
 * handleAction reads the action field to show a notification, start listening, pass a message, or
 * stop or start the service. After a handleMsg action, messages reaching onMessageReceived go to
 * the page as onPushMessage while the web view is attached. getEventBus presents the service's
 * listener list as a bus.
 */
package app.gaming.web;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.netease.android.cloud.push.NotifyActivity;
import com.netease.android.cloud.push.data.Response;
import com.netease.android.cloudgame.web.WebViewEx;

import app.core.ServiceLocator;
import app.event.EventBus;
import app.log.Logger2;
import app.mini.MiniGameRunner;
import app.mini.MiniMessageHandler;
import app.push2.NotifyHandler;

import androidx.core.view.ViewCompat;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushBridge implements MiniMessageHandler
{
    public WebViewEx webView;
    /**
     * Off until a handleMsg action arrives, and nothing in this class turns it off again.
     */
    public boolean listening;
    
    public PushBridge() {
        this.listening = false;
    }
    
    @Override
    public void onMessageReceived(final Object o, final String s) {
        // Messages that arrive before handleMsg are dropped, not queued.
        if (!this.listening) {
            return;
        }
        if (this.webView != null) {
            if (ViewCompat.isAttachedToWindow(this.webView)) {
                final WebViewEx webView = this.webView;
                webView.mainHandler.post((Runnable)new Runnable() {
                    @Override
                    public void run() {
                        // A Response payload is sent as its jsonString; any other object falls
                        // back to the string argument.
                        webView.callJsBridge("onPushMessage", new Object[] { o instanceof Response ? ((Response) o).jsonString : s });
                    }
                });
            }
        }
    }
    
    /** The push service's messages as a bus: a handler registered on it hears each one. */
    public final EventBus getEventBus() {
        // The service is looked up once, when the bus is built. register and unregister cast the
        // handler, so a handler that is not a MiniMessageHandler throws ClassCastException.
        final MiniGameRunner service = getPushService();
        return new EventBus() {
            @Override
            public void register(Object handler) {
                service.addListener((MiniMessageHandler) handler);
            }

            @Override
            public void unregister(Object handler) {
                service.removeListener((MiniMessageHandler) handler);
            }
        };
    }

    public final MiniGameRunner getPushService() {
        return (MiniGameRunner)ServiceLocator.getNamedService("push", MiniGameRunner.class);
    }
    
    /**
     * Empty input, invalid JSON or a missing action ends the call without effect; only JSON parse
     * errors are logged as errors.
     */
    public final void handleAction(final String s) {
        if (TextUtils.isEmpty((CharSequence)s)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
        }
        catch (JSONException ex) {
            Logger2.error(ex);
            return;
        }
        final String optString = jsonObject.optString("action");
        Logger2.infoFormat("HandlePush", "action %s", new Object[] { optString });
        if (TextUtils.isEmpty((CharSequence)optString)) {
            return;
        }
        final String s2 = optString;
        switch (s2) {
            // Needs a web view whose context is an Activity that is not finishing, plus a title or
            // a body. For example, an empty title with body "hi" still shows a notification.
            case "notify": {
                if (this.webView == null) {
                    return;
                }
                final Context context = this.webView.getContext();
                if (!(context instanceof Activity)) {
                    return;
                }
                final Activity activity = (Activity)context;
                if (activity.isFinishing()) {
                    return;
                }
                final String optString2 = jsonObject.optString("title", "");
                final String optString3 = jsonObject.optString("body", "");
                if (TextUtils.isEmpty((CharSequence)optString2) && TextUtils.isEmpty((CharSequence)optString3)) {
                    return;
                }
                // Tapping the notification opens NotifyActivity. With request code -1 and
                // FLAG_UPDATE_CURRENT, a later notification updates the extras of an earlier
                // matching PendingIntent.
                NotifyHandler.showMessageNotification(activity, optString2, optString3, PendingIntent.getActivity((Context)activity, -1, new Intent((Context)activity, NotifyActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                break;
            }
            case "handleMsg": {
                listening = true;
                break;
            }
            // An empty msg is ignored; any other value is passed to the service's setUrl.
            case "send": {
                final String optString4 = jsonObject.optString("msg");
                if (!TextUtils.isEmpty((CharSequence)optString4)) {
                    this.getPushService().setUrl(optString4);
                    break;
                }
                break;
            }
            case "stop": {
                // stop and start look the service up directly by the same name that getPushService
                // uses.
                ServiceLocator.getNamedService("push", MiniGameRunner.class).stop();
                break;
            }
            case "start": {
                ServiceLocator.getNamedService("push", MiniGameRunner.class).start();
                break;
            }
        }
    }
    
    @JavascriptInterface
    public void push(final String s) {
        if (this.webView != null) {
            this.webView.post((Runnable)new Runnable() {
                @Override
                public void run() {
                    try {
                        PushBridge.this.handleAction(s);
                    }
                    catch (Exception g) {
                        Logger2.error(g);
                    }
                }
            });
        }
    }
}

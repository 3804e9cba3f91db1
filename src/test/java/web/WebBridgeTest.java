package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;

import app.core.ServiceLocator;
import app.event.EventBusHolder;
import app.mini.MiniPlatformManager;
import java.lang.reflect.Proxy;
import app.event.EventBusImpl;
import app.event.Subscribe;
import app.gaming.web.ExitGameEvent;
import app.gaming.web.WebInvoker;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String PAGE = "https://h5.local/page.html";

    private static ActivityController<WebViewFullScreenActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFullScreenActivity.class).putExtra("Url", url);
        return Robolectric.buildActivity(WebViewFullScreenActivity.class, intent).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastJs(NWebView.WebBridge bridge) {
        idle();
        return shadowOf(bridge.webView).getLastLoadedUrl();
    }

    @Test
    public void fullScreenPageLoadsItsUrlAndANewIntentsUrl() {
        WebViewFullScreenActivity first = open("https://h5.local/first.html").get();
        WebViewFullScreenActivity.start(first, "Title", PAGE);
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(PAGE, started.getStringExtra("Url"));
        WebViewFullScreenActivity activity = Robolectric.buildActivity(WebViewFullScreenActivity.class, started).setup().get();
        assertEquals(PAGE, shadowOf(activity.nWebView.get().webView).getLastLoadedUrl());
        activity.onNewIntent(new Intent().putExtra("Url", "https://h5.local/second.html"));
        assertEquals("https://h5.local/second.html", activity.nWebView.get().url);
        // a run.html link starts the game screen instead
        assertTrue(activity.handleUrl("https://h5.local/run.html?game_code=g7"));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getStringExtra("Url").endsWith("run.html?game_code=g7"));
    }

    @Test
    public void handlerMessagesCopyHashApkInvokeAndPage() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        bridge.message("2", "copied text");
        idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", cm.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.hash("no-such-file");
        assertEquals("javascript:window.NCGJsBridge.onHash('')", lastJs(bridge));
        bridge.message("286", "");
        assertTrue(lastJs(bridge).startsWith("javascript:window.NCGJsBridge.onMessage('apk_sha1', "));
        bridge.invokeAsync("unknown", "{}", 7);
        assertEquals("javascript:window.NCGJsBridge.onInvoke('7', '404', '')", lastJs(bridge));
        WebInvoker.register("echo", payload -> "got " + payload);
        bridge.invokeAsync("echo", "x", 8);
        long end = System.currentTimeMillis() + 3000;
        while (!lastJs(bridge).contains("got x") && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals("javascript:window.NCGJsBridge.onInvoke('8', '0', 'got x')", lastJs(bridge));
        // page navigation the code routes: a plain page opens full screen with its title (platform not ready)
        ServiceLocator.register(MiniPlatformManager.class, (MiniPlatformManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MiniPlatformManager.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
        NWebView.WebBridge.handleNativeMessage(bridge, "page", "{\"url\":\"https://h5.local/n.html\",\"param\":\"{\\\"title\\\":\\\"N\\\"}\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://h5.local/n.html", next.getStringExtra("Url"));
        assertEquals("N", next.getStringExtra("title"));
    }

    public static final class ExitCatcher {
        ExitGameEvent got;

        @Subscribe
        public void on(ExitGameEvent e) {
            got = e;
        }
    }

    @Test
    public void exitGameWithCode2009PostsTheEventAndFinishes() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        ExitCatcher catcher = new ExitCatcher();
        ((EventBusImpl) EventBusHolder.bus).register(catcher);
        activity.nWebView.get().exitGame("2009");
        idle();
        assertNotNull(catcher.got);
        assertTrue(activity.isFinishing());
        ((EventBusImpl) EventBusHolder.bus).unregister(catcher);
    }

    @Test
    public void pushNotifyShowsASystemNotification() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        bridge.pushBridge.push("{\"action\":\"notify\",\"title\":\"Hi\",\"body\":\"from the page\"}");
        idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        bridge.pushBridge.push("{\"action\":\"handleMsg\"}");
        idle();
        assertTrue(bridge.pushBridge.listening);
    }

    @Test
    public void gamepadKeyboardReportsItsShareAndBlocksEvents() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        bridge.gamepadHandler.startGamepad();
        idle();
        assertTrue(bridge.gamepadHandler.running);
        bridge.gamepadHandler.showKeyboard();
        idle();
        bridge.gamepadHandler.onKeyboardHeightChanged(0.6f);
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_keyboard_show', '0.400')", lastJs(bridge));
        assertTrue(bridge.gamepadHandler.eventsBlocked);
        bridge.gamepadHandler.hideKeyboard();
        idle();
    }

    @Test
    public void micAndCameraFlagsReachThePage() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        bridge.message("3", "{\"op\":\"muteMic\"}");
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_mic_state', 'muted')", lastJs(bridge));
        // no stream: opening reports the camera closed; a close waits 5 s
        bridge.message("4", "{\"op\":\"openCamera\"}");
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_camera_state', 'close')", lastJs(bridge));
        bridge.message("4", "{\"op\":\"closeCamera\"}");
        idle();
        assertTrue(!bridge.deviceStateHandler.cameraOpen);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_camera_state', 'close')", lastJs(bridge));
    }

    @Test
    public void statsStatusAndLocationGoToThePage() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        bridge.statsListener.onStatus("IceConnectionState", "FAILED");
        assertEquals("javascript:window.NCGJsBridge.onRTCStatusChange('IceConnectionState', 'FAILED', '')", lastJs(bridge));
        bridge.getState("n"); // no stream: nothing is asked
        bridge.sendLocation("120.1 30.2");
        assertEquals("javascript:window.NCGJsBridge.onMessage('location_info', '120.1 30.2')", lastJs(bridge));
    }

    @Test
    public void shellShowsRetryOnErrorAndReloadsOnRetry() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView host = activity.nWebView;
        NWebView.WebBridge bridge = host.get();
        NWebView.WebBridge.setState(bridge, 2);
        assertEquals(View.VISIBLE, host.retryHelper.container.getVisibility());
        assertEquals(View.GONE, bridge.webView.getVisibility());
        host.retryHelper.container.getChildAt(2).performClick();
        assertEquals(PAGE, shadowOf(bridge.webView).getLastLoadedUrl());
        NWebView.WebBridge.setState(bridge, 3);
        assertEquals(View.GONE, host.retryHelper.container.getVisibility());
        assertEquals(View.VISIBLE, bridge.webView.getVisibility());
    }
}

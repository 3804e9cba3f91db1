package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewFullScreenActivity;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.webrtc.client.RtcClient;

import app.core.ServiceLocator;
import app.event.EventBusHolder;
import app.mini.MiniPlatformManager;
import java.lang.reflect.Proxy;
import app.event.EventBusImpl;
import app.event.Subscribe;
import app.gaming.web.ExitGameEvent;
import app.mini.MiniGameRunner;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.stub.PushServer;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * The URL most tests open.
     */
    private static final String PAGE = "https://h5.local/page.html";

    private static ActivityController<WebViewFullScreenActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFullScreenActivity.class).putExtra("Url", url);
        // The page address travels in the "Url" extra, and setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(WebViewFullScreenActivity.class, intent).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the main looper first, so loads that were posted have run, then returns the last URL
     * the WebView loaded.
     */
    private static String lastJs(NWebView.WebBridge bridge) {
        idle();
        return shadowOf(bridge.webView).getLastLoadedUrl();
    }

    @Test
    public void fullScreenPageLoadsItsUrlAndANewIntentsUrl() {
        WebViewFullScreenActivity first = open("https://h5.local/first.html").get();
        WebViewFullScreenActivity.start(first, "Title", PAGE);
        // start() launches the screen with the page in "Url" and the title beside it.
        Intent started = shadowOf(first).getNextStartedActivity();
        assertEquals(PAGE, started.getStringExtra("Url"));
        WebViewFullScreenActivity activity = Robolectric.buildActivity(WebViewFullScreenActivity.class, started).setup().get();
        assertEquals(PAGE, shadowOf(activity.nWebView.get().webView).getLastLoadedUrl());
        // The new activity loads its "Url" and shows the title in its action bar.
        assertEquals("Title", ((android.widget.TextView) activity.findViewById(com.netease.android.cloudgame.commonui.R.id.actionbar_title)).getText().toString());
        activity.onNewIntent(new Intent().putExtra("Url", "https://h5.local/second.html"));
        // A new intent replaces the bridge's url with the intent's "Url".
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
        // As the clipboard read shows, message "2" copies its text to the clipboard.
        bridge.message("2", "copied text");
        idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied text", cm.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.hash("no-such-file");
        // Hashing a file that does not exist answers an empty string.
        assertEquals("javascript:window.NCGJsBridge.onHash('')", lastJs(bridge));
        bridge.message("286", "");
        // Message "286" answers under apk_sha1; everything after that prefix, closing parenthesis
        // included, is kept to compare whole later.
        String sha = lastJs(bridge).replace("javascript:window.NCGJsBridge.onMessage('apk_sha1', ", "");
        bridge.invokeAsync("unknown", "{}", 7);
        // An unknown invoke name answers its id with '404' and an empty result.
        assertEquals("javascript:window.NCGJsBridge.onInvoke('7', '404', '')", lastJs(bridge));
        // the same answer through invokeAsync, by the name the page knows it under
        bridge.invokeAsync("apk_sha1", "", 8);
        long end = System.currentTimeMillis() + 3000;
        // This loop polls for up to 3 s, draining the looper on each read, until the answer for id
        // 8 appears.
        while (!lastJs(bridge).contains("onInvoke('8'") && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // invokeAsync answers with code '0' followed by exactly the tail message "286" gave.
        assertEquals("javascript:window.NCGJsBridge.onInvoke('8', '0', " + sha, lastJs(bridge));
        // the page's native-call URL: device info, then a plain page opened full screen with its title
        ServiceLocator.register(MiniPlatformManager.class, (MiniPlatformManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{MiniPlatformManager.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
        assertTrue(shadowOf(bridge.webView).getWebViewClient().shouldOverrideUrlLoading(bridge.webView, "ncg://native?action=getDevInfo"));
        assertTrue(lastJs(bridge).startsWith("javascript:window.NCGJsBridge.onDevInfo('{\"id\":"));
        // The URL in arg has a leading space and no scheme, and param is a JSON string nested
        // inside JSON that holds the title.
        String arg = Uri.encode("{\"url\":\" //h5.local/n.html\",\"param\":\"{\\\"title\\\":\\\"N\\\"}\"}");
        shadowOf(bridge.webView).getWebViewClient().shouldOverrideUrlLoading(bridge.webView, "ncg://native?action=page&arg=" + arg);
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started page is " //h5.local/n.html" trimmed and given https, with its title "N"
        // taken from param.
        assertEquals("https://h5.local/n.html", next.getStringExtra("Url"));
        assertEquals("N", next.getStringExtra("title"));
    }

    private static String nativeCall(NWebView.WebBridge bridge, String action, String arg) {
        shadowOf(bridge.webView).getWebViewClient().shouldOverrideUrlLoading(bridge.webView,
                "ncg://native?action=" + action + "&arg=" + Uri.encode(arg));
        return lastJs(bridge);
    }

    /**
     * Asks for kind under the given id and waits until the answer for that id has been loaded.
     */
    private static String invoked(NWebView.WebBridge bridge, String kind, int id) throws Exception {
        bridge.invokeAsync(kind, "", id);
        GameTicket.await(() -> lastJs(bridge).contains("onInvoke('" + id + "'"));
        return lastJs(bridge);
    }

    @Test
    public void deviceInfoTellsAPadFromAPhone() throws Exception {
        NWebView.WebBridge phone = open(PAGE).get().nWebView.get();
        assertTrue(nativeCall(phone, "getDevInfo", "").contains("\"device_type\":\"phone\""));
        // invokeAsync answers the same info
        assertTrue(invoked(phone, "getDevInfo", 9).contains("\"device_type\":\"phone\""));
        // The xlarge qualifier applies to activities built after this line, so the second page
        // reports a pad where the first reported a phone.
        RuntimeEnvironment.setQualifiers("xlarge");
        NWebView.WebBridge pad = open(PAGE).get().nWebView.get();
        assertTrue(nativeCall(pad, "getDevInfo", "").contains("\"device_type\":\"pad\""));
        assertTrue(invoked(pad, "getDevInfo", 10).contains("\"device_type\":\"pad\""));
    }

    /** A stream on the page's screen, whose stats the page reads. */
    private static RtcClient stream(WebViewFullScreenActivity activity, NWebView.WebBridge bridge) {
        RtcClient rtc = new RtcClient();
        // The layout is never added to the activity; it only gives RtcClient a view to attach to.
        rtc.attachView(activity, new ConstraintLayout(activity));
        // The client becomes the stats source of the bridge's statsListener, and the page's stats
        // are read from it.
        bridge.statsListener.statsSource = rtc;
        return rtc;
    }

    @Test
    public void aPagesOfferStartsTheStreamAndTheAnswerReachesThePage() throws Exception {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        RtcClient rtc = stream(activity, bridge);
        // This offer's lines end in CRLF.
        nativeCall(bridge, "start", "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=page-game\r\nt=0 0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n");
        GameTicket.await(() -> lastJs(bridge).startsWith("javascript:window.NCGJsBridge.onStart("));
        // the answer to the page's offer, its line breaks as the page reads them
        assertTrue(lastJs(bridge), lastJs(bridge).contains("s=page-game kitty") && lastJs(bridge).contains("a=candidate:1 1 udp"));
        // The connection is awaited before release, so releasing does not cut the handshake short.
        GameTicket.await(() -> rtc.connected);
        rtc.release();
    }

    @Test
    public void aPagesOfferWithPlainLineFeedsAndAnRsfecVersionIsAnswered() throws Exception {
        // an offer whose lines end in "\n" alone, its rsfec attribute on the last line, still starts the stream
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        RtcClient rtc = stream(activity, bridge);
        // The rsfec version attribute sits on the last line, after the m= line.
        nativeCall(bridge, "start", "v=0\no=- 1 1 IN IP4 127.0.0.1\ns=page-game\nt=0 0\nm=video 9 UDP/TLS/RTP/SAVPF 96\n"
                + "a=fmtp:96 packetization-mode=1;support_rsfec_version=1\n");
        GameTicket.await(() -> lastJs(bridge).startsWith("javascript:window.NCGJsBridge.onStart("));
        assertTrue(lastJs(bridge), lastJs(bridge).contains("a=candidate:1 1 udp"));
        rtc.release();
    }

    public static final class ExitCatcher {
        /**
         * The last ExitGameEvent received, or null if none was posted.
         */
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
        // exitGame with "2009" posts an ExitGameEvent and finishes the activity once the looper
        // has run.
        activity.nWebView.get().exitGame("2009");
        idle();
        assertNotNull(catcher.got);
        assertTrue(activity.isFinishing());
        ((EventBusImpl) EventBusHolder.bus).unregister(catcher);
    }

    @Test
    public void pushNotifiesWhileItRunsAndHandsItsMessagesToThePage() throws Exception {
        PushServer server = PushServer.launch();
        MiniGameRunner push = ServiceLocator.getNamed("push", MiniGameRunner.class);
        // The push runner connects to this server; the finally block stops the runner before the
        // server, so no socket is left open after a failure.
        push.setUrl(server.url());
        try {
            WebViewFullScreenActivity activity = open(PAGE).get();
            NWebView.WebBridge bridge = activity.nWebView.get();
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            String notify = "{\"action\":\"notify\",\"title\":\"Hi\",\"body\":\"from the page\"}";
            // no notices while the push is off; the page starts it
            bridge.pushBridge.push(notify);
            idle();
            // Before "start", a notify action shows nothing.
            assertEquals(0, shadowOf(nm).getAllNotifications().size());
            bridge.pushBridge.push("{\"action\":\"start\"}");
            bridge.pushBridge.push(notify);
            idle();
            // After "start", the same notify action shows exactly one notification.
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
            // once the page handles messages, a push message reaches it whole
            bridge.pushBridge.push("{\"action\":\"handleMsg\"}");
            idle();
            // the push signs in first: its answer goes out before the message
            GameTicket.await(() -> !server.requests("auth").isEmpty());
            String message = "{\"op\":\"message\",\"data\":{\"id\":\"m1\",\"title\":\"T\",\"content\":\"C\"}}";
            server.broadcast(message);
            // The page receives the message in the form JSONObject's toString gives it, wrapped in
            // onPushMessage.
            String expected = "javascript:window.NCGJsBridge.onPushMessage('" + new JSONObject(message) + "')";
            GameTicket.await(() -> expected.equals(lastJs(bridge)));
        } finally {
            push.stop();
            server.stop();
        }
    }

    @Test
    public void gamepadKeyboardBlocksPadKeysOnlyWhileItIsShown() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        bridge.gamepadHandler.startGamepad();
        idle();
        assertTrue(bridge.gamepadHandler.running);
        // no keyboard comes up: pad keys still reach the page
        bridge.gamepadHandler.showKeyboard();
        idle();
        // Showing the keyboard by itself does not block pad events.
        assertTrue(!bridge.gamepadHandler.eventsBlocked);
        // the keyboard covers 60 %: the page hears its share, pad keys wait
        bridge.gamepadHandler.onKeyboardHeightChanged(0.6f);
        // The page is told the share left uncovered, to three decimals: 1 - 0.6 gives '0.400'.
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_keyboard_show', '0.400')", lastJs(bridge));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While blocked, dispatchKeyEvent returns false for the back key.
        assertTrue(!activity.nWebView.dispatchKeyEvent(back));
        // hidden again (the window lays out without it): the next pad key reaches the page
        bridge.gamepadHandler.hideKeyboard();
        idle();
        // The global layout pass lets the handler see that the keyboard is gone; the page then
        // hears '1.000'.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_keyboard_show', '1.000')", lastJs(bridge));
        assertTrue(activity.nWebView.dispatchKeyEvent(back));
        // The unblocked back key reaches the page's gamepad keyEvent.
        assertEquals("javascript:window.NCGJsBridge.gamepad.keyEvent('-1', '18', '1')", lastJs(bridge));
    }

    @Test
    public void micAndCameraFlagsReachThePage() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        bridge.message("3", "{\"op\":\"muteMic\"}");
        // muteMic is answered at once with cg_mic_state muted.
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_mic_state', 'muted')", lastJs(bridge));
        // no stream: opening reports the camera closed; a close waits 5 s
        bridge.message("4", "{\"op\":\"openCamera\"}");
        // With no stream, opening the camera reports it closed.
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_camera_state', 'close')", lastJs(bridge));
        bridge.message("4", "{\"op\":\"closeCamera\"}");
        idle();
        assertTrue(!bridge.deviceStateHandler.cameraOpen);
        // cameraOpen is cleared at once, but the page hears the close only after the 5 s delay has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("javascript:window.NCGJsBridge.onMessage('cg_camera_state', 'close')", lastJs(bridge));
    }

    @Test
    public void statsStatusAndLocationGoToThePage() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView.WebBridge bridge = activity.nWebView.get();
        bridge.statsListener.onStatus("IceConnectionState", "FAILED");
        // RTC status passes through with an empty third argument.
        assertEquals("javascript:window.NCGJsBridge.onRTCStatusChange('IceConnectionState', 'FAILED', '')", lastJs(bridge));
        // getState asks nothing while there is no stream.
        bridge.getState("n"); // no stream: nothing is asked
        bridge.sendLocation("120.1 30.2");
        // The location string goes to the page unchanged, under location_info.
        assertEquals("javascript:window.NCGJsBridge.onMessage('location_info', '120.1 30.2')", lastJs(bridge));
    }

    @Test
    public void theAppDeclaresThePermissionsItAsksForAtRunTime() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<String> declared = Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Every permission listed here must appear among the manifest's requested permissions.
        assertTrue(declared.containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.REQUEST_INSTALL_PACKAGES)));
    }

    @Test
    public void shellShowsRetryOnErrorAndReloadsOnRetry() {
        WebViewFullScreenActivity activity = open(PAGE).get();
        NWebView host = activity.nWebView;
        NWebView.WebBridge bridge = host.get();
        NWebView.WebBridge.setState(bridge, 2);
        // State 2 shows the retry container and hides the WebView.
        assertEquals(View.VISIBLE, host.retryHelper.container.getVisibility());
        assertEquals(View.GONE, bridge.webView.getVisibility());
        // The container's third child is the retry button, and clicking it reloads the page's URL.
        host.retryHelper.container.getChildAt(2).performClick();
        assertEquals(PAGE, shadowOf(bridge.webView).getLastLoadedUrl());
        NWebView.WebBridge.setState(bridge, 3);
        // State 3 hides the retry container and shows the WebView again.
        assertEquals(View.GONE, host.retryHelper.container.getVisibility());
        assertEquals(View.VISIBLE, bridge.webView.getVisibility());
    }
}

/*
 * Embeds a WebView in a FrameLayout and connects page JavaScript to the native app. Page calls
 * reach the inner WebBridge through the NCGHandler, NCGPush and NCGGamepad interfaces on a thread
 * other than the UI thread. Each call is posted to the view and runs only while the WebView is
 * still attached. Answers go back through callJsBridge on the WebView's main handler.
 * WebBridge.setState drives the loading cover, the lazily built retry page and the layer callback,
 * and the host's key and motion dispatch feed gamepad input to the page before normal dispatch.
 * WebBridge.release undoes the registrations and pending work the bridge set up.
 */
package com.netease.android.cloudgame.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.enhance.share.ShareStruct;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.gaming.GameActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.RuntimeActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;

import app.event.EventBusHolder;
import app.EnhanceSdk;
import app.gaming.web.ScreenshotHelper;
import gaming.touch.ActivityUtils;
import common.util.DensityUtil;
import image.upload.ActivityResultListener;
import app.log.Logger;
import app.api.ApiPaths;
import app.webrtc.client.RtcApi;
import app.webrtc.client.RtcClient;
import app.webrtc.client.helper.CameraCapturer;
import app.core.ServiceLocator;
import app.push.PushSettings;
import app.gaming.web.ExitGameEvent;
import app.mini.MiniPlatformManager;
import app.gaming.web.ApkUtils;
import app.gaming.web.HashHelper;
import app.util.Session;
import app.gaming.web.DeviceStateHandler;
import app.gaming.web.GamepadBridge;
import app.gaming.web.LoadingOverlay;
import app.gaming.web.LocationHelper;
import app.gaming.web.PushBridge;
import app.gaming.web.ShareCallbackAdapter;
import app.gaming.web.WebBusinessHandler;
import app.gaming.web.WebInvoker;
import app.gaming.web.WebLayerCallback;
import app.gaming.web.WebRetryHelper;
import app.gaming.web.WebStatsListener;
import app.gaming.web.WebViewClientImpl;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the addJavascriptInterface calls in WebBridge's constructor, which expose
 * three native objects to whatever page the WebView loads.
 */
@SuppressLint("AddJavascriptInterface")
public final class NWebView extends FrameLayout {
    public final WebRetryHelper retryHelper = new WebRetryHelper();
    public final LoadingOverlay loadingOverlay = new LoadingOverlay();
    /**
     * Built while the fields initialise, after FrameLayout's constructor has run, so the WebViewEx
     * child already exists when NWebView's own constructor body starts.
     */
    public final WebBridge webBridge = new WebBridge(this);
    /**
     * Must stay below webBridge: field initialisers run in order, and reading webBridge.webView
     * before webBridge is assigned would throw NullPointerException.
     */
    public final WebInvoker webInvoker = new WebInvoker(webBridge.webView);

    public final WebViewEx getWebView() {
        return webBridge.webView;
    }

    /**
     * Optional; setState calls attachLayer on every state change, transparent bridges included,
     * passing whether the retry state is active.
     */
    public WebLayerCallback layerCallback;
    /** Failing loads whose URL this accepts also show the retry page. */
    public UrlFilter errorUrlFilter;

    public final class WebBridge {
        /**
         * Bound to the WebView and subscribed to its event bus in the constructor; release undoes
         * both, so every bridge needs a matching release.
         */
        public final PushBridge pushBridge = new PushBridge();

        /**
         * When true, setState and loadUrl leave the loading cover and retry page alone; only
         * setTransparent sets it.
         */
        public boolean transparent = false;

        /**
         * Volatile so a write in setState is visible to readers on any thread; starts in the
         * loading state.
         */
        public volatile int state = STATE_SHOW_LOADING;
        /** A page of its own over the game (not reused): closing it (message 290) also releases it. */
        public boolean standalone = false;

        public final WebViewEx webView;
        /**
         * Built together with uploadHandler by toggleRecording; it receives request code 10001 in
         * onActivityResult and is closed by release and by message 294.
         */
        public ActivityResultListener activityResultListener;
        /**
         * Created on the first message 3 or 4; release clears its capturer's listener and removes
         * its pending closeCameraTask.
         */
        public DeviceStateHandler deviceStateHandler;
        public UploadHandler uploadHandler;
        /**
         * Created on the first screenshot message; release cancels and then releases its capture
         * and upload tasks.
         */
        public ScreenshotHelper screenshotHelper;
        /**
         * Registered as NCGGamepad; NWebView's dispatchKeyEvent and dispatchGenericMotionEvent
         * read its running, eventsBlocked and deviceStates to decide whether input reaches the
         * page.
         */
        public GamepadBridge gamepadHandler;
        public LocationHelper locationHelper;
        public WebBusinessHandler businessHandler;
        public WebStatsListener statsListener;
        public UrlFilter urlFilter;
        /**
         * The last URL passed to loadUrl.
         */
        public String url;

        /**
         * Creates the WebViewEx, adds it to the container at full size and registers the three
         * JavaScript interfaces. The push bridge is bound to this WebView before its interface is
         * added; release checks that binding before removing NCGPush.
         */
        private WebBridge(FrameLayout container) {
            Context context = container.getContext();
            webView = new WebViewEx(context);
            container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            PushBridge push = this.pushBridge;
            (push.webView = webView).addJavascriptInterface(push, "NCGPush");
            // release unregisters it; without that call the bus keeps a reference to the push
            // bridge.
            push.getEventBus().register(push);
            webView.addJavascriptInterface(this, "NCGHandler");
            gamepadHandler = new GamepadBridge(webView);
            webView.addJavascriptInterface(gamepadHandler, "NCGGamepad");
            locationHelper = new LocationHelper();
            statsListener = new WebStatsListener();
            statsListener.webView = webView;
            webView.sharedState.whitelist.add("cg");
            webView.sharedState.whitelist.add("notify");
            webView.sharedState.whitelist.add("group");
            webView.sharedState.whitelist.add("login_info");
            webView.sharedState.whitelist.add("g_share");
            webView.sharedState.whitelist.add("profit");
            webView.setDelegate(new WebViewClientImpl(this, NWebView.this));
        }

        /**
         * Applies a display state. The loading cover shows only in STATE_SHOW_LOADING, the retry
         * page only in STATE_SHOW_RETRY, and the WebView is visible and focused in every state
         * except retry. For transparent bridges the cover and retry page are skipped, but
         * layerCallback and WebView visibility still update. Example: STATE_SHOW_RETRY on an
         * opaque bridge hides the cover, builds or shows the retry page, and hides and unfocuses
         * the WebView.
         */
        public static void setState(WebBridge bridge, int state) {
            bridge.state = state;
            if (!bridge.transparent) {
                NWebView host = bridge.outer();
                host.loadingOverlay.showLoading(host, state == STATE_SHOW_LOADING);
                NWebView retryHost = bridge.outer();
                WebRetryHelper retry = retryHost.retryHelper;
                if (state == STATE_SHOW_RETRY) {
                    // the retry page is built lazily on first failure
                    if (retry.container == null) {
                        // A 16 dp padding, converted to pixels for the screen density.
                        int padding = ActivityUtils.dpToPx(16.0F);
                        (retry.container = new LinearLayout(retryHost.getContext())).setBackgroundResource(R.color.colorBackground);
                        retry.container.setPadding(padding, padding, padding, padding);
                        retry.container.setOrientation(LinearLayout.VERTICAL);
                        // 17 is Gravity.CENTER, so the icon, text and button are centred in the
                        // column.
                        retry.container.setGravity(17);
                        retryHost.addView(retry.container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        ImageView icon = new ImageView(retryHost.getContext());
                        retry.container.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        int textPadding = ActivityUtils.dpToPx(20.0F);
                        TextView errorText = new TextView(retryHost.getContext(), null, android.R.style.TextAppearance);
                        errorText.setTextColor(Color.WHITE);
                        errorText.setText(R.string.common_web_view_error);
                        errorText.setPadding(textPadding, textPadding, textPadding, textPadding);
                        retry.container.addView(errorText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        Button reloadButton = new Button(retryHost.getContext(), null, android.R.style.Holo_SegmentedButton);
                        reloadButton.setTextColor(Color.WHITE);
                        reloadButton.setText(R.string.common_reload);
                        reloadButton.setMinWidth(ActivityUtils.dpToPx(80.0F));
                        reloadButton.setGravity(17);
                        // The button hands this bridge and the clicked view to
                        // WebRetryHelper.onRetryClick.
                        reloadButton.setOnClickListener(clicked -> WebRetryHelper.onRetryClick(bridge, clicked));
                        reloadButton.setBackgroundResource(R.drawable.bg_round_btn_big);
                        retry.container.addView(reloadButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, ActivityUtils.dpToPx(32.0F)));
                    }
                    retry.container.setVisibility(VISIBLE);
                    // Raises the retry page above any child added after it, so it covers the page
                    // while visible.
                    retry.container.bringToFront();
                } else {
                    // The page is only hidden, never removed, so the views built on the first
                    // failure are reused on every later one.
                    LinearLayout retryLayout = retry.container;
                    if (retryLayout != null) {
                        retryLayout.setVisibility(GONE);
                    }
                }
            }
            NWebView host = bridge.outer();
            WebLayerCallback callback = host.layerCallback;
            if (callback != null) {
                callback.attachLayer(host, state == STATE_SHOW_RETRY, bridge);
            }
            // Visibility also gates results: onPayResult and onShareResult drop their answers
            // while the WebView is not VISIBLE.
            bridge.webView.setVisibility(state != STATE_SHOW_RETRY ? VISIBLE : GONE);
            if (state != STATE_SHOW_RETRY) {
                bridge.webView.requestFocus();
            } else {
                bridge.webView.clearFocus();
            }
        }

        /**
         * Starts a payment only when the host's context is an Activity. The pay manager's callback
         * goes to onPayResult, which sends code and msg back to the page.
         */
        @JavascriptInterface
        public final void pay(final String req, final String ext) {
            Runnable r = () -> {
                final Context context = getContext();
                if (!(context instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) context;
                EnhanceSdk.createPayManager().pay(
                        activity, req, ext, (code, msg) -> onPayResult(activity, code, msg));
            };
            // Posting moves the work off the JavaScript thread; runOnUiSafely then skips it if the
            // WebView was detached in the meantime.
            webView.post(() -> runOnUiSafely(r));
        }

        /**
         * Drops the result if the activity is finishing or the WebView is detached or hidden.
         * Otherwise it sends JSON to the page's onPay; for example, code 0 and msg "ok" become
         * {"code":0,"msg":"ok"}.
         */
        public void onPayResult(Activity activity, int code, String msg) {
            if (activity.isFinishing()) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(webView)) {
                return;
            }
            if (webView.getVisibility() != VISIBLE) {
                return;
            }
            JSONObject payInfo = new JSONObject();
            try {
                payInfo.put("code", code);
                payInfo.put("msg", msg);
            } catch (JSONException ignored) {
            }
            String arg = payInfo.toString();
            webView.mainHandler.post(() -> webView.callJsBridge("onPay", arg));
        }

        @JavascriptInterface
        public final void share(final String info) {
            Runnable r = () -> {
                final Context context = getContext();
                if (!(context instanceof Activity)) {
                    return;
                }
                final Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(() -> EnhanceSdk.getShareManager().share(activity, info, new ShareCallbackAdapter(this, activity)));
            };
            webView.post(() -> runOnUiSafely(r));
        }

        /**
         * Uses the same guards as onPayResult, then sends the result's toString text to the page's
         * onShare.
         */
        public void onShareResult(Activity activity, final ShareStruct.ShareResult result) {
            if (activity.isFinishing()) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(webView)) {
                return;
            }
            if (webView.getVisibility() != VISIBLE) {
                return;
            }
            String arg = result.toString();
            webView.mainHandler.post(() -> webView.callJsBridge("onShare", arg));
        }

        /**
         * Finishes the host activity when the page asks. A call that arrives after the activity is
         * already finishing is logged and ignored. Only code "2009" also posts an ExitGameEvent. A
         * GameActivity additionally gets exitGame, called after finish.
         */
        @JavascriptInterface
        public final void exitGame(final String code) {
            Logger.d("exitGame", code);
            Runnable run = () -> {
                Context context = getContext();
                if (!(context instanceof Activity)) {
                    return;
                }
                final Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    Logger.d("NWebView", "double request,skipping");
                    return;
                }
                // String.valueOf(2009) is "2009". runOnUiThread runs at once because this Runnable
                // is already on the UI thread, so the event is posted before finish.
                if (String.valueOf(2009).equals(code)) {
                    activity.runOnUiThread(() -> EventBusHolder.bus.post(new ExitGameEvent()));
                }
                activity.finish();
                if (activity instanceof GameActivity) {
                    ((GameActivity) activity).exitGame();
                }
            };
            webView.post(() -> runOnUiSafely(run));
        }

        @JavascriptInterface
        public final void bus(final String data) {
            Runnable r = () -> {
                if (businessHandler == null) {
                    businessHandler = new WebBusinessHandler(webView);
                }
                businessHandler.sendBusiness(data);
            };
            webView.post(() -> runOnUiSafely(r));
        }

        @JavascriptInterface
        public final void getState(final String method) {
            Runnable r = () -> {
                if (statsListener == null) {
                    return;
                }
                if ("o".equals(method)) {
                    statsListener.requestOldStats();
                } else {
                    statsListener.requestStats();
                }
            };
            webView.post(() -> runOnUiSafely(r));
        }

        @JavascriptInterface
        public final void hash(final String name) {
            Runnable r = () -> sendHash(name);
            webView.post(() -> runOnUiSafely(r));
        }

        @JavascriptInterface
        public final void invokeAsync(final String kind, final String payload, final int id) {
            Runnable r = () -> {
                WebInvoker invoker = webInvoker;
                if (invoker != null) {
                    invoker.invoke(kind, payload, id);
                }
            };
            webView.post(() -> runOnUiSafely(r));
        }

        /**
         * The hash is computed on the calling thread; only the JavaScript call is posted to
         * mainHandler.
         */
        public void sendHash(String name) {
            final String hash = HashHelper.computeHash(getContext(), name);
            webView.mainHandler.post(() -> webView.callJsBridge("onHash", hash));
        }

        /**
         * Tears down what the bridge set up: the JavaScript interfaces, the event bus
         * subscription, gamepad, location, the activity-result listener, screenshot tasks and the
         * device-state camera hooks. It then clears history and releases the WebView. Message 290
         * calls it for standalone pages; afterwards the WebView is released and the bridge should
         * not be used again.
         */
        public final void release() {
            PushBridge push = this.pushBridge;
            WebViewEx boundView = push.webView;
            // NCGPush is removed only while the push bridge is still bound to this WebView, since
            // pushBridge.webView is a public field that other code can reassign.
            if (boundView != null && boundView.equals(webView)) {
                webView.removeJavascriptInterface("NCGPush");
            }
            push.getEventBus().unregister(push);
            push.webView = null;
            if (gamepadHandler != null) {
                gamepadHandler.release();
            }
            if (locationHelper != null) {
                locationHelper.stopLocating();
            }
            if (activityResultListener != null) {
                activityResultListener.close();
            }
            ScreenshotHelper screenshot = screenshotHelper;
            if (screenshot != null) {
                if (screenshot.captureTask != null) {
                    screenshot.captureTask.cancel();
                }
                if (screenshot.captureTask != null) {
                    screenshot.captureTask.release();
                }
                if (screenshot.uploadTask != null) {
                    screenshot.uploadTask.cancel();
                }
                if (screenshot.uploadTask != null) {
                    screenshot.uploadTask.release();
                }
            }
            DeviceStateHandler deviceState = deviceStateHandler;
            if (deviceState != null) {
                // The camera session is reached through the WebStatsListener given to
                // DeviceStateHandler. Clearing its listener and removing closeCameraTask keeps
                // neither from acting on the released bridge.
                WebStatsListener stats = deviceState.host;
                CameraCapturer capturer;
                if (stats == null) {
                    capturer = null;
                } else {
                    capturer = stats.getSession();
                }
                if (capturer != null) {
                    capturer.listener = null;
                }
                webView.removeCallbacks(deviceState.closeCameraTask);
            }
            webView.removeJavascriptInterface("NCGHandler");
            webView.removeJavascriptInterface("NCGGamepad");
            // History is cleared while the WebView is still usable, before release.
            webView.clearHistory();
            webView.release();
        }

        @JavascriptInterface
        public final void message(final String op, final String arg) {
            Logger.d("NWebView", "js message: " + op + ", " + arg);
            Runnable run = () -> dispatchMessage(op, arg);
            webView.post(() -> runOnUiSafely(run));
        }

        /**
         * Maps op codes to actions and ignores unknown codes: "1" location, "2" copy text, "3"/"4"
         * device state, "285" upgrade check, "286" APK SHA-1, "290" hide, "291"/"293" start or
         * stop recording, "294" close the listener, "295" screenshot. Answers return through the
         * page's onMessage with a key naming the kind of reply.
         */
        public void dispatchMessage(String op, String arg) {
            if ("1".equals(op)) {
                if (locationHelper != null) {
                    // sendLocation is the callback, and it reports back only while the WebView is
                    // attached.
                    locationHelper.startLocating(webView.getContext(), arg, this::sendLocation);
                }
            } else if ("286".equals(op)) {
                // Sent to onMessage under the key apk_sha1.
                final String sha = ApkUtils.getSha1(getContext());
                webView.mainHandler.post(() -> webView.callJsBridgeTwoArgs("onMessage", "apk_sha1", sha));
            } else if ("2".equals(op)) {
                ActivityUtils.copyText(webView, arg);
            } else if ("3".equals(op) || "4".equals(op)) {
                if (deviceStateHandler == null) {
                    // Created lazily and shared by ops 3 and 4; it is built on the same
                    // statsListener that release later reads through it.
                    deviceStateHandler = new DeviceStateHandler(NWebView.this, statsListener);
                }
                deviceStateHandler.handleDevice(arg);
            } else if ("285".equals(op)) {
                if (webView.getContext() instanceof Activity) {
                    // Default channel, used when arg is not JSON or has no channel field.
                    String channel = "wjdlglr_minimkt";
                    try {
                        JSONObject json = new JSONObject(arg);
                        channel = json.optString("channel", "wjdlglr_minimkt");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs only for Activity contexts because the application is taken from the
                    // activity; the result goes to sendUpgrade.
                    EnhanceSdk.checkUpgrade(((Activity) webView.getContext()).getApplication(), channel, false, this::sendUpgrade);
                }
            } else if ("284".equals(op)) {
            } else if ("290".equals(op)) {
                // Hides the page; only a standalone bridge is also released, while a reused one
                // keeps its WebView for the next showing.
                webView.setVisibility(GONE);
                if (standalone) {
                    release();
                }
            } else if ("291".equals(op)) {
                toggleRecording(true);
            } else if ("292".equals(op)) {
            } else if ("293".equals(op)) {
                toggleRecording(false);
            } else if ("294".equals(op)) {
                if (activityResultListener != null) {
                    activityResultListener.close();
                    // The listener is closed and marked but not dropped. toggleRecording rebuilds
                    // only when uploadHandler or this listener is null, so later recording reuses
                    // this instance.
                    activityResultListener.closed = true;
                }
            } else if ("295".equals(op)) {
                takeScreenShot(arg);
            }
        }

        /**
         * Builds the listener and UploadHandler together whenever either is missing, so the pair
         * always belongs together. The handler's upload events come back through onUploadResult.
         */
        public final void toggleRecording(boolean on) {
            if (uploadHandler == null || activityResultListener == null) {
                activityResultListener = new ActivityResultListener();
                activityResultListener.uploadListener = this::onUploadResult;
                // The cast holds because the constructor adds the WebView directly to the NWebView
                // container; 20 is passed through to UploadHandler unchanged.
                uploadHandler = new UploadHandler((ViewGroup) webView.getParent(), activityResultListener, 20);
            }
            activityResultListener.toggle(on);
        }

        /**
         * Native-side entry point. An action is tried first as an RTC action on statsListener,
         * then as getDevInfo or page, and an empty or null action does nothing. RTC actions count
         * as handled even when no RtcApi is set, so they never fall through to the checks below.
         */
        public static void handleNativeMessage(WebBridge bridge, final String action, final String arg) {
            if (TextUtils.isEmpty(action)) {
                return;
            }

            WebStatsListener stats = bridge.statsListener;
            if (stats != null) {
                boolean handled;
                // With no stats WebView, no RTC action is tried and every action goes on to the
                // page-level checks.
                if (!TextUtils.isEmpty(action) && stats.webView != null) {
                    switch (action) {
                        case "start": {
                            stats.webView.getContext();
                            RtcApi api = stats.statsSource;
                            if (api != null) {
                                // The RTC result goes to the stats listener, not to this bridge.
                                RtcApi.Callback callback = result -> stats.onRtcResult(result);
                                ((RtcClient) api).start(arg, callback);
                            }
                            handled = true;
                            break;
                        }
                        case "stop": {
                            RtcApi api = stats.statsSource;
                            if (api != null) {
                                ((RtcClient) api).hangUp();
                            }
                            handled = true;
                            break;
                        }
                        case "setVideoRatio": {
                            RtcApi api = stats.statsSource;
                            if (api != null) {
                                ((RtcClient) api).setVideoSize(arg);
                            }
                            handled = true;
                            break;
                        }
                        case "setVolume": {
                            try {
                                // Clamped to 0..1: "1.5" becomes 1.0 and "-2" becomes 0.0. A
                                // non-numeric arg throws NumberFormatException, leaves the volume
                                // unchanged, and still counts as handled.
                                double volume = Double.parseDouble(arg);
                                if (volume < 0.0) {
                                    volume = 0.0;
                                } else if (volume > 1.0) {
                                    volume = 1.0;
                                }
                                if (stats.statsSource != null) {
                                    RtcClient client = (RtcClient) stats.statsSource;
                                    client.volume = volume;
                                    client.applyVolume();
                                }
                            } catch (NumberFormatException ignored) {
                            }
                            handled = true;
                            break;
                        }
                        default:
                            handled = false;
                            break;
                    }
                } else {
                    handled = false;
                }
                if (handled) {
                    return;
                }
            }

            // Replies to onDevInfo with the trimmed device id and the pad or phone info. The info
            // text must itself be valid JSON; if it is not, the reply holds only id.
            if ("getDevInfo".equals(action)) {
                JSONObject info = new JSONObject();
                Context ctx = bridge.webView.getContext();
                try {
                    info.put("id", DevicesUtils.getDeviceId().trim());
                    info.put("device", new JSONObject(ActivityUtils.isPad(ctx) ? DevicesUtils.getPadInfo() : DevicesUtils.getPhoneInfo()));
                } catch (JSONException ignored) {
                }
                WebViewEx webView = bridge.webView;
                final String jsdata = info.toString();
                webView.mainHandler.post(() -> webView.callJsBridge("onDevInfo", jsdata));
            } else if ("page".equals(action)) {
                Context context = bridge.outer().getContext();
                WebViewEx webView = bridge.webView;
                if (!(context instanceof Activity) || arg == null || arg.length() <= 0) {
                    return;
                }

                Logger.v("HandleNewPage", arg);

                // Configures the shared SimpleHttp instance before any destination opens: auth
                // headers, the session when one exists, and a base URL that is null unless
                // MiniPlatformManager is ready. These settings stay on the singleton for its later
                // users.
                PushSettings pushSettings = PushSettings.getInstance();
                String baseUrl = ServiceLocator.get(MiniPlatformManager.class).isReady() ? ApiPaths.getDefaultUrl() : null;
                SimpleHttp http = SimpleHttp.instance;
                Map<String, String> headers = pushSettings.getAuthHeaders();
                Session session = pushSettings.getSession();
                if (session != null) {
                    http.session = session;
                }
                http.headers = headers;
                http.baseUrl = baseUrl;

                try {
                    JSONObject json = new JSONObject(arg);
                    // The URL is normalised even for types that ignore it.
                    String url = ActivityUtils.normalizeUrl(json.optString("url"));
                    String type = json.optString("type", "");
                    // A missing type becomes "", which reaches the default branch just like
                    // "_blank".
                    switch (type) {
                        case "browser":
                            ActivityUtils.openBrowser(context, url);
                            break;
                        case "pc": {
                            RuntimeRequest request = RuntimeRequest.create(json.optJSONObject("param"), true);
                            // An incomplete RuntimeRequest is logged and nothing opens.
                            if (!request.isReady()) {
                                Logger.infof("HandleNewPage", "invalid params: %s", arg);
                                break;
                            }
                            RuntimeActivity.start((Activity) context, request);
                            break;
                        }
                        case "live": {
                            JSONObject param = json.optJSONObject("param");
                            if (param == null) {
                                return;
                            }
                            String roomId = param.optString("room_id", "");
                            int roomType = param.optInt("room_type", 0);
                            // room_type 1 opens the audio room; any other value, including the
                            // default 0, opens the normal room. FLAG_ACTIVITY_CLEAR_TOP clears
                            // activities above an existing instance of the target.
                            if (roomType == 1) {
                                ARouter.getInstance()
                                        .build("/livegame/LiveAudioRoomActivity")
                                        .withString("Room_Id", roomId)
                                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation(context);
                            } else {
                                ARouter.getInstance()
                                        .build("/livegame/LiveRoomActivity")
                                        .withString("Room_Id", roomId)
                                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation(context);
                            }
                            break;
                        }
                        // Both redfinger and haima only show the maintenance toast.
                        case "redfinger": {
                            DensityUtil.showToast(CGApp.getApp().getString(R.string.gaming_server_maintain));
                            break;
                        }
                        case "haima": {
                            DensityUtil.showToast(CGApp.getApp().getString(R.string.gaming_server_maintain));
                            break;
                        }
                        case "land":
                            if (!TextUtils.isEmpty(url)) {
                                // On a package whose name contains ".tv", and only inside a
                                // GameActivity, the URL loads in this WebView. Otherwise
                                // GameActivity.openUrl starts it, passing the type along.
                                if (context.getPackageName().contains(".tv") && context instanceof GameActivity) {
                                    webView.loadUrl(url);
                                } else {
                                    GameActivity.openUrl((Activity) context, url, type);
                                }
                            }
                            break;
                        case "port":
                            if (!TextUtils.isEmpty(url)) {
                                if (context.getPackageName().contains(".tv") && context instanceof GameActivity) {
                                    GameActivity activity = (GameActivity) context;
                                    // port also turns on render rotation and a 16:9 video size on
                                    // the running client, when there is one, before loading.
                                    if (activity.rtcClient != null) {
                                        activity.rtcClient.setRenderRotate(true);
                                        activity.rtcClient.setVideoSize("16:9");
                                    }
                                    webView.loadUrl(url);
                                } else {
                                    GameActivity.openUrl((Activity) context, url, type);
                                }
                            }
                            break;
                        case "my_message": {
                            JSONObject param = json.optJSONObject("param");
                            // group_first is true when param is missing or its value is "1"; the
                            // default "0" gives false.
                            boolean groupFirst = param == null || "1".equals(param.optString("group_first", "0"));
                            ARouter.getInstance()
                                    .build("/account/MessageActivity")
                                    .withBoolean("Group_First", groupFirst)
                                    .navigation(context);
                            break;
                        }
                        case "chat": {
                            JSONObject param = json.optJSONObject("param");
                            if (param == null) {
                                return;
                            }
                            String userId = param.optString("user_id", "");
                            ARouter.getInstance()
                                    .build("/livechat/NormalChatActivity")
                                    .withString("User_Id", userId)
                                    .navigation(context);
                            break;
                        }
                        case "apply_group": {
                            JSONObject param = json.optJSONObject("param");
                            if (param == null) {
                                return;
                            }
                            String groupId = param.optString("group_tid", "");
                            String logSource = param.optString("log_source", "");
                            ARouter.getInstance()
                                    .build("/livechat/ApplyGroupActivity")
                                    .withString("Group_Tid", groupId)
                                    .withString("Group_Log_Source", logSource)
                                    .navigation(context);
                            break;
                        }
                        case "group_detail": {
                            JSONObject param = json.optJSONObject("param");
                            if (param == null) {
                                return;
                            }
                            String groupId = param.optString("group_tid", "");
                            ARouter.getInstance()
                                    .build("/livechat/GroupDetailActivity")
                                    .withString("Group_Tid", groupId)
                                    .navigation(context);
                            break;
                        }
                        case "group_chat": {
                            JSONObject param = json.optJSONObject("param");
                            if (param == null) {
                                return;
                            }
                            String groupId = param.optString("group_tid", "");
                            // Here the log source comes from param's type field, whereas
                            // apply_group reads log_source.
                            String logSource = param.optString("type", "");
                            ARouter.getInstance()
                                    .build("/livechat/GroupChatActivity")
                                    .withString("Group_Tid", groupId)
                                    .withString("Group_Log_Source", logSource)
                                    .navigation(context);
                            break;
                        }
                        case "profit": {
                            ARouter.getInstance()
                                    .build("/profit/MyProfitActivity")
                                    .navigation(context);
                            break;
                        }
                        case "game_detail":
                            break;
                        case "_blank":
                        default: {
                            // The default and _blank branches need a URL. param may be an object
                            // or a JSON string, since optString returns its text either way; if
                            // param cannot be parsed, title stays null.
                            if (TextUtils.isEmpty(url)) {
                                return;
                            }
                            String param = json.optString("param");
                            String title = null;
                            if (!TextUtils.isEmpty(param)) {
                                try {
                                    title = new JSONObject(param).optString("title");
                                } catch (JSONException ignored) {
                                }
                            }
                            WebViewFullScreenActivity.start((Activity) context, title, url);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON in arg is only logged, and nothing opens.
                    Logger.printStackTrace(e);
                }
            }
        }

        /**
         * The UploadHandler sees every event, even when the WebView is detached. Only a successful
         * upload with a URL reaches the page, as cg_upload_image.
         */
        public void onUploadResult(UploadHandler.UploadEvent event) {
            if (uploadHandler != null) {
                uploadHandler.onUploadEvent(event);
            }
            if (!ViewCompat.isAttachedToWindow(webView)) {
                return;
            }
            if (event.status == UploadHandler.UploadStatus.SUCCESS && !TextUtils.isEmpty(event.url)) {
                final String url = event.url;
                webView.mainHandler.post(() -> webView.callJsBridgeTwoArgs("onMessage", "cg_upload_image", url));
            }
        }

        /**
         * The location is dropped when the WebView is detached.
         */
        public void sendLocation(String json) {
            if (ViewCompat.isAttachedToWindow(webView)) {
                webView.mainHandler.post(() -> webView.callJsBridgeTwoArgs("onMessage", "location_info", json));
            }
        }

        /**
         * Serialises the whole UpgradeResponse with Gson and sends it as onAppUpgrade. Unlike
         * sendLocation, it is posted even when the WebView is detached.
         */
        public void sendUpgrade(UpgradeResponse resp) {
            Gson gson = new Gson();
            final String data = gson.toJson(resp);
            webView.mainHandler.post(() -> webView.callJsBridgeTwoArgs("onMessage", "onAppUpgrade", data));
        }

        /**
         * Reads url and game_code from the JSON in data; bad JSON leaves both empty, so capture
         * receives empty strings. A url containing limit_reached shows the frequency toast and
         * reports screenshot_frequency instead of capturing.
         */
        public final void takeScreenShot(String data) {
            Logger.d("NWebView", "onWebMsgScreenShot: " + data);
            if (screenshotHelper == null) {
                screenshotHelper = new ScreenshotHelper();
            }
            String url = "";
            String cgGameCode = "";
            try {
                JSONObject json = new JSONObject(data);
                url = json.optString("url");
                cgGameCode = json.optString("game_code");
            } catch (JSONException ignored) {
            }
            if (url.contains("limit_reached")) {
                DensityUtil.showToast(R.string.gaming_screen_shot_frequency_msg);
                ((ReporterImpl) EnhanceSdk.getReporter()).reportNormal("screenshot_frequency", null);
            } else {
                screenshotHelper.capture(webView.getContext(), url, cgGameCode);
            }
        }

        /** Set up as a page over the running game: transparent, without a loading cover or retry page. */
        public final void init() {
            setTransparent();
        }

        /**
         * A clear background and a hardware layer let the content behind show through. The
         * transparent flag then stops setState and loadUrl from drawing the cover or the retry
         * page.
         */
        public final void setTransparent() {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            transparent = true;
        }

        /**
         * Records the URL, starts the load and shows the loading cover unless the bridge is
         * transparent. It does not change state, so hiding the cover is left to setState.
         */
        public final void loadUrl(final String url) {
            Logger.info("NWebView", "loadUrl", url);
            this.url = url;
            webView.loadUrl(url);
            if (!transparent) {
                loadingOverlay.showLoading(NWebView.this, true);
            }
        }

        /**
         * Guard for all posted bridge work. It skips the work once the WebView is detached, and
         * logs exceptions instead of rethrowing them, so a failing page call does not propagate
         * out of the posted Runnable.
         */
        public void runOnUiSafely(Runnable r) {
            if (!ViewCompat.isAttachedToWindow(webView)) {
                return;
            }
            try {
                r.run();
            } catch (Exception e) {
                Logger.errorWithThrowable("NWebView", e);
            }
        }

        /**
         * Returns true when the request belongs to this bridge. Code 10000 completes the page's
         * file chooser: filePathCallback is answered once and cleared, with the picked URI, or
         * with an empty array on cancel, an oversized image or a path error. Code 10001 goes to
         * activityResultListener when present; any other code returns false.
         */
        public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 10000) {
                Uri pickImageFile;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    pickImageFile = data.getData();
                } else {
                    pickImageFile = null;
                }

                if (pickImageFile != null) {
                    try {
                        String imagePath = ActivityUtils.getRealPath(pickImageFile);
                        if (imagePath != null) {
                            File pickedImage = new File(imagePath);
                            // picked images above 5 MB are rejected
                            if (pickedImage.exists() && pickedImage.length() > 5242880L) {
                                String errMsg = CGApp.getApp().getText(R.string.common_upload_image_size_limit).toString();
                                DensityUtil.showToast(errMsg);
                                Uri[] results = new Uri[0];
                                ValueCallback<Uri[]> callback = webView.filePathCallback;
                                if (callback != null) {
                                    callback.onReceiveValue(results);
                                }
                                webView.filePathCallback = null;
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        // A failure while resolving the path answers the chooser with an empty
                        // array, so the page is not left waiting.
                        Logger.error("NWebView", "getUriPath exception! " + e);
                        String errMsg = CGApp.getApp().getText(R.string.common_upload_image_error).toString();
                        DensityUtil.showToast(errMsg);
                        Uri[] results = new Uri[0];
                        ValueCallback<Uri[]> callback = webView.filePathCallback;
                        if (callback != null) {
                            callback.onReceiveValue(results);
                        }
                        webView.filePathCallback = null;
                        return true;
                    }
                }
                // Example: a 2 MB image, or one whose path cannot be resolved to a file, is
                // returned as a one-element array; a cancelled pick gives an empty array.
                Uri[] results = pickImageFile != null ? new Uri[]{pickImageFile} : new Uri[0];
                ValueCallback<Uri[]> callback = webView.filePathCallback;
                if (callback != null) {
                    callback.onReceiveValue(results);
                }
                webView.filePathCallback = null;
                return true;
            }
            if (requestCode == 10001 && activityResultListener != null) {
                activityResultListener.onActivityResult(requestCode, resultCode, data);
                return true;
            }
            return false;
        }

        /**
         * Tells the page it is hidden through visibilitychange "false"; the WebView itself is not
         * paused here.
         */
        public final void onHidden() {
            webView.mainHandler.post(() -> webView.callJsBridgeTwoArgs("onMessage", "visibilitychange", "false"));
        }

        /**
         * Sends visibilitychange "true", then resumes the WebView.
         */
        public final void onVisible() {
            webView.mainHandler.post(() -> webView.callJsBridgeTwoArgs("onMessage", "visibilitychange", "true"));
            webView.onResume();
        }

        private NWebView outer() {
            return NWebView.this;
        }
    }

    /**
     * Every child view is created by the field initialisers, which run after super and before this
     * empty body.
     */
    public NWebView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public final WebBridge get() {
        return webBridge;
    }

    /**
     * Offers keys to the page's gamepad bridge first and falls back to normal dispatch when they
     * are not handled. A key from an unknown device is treated as a remote-control key and mapped
     * through extraKeyCodeMap. For a known device in a mode other than 0 or 1, keyCodeToButton
     * gives the button index.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        GamepadBridge gamepad = webBridge.gamepadHandler;
        boolean handled = false;
        if (gamepad != null && event != null) {
            Logger.d("GP", "onKeyEvent " + event);
            if (!gamepad.running) {
                Logger.d("GP", "page not ready to receive event.");
            } else if (gamepad.eventsBlocked) {
                Logger.d("GP", "block event");
            } else {
                GamepadBridge.DeviceState device = gamepad.deviceStates.get(event.getDeviceId(), null);
                if (device == null) {
                    Logger.error("GP", "device not connected, treat it as remote ctrl event");
                    int button = GamepadBridge.extraKeyCodeMap.get(event.getKeyCode(), -1);
                    if (button >= 0) {
                        // Remote-control keys are not tracked in keyStates, so every down and up
                        // is sent, repeats included.
                        gamepad.sendKeyEvent(event.getDeviceId(), button, event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0);
                        handled = true;
                    }
                } else if (device.mode == 0) {
                    Logger.error("GP", "device has disconnected, ignore motion event");
                } else if (device.mode == 1) {
                    Logger.error("GP", "mode not supported, ignore motion event");
                } else {
                    int keyCode = event.getKeyCode();
                    int button = GamepadBridge.keyCodeToButton.get(keyCode, -1);
                    int pressed = event.getAction() == KeyEvent.ACTION_DOWN ? 1 : 0;
                    if (button < 0) {
                        Logger.error("GP", "unknown keycode: " + event.getKeyCode());
                    } else {
                        byte[] states = device.keyStates;
                        // Repeats are filtered. Holding a key sends ACTION_DOWN repeatedly, but
                        // only the first one changes keyStates[button] from 0 to 1 and is sent;
                        // the repeats are logged, not handled, and go to normal dispatch.
                        if (pressed != states[button]) {
                            states[button] = (byte) pressed;
                            handled = gamepad.sendKeyEvent(device.deviceId, button, pressed);
                        } else {
                            Logger.d("GP", String.format(Locale.US, "duplicated state %d, ignore", (byte) pressed));
                        }
                    }
                }
            }
        }
        return handled || super.dispatchKeyEvent(event);
    }

    /**
     * Turns gamepad motion into page input. Triggers and hat become -1, 0 or 1 states passed to
     * updateAxisState, and the sticks go as raw values to motionEvent once any axis has moved more
     * than 0.05. Any event that reaches a connected device in a supported mode counts as handled,
     * even when nothing was sent.
     */
    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        GamepadBridge gamepad = webBridge.gamepadHandler;
        boolean handled = false;
        if (gamepad != null && event != null) {
            if (!gamepad.running) {
                Logger.d("GP", "page not ready to receive event.");
            } else if (gamepad.eventsBlocked) {
                Logger.d("GP", "block event");
            } else if ((0x1000611 & event.getSource()) <= 0) {
                // neither gamepad, dpad nor joystick source
                Logger.d("GP", "not game pad event, ignore: " + event);
            } else {
                GamepadBridge.DeviceState device = gamepad.deviceStates.get(event.getDeviceId(), null);
                if (device == null) {
                    Logger.error("GP", "device not connected, ignore motion event");
                } else if (device.mode == 0) {
                    Logger.error("GP", "device has disconnected, ignore motion event");
                } else if (device.mode == 1) {
                    Logger.error("GP", "mode not supported, ignore motion event");
                } else {
                    // 17 and 18 are MotionEvent.AXIS_LTRIGGER and AXIS_RTRIGGER; values within
                    // 0.05 of zero count as released.
                    float triggerLeft = event.getAxisValue(17);
                    float triggerRight = event.getAxisValue(18);
                    // Example: 0.03 gives 0, 0.6 gives 1 and -0.6 gives -1.
                    int triggerLeftState = Math.abs(triggerLeft) > 0.05F ? (triggerLeft < 0.0F ? -1 : 1) : 0;
                    int triggerRightState = Math.abs(triggerRight) > 0.05F ? (triggerRight < 0.0F ? -1 : 1) : 0;
                    gamepad.updateAxisState(device, triggerLeftState, false, 6);
                    gamepad.updateAxisState(device, triggerRightState, false, 7);
                    // 15 and 16 are MotionEvent.AXIS_HAT_X and AXIS_HAT_Y, thresholded the same
                    // way as the triggers.
                    float hatX = event.getAxisValue(15);
                    int hatXState;
                    if (Math.abs(hatX) > 0.05F) {
                        hatXState = hatX < 0.0F ? -1 : 1;
                    } else {
                        hatXState = 0;
                    }
                    float hatY = event.getAxisValue(16);
                    int hatYState;
                    if (Math.abs(hatY) > 0.05F) {
                        hatYState = hatY < 0.0F ? -1 : 1;
                    } else {
                        hatYState = 0;
                    }
                    gamepad.updateAxisState(device, hatXState, true, 14);
                    gamepad.updateAxisState(device, hatXState, false, 15);
                    gamepad.updateAxisState(device, hatYState, true, 12);
                    gamepad.updateAxisState(device, hatYState, false, 13);
                    // 0, 1, 11 and 14 are AXIS_X, AXIS_Y, AXIS_Z and AXIS_RZ, read as the left
                    // stick and then the right stick.
                    float x = event.getAxisValue(0);
                    float y = event.getAxisValue(1);
                    float z = event.getAxisValue(11);
                    float rz = event.getAxisValue(14);
                    // Dead band against the last sent values: with 0.50 stored, a new x of 0.53
                    // sends nothing, while 0.56 sends all four axes. The stored values change only
                    // on a send, so slow drift builds up until it passes 0.05.
                    if (Math.abs(device.leftStickX - x) > 0.05F || Math.abs(device.leftStickY - y) > 0.05F
                            || Math.abs(device.rightStickX - z) > 0.05F
                            || Math.abs(device.rightStickY - rz) > 0.05F) {
                        int deviceId = event.getDeviceId();
                        WebViewEx gamepadView = gamepad.webView;
                        if (gamepadView != null && ViewCompat.isAttachedToWindow(gamepadView)) {
                            Logger.d("GP", String.format(Locale.US, "ctrl %d: %f %f %f %f",
                                    deviceId, x, y, z, rz));
                            // Locale.US keeps the decimal separator a dot; %f writes six decimals.
                            gamepad.webView.evaluateJs(String.format(Locale.US,
                                    "window.NCGJsBridge.gamepad.motionEvent('%d', '%f', '%f', '%f', '%f')",
                                    deviceId, x, y, z, rz));
                        }
                        // Stored even when the WebView was detached, so the next event is compared
                        // with these values.
                        device.leftStickX = x;
                        device.leftStickY = y;
                        device.rightStickX = z;
                        device.rightStickY = rz;
                    }
                    handled = true;
                }
            }
        }
        return handled || super.dispatchGenericMotionEvent(event);
    }

    /**
     * setState compares against these two values; any other value counts as neither, so it hides
     * both the cover and the retry page and shows the WebView.
     */
    private static final int STATE_SHOW_LOADING = 1;
    private static final int STATE_SHOW_RETRY = 2;

    /**
     * URL predicate, used for errorUrlFilter and for WebBridge.urlFilter.
     */
    public interface UrlFilter {
        boolean onFilter(String url);
    }
}

/*
 * Runs one mobile cloud-game session: it sizes the video stream, opens the signalling socket,
 * authenticates, answers the remote WebRTC offer and sends player input back as space-joined text.
 * The usual order is start, then a resolution callback that reaches applyResolution and connects
 * the socket, then onConnected sends the auth request, and its result wires up the reporter and
 * the first-frame handling. Socket messages and RTC status changes come back through the listener
 * methods, which move UI work onto the main-thread handler and publish events on the shared event
 * bus. The main handler also schedules the delayed stop, the delayed disconnect and delayed input
 * sends; release cancels them all.
 */
package app.gaming;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.config.MiniConfig;
import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.download.AbstractDownloader;
import com.netease.android.cloudgame.gaming.download.MobileDownloader;
import com.netease.android.cloudgame.gaming.idle.UserIdleHandler;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView.QualityEvent;
import com.netease.android.cloudgame.gaming.ws.data.AnswerData;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.gaming.ws.data.InfoData;
import com.netease.android.cloudgame.gaming.ws.data.InputData;
import com.netease.android.cloudgame.gaming.ws.data.OfferData;
import com.netease.android.cloudgame.gaming.ws.data.QualityData;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.gaming.ws.data.ServerInputData;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.dialog.CommonDialogConfig;
import app.event.EventBusHolder;
import image.upload.ActivityResultListener;
import image.upload.EventCallback;
import app.gaming.ResolutionHandler.DefaultResolutionHandler;
import app.gaming.ResolutionHandler.ResolutionListener;
import app.gaming.ResolutionHandler.ResolutionScale;
import app.gaming.keymapping.KeyMappingController;
import app.gaming.SessionStartEvent;
import app.socket.SocketConnection;
import app.callback.ResultCallback;
import gaming.touch.ActivityUtils;
import gaming.touch.HideTimerBallController;
import app.mobile.menu.SocketConnectedEvent;
import gaming.ui.InputStateEvent.InputConnectionEvent;
import gaming.ui.QuitDialogView.QueuedItem;
import gaming.ui.QuitDialogView.QuitItem;
import gaming.ui.SessionTracker;
import com.netease.android.cloudgame.gaming.view.notify.CenterToastHandler.CenterToastEvent;
import app.log.Logger2;
import app.api.ApiPaths;
import app.core.network.NetworkMonitor2;
import app.webrtc.client.RtcApi;
import app.webrtc.client.RtcClient;
import app.EnhanceSdk;
import app.settings.ConfigFlags;
import app.settings.GamingConfig;
import app.settings.ToastConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MobileRunningContext implements SocketConnection.SocketListener, RtcApi.StatusListener, GameSession {

    /**
     * Collects RTC statistics; onConnected later routes its first-frame and stats callbacks to
     * onFirstFrame and onResolutionChanged.
     */
    public final RtcReporter rtcReporter = new RtcReporter();
    public final DeviceManager stateHolder = new DeviceManager();
    public final StateTracker eventHolder = new StateTracker();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ActivityResultListener inputManager = new ActivityResultListener();
    /** Saves the game's screenshots and lite videos; made on first use. */
    public MobileDownloader downloader;
    public final StatusHolder statusHolder = new StatusHolder();
    /**
     * Starts true so the first frame of a fresh session skips the reconnect toasts; later first
     * frames, after a reconnect, show them.
     */
    public boolean firstFrame = true;
    /**
     * Scheduled by delayStop and cancelled by pause; when it fires it stops the socket and hangs
     * up the RTC view, skipping whichever is not set yet.
     */
    public final Runnable stopRunnable = () -> {
        if (this.session != null)
            this.session.stop();
        if (this.rtcView != null)
            this.rtcView.hangUp();
    };
    public final DefaultResolutionHandler resolution = new DefaultResolutionHandler();

    public SocketConnection session;
    public RuntimeRequest request;
    public RtcClient rtcView;
    /**
     * Holds "30" until onConnected picks "high" or "30"; onResolutionChanged compares it with "30"
     * to tell the UI whether the normal rate is in use.
     */
    public String frameRate = "30";
    public UserIdleHandler idleHandler;
    public HideTimerBallController retryTimer;
    /**
     * The reconnect dialog shown by onNetworkUnreachable; it is kept so a later first frame or a
     * new dialog can post its QueuedItem exactly once and clear it.
     */
    public QuitItem pendingDialog;

    @Override
    public final RuntimeRequest getRuntimeRequest() {
        return request;
    }

    /**
     * Keeps the height from the ticket, or 720 when it is zero or less, and derives a width with
     * the screen's long-to-short side ratio, so the stream is always landscape-shaped. Example: a
     * 2400x1080 screen with no ticket height gives 2400 * 720 / 1080 = 1600, so screenSize becomes
     * 1600x720.
     */
    public void applyResolution(RuntimeRequest ticket, int screenWidth, int screenHeight) {
        ResolutionScale res = resolution.getScale();
        int height = ticket.height > 0 ? ticket.height : 720;
        float width = Math.max(screenWidth, screenHeight) * 1.0f * height / Math.min(screenWidth, screenHeight);
        res.screenSize = new Point((int) width, height);
        res.scale = new PointF(width, height);
        Logger2.logDebug("ResolutionHandler", "auth size", res.scale.x, res.scale.y);

        // designSize keeps the raw screen size, while screenSize and scale hold the derived stream
        // size.
        res.designSize = new Point(screenWidth, screenHeight);
        res.landscape = screenWidth > screenHeight;
        Point size = res.screenSize;
        Logger2.logDebug("MobileRunningContextImpl", "lastWidth",
                ticket.lastWidth, "got size", screenWidth, screenHeight, screenWidth * 1.0 /
                        (screenHeight > 0 ? screenHeight : 1),
                "resize", size.x, size.y, (size.x * 1.0) / (size.y > 0 ? size.y : 1));
        // Passes the size as a "width:height" string built from floats, so 1600x720 becomes
        // "1600.0:720.0"; skipped until a view is attached, where attachView sends the same
        // string.
        PointF scales = resolution.getScale().scale;
        if (scales != null && rtcView != null)
            rtcView.setVideoSize("" + scales.x + ":" + scales.y);
        // Writes the derived size into the session's own request rather than the ticket argument,
        // so the auth request built later in onConnected carries it.
        RuntimeRequest request = this.request;
        request.width = size.x;
        request.height = size.y;
        // Needs the socket made by start; connecting here, after the size is known, is what later
        // leads to onConnected.
        session.connect(request.socketUrl, request.encrypt, this);
    }

    @Override
    public final DeviceManager getInputDeviceHelper() {
        return stateHolder;
    }

    @Override
    public SocketConnection getRtcConnection() {
        return session;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onHide() {

    }

    public void onSocketOpened() {
    }

    public void onFirstFrame() {
        Logger2.logInfo("MobileRunningContextImpl", "rtc first frame callback");
        // Runs on every first frame, including the very first, so the input state, session
        // tracker, reporter and any pending dialog are reset before the flag is checked.
        cleanupSession(false);

        if (firstFrame) {
            firstFrame = false;
            return;
        }

        // In automatic quality mode an empty QualityEvent is posted after a reconnect, with both
        // values left null.
        if ("auto".equals(request.quality)) {
            EventBusHolder.INSTANCE.post(new QualityEvent(null, null));
        }
        boolean toastSuccess = false;
        String reconnectSuccess = ToastConfig.instance.getReconnectSuccessText();
        String wifiSsidTemp = ToastConfig.instance.getWifiChangeText();
        // A success toast is shown only when its configured text is not empty and toasts are not
        // suppressed by the flag.
        if (!reconnectSuccess.isEmpty() && !ConfigFlags.suppressToast) {
            EnhanceSdk.getReporter().reportUserAction("connect_success_toast");
            toastSuccess = true;
            EventBusHolder.INSTANCE.post(new CenterToastEvent(reconnectSuccess));
        }
        if (!wifiSsidTemp.isEmpty() && NetworkMonitor2.instance.isWifiNetwork()) {
            EnhanceSdk.getReporter().reportUserAction("wifi_change_toast");
            // When the success toast was just shown, the Wi-Fi dialog is posted 3.5 s later so it
            // does not arrive together with the toast.
            if (toastSuccess) {
                mainHandler.postDelayed(()-> EventBusHolder.INSTANCE.post(new CommonDialogConfig(wifiSsidTemp)), 3500);
            } else {
                EventBusHolder.INSTANCE.post(new CommonDialogConfig(wifiSsidTemp));
            }
        }
    }

    public void onResolutionChanged(int width, int height, String codec, String traceId) {
        boolean support60fps = isSupport60fps(codec, width, height);
        // True only while the frame rate chosen in onConnected is the plain "30".
        boolean normal = "30".equals(frameRate);
        Logger2.logDebug("MobileRunningContextImpl", "rtc resolution", width, height, codec, support60fps, frameRate);
        // The first flag of SocketConnectedEvent is true when 60 fps is not supported at this size
        // and codec.
        if (!support60fps) {
            EventBusHolder.INSTANCE.post(new SocketConnectedEvent(true,  normal));
            // The "no 1080p or 60 fps" toast is shown only while this static flag is unset, so it
            // appears at most once until something resets it; it lasts 5000 ms.
            if (!MiniConfig.initialized) {
                MiniConfig.initialized = true;
                String notSupport60FPS = CustomizeSettings.instance.getStringOrDefault(
                        "toast_msg", "user_1080p_device_no_support", ExtFunctionsKt.getStringRes(R.string.general_not_support_1080p_or_60fps));
                EventBusHolder.INSTANCE.post(new CenterToastEvent(notSupport60FPS, 5000));
            }
        } else {
            EventBusHolder.INSTANCE.post(new SocketConnectedEvent(false, normal));
        }
    }

    // Checks the hardware decoders for 60fps support, then applies the model/CPU override lists from settings
    public final boolean isSupport60fps(String format, int videoWidth, int videoHeight) {
        // The model and CPU names come from settings when set there and fall back to the device's
        // real values; the override check below uses them.
        String model = CustomizeSettings.instance.getString("apk_decoder_model_override", Build.MODEL);
        String cpuName = CustomizeSettings.instance.getString("apk_decoder_cpu_override", DevicesUtils.getCpuName(CGApp.getContext()));
        Boolean result = null;
        // Only hardware decoders count: encoders and Android's software codecs, whose names start
        // with "OMX.google" or "c2.android", are skipped.
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            String name = info.getName();
            if (name.startsWith("OMX.google") || name.startsWith("c2.android")) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (String type : types) {
                // format is matched as a substring of the MIME type, so "hevc" matches
                // "video/hevc".
                if (!TextUtils.isEmpty(type) && type.contains(format)) {
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    if (capabilities != null) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                        if (videoCapabilities != null) {
                            // A rejection sticks because true is only written while result is
                            // still null. Two matching decoders where one rejects 1920x1080 at 60
                            // fps give false, whatever the order. With no matching decoder, result
                            // stays null.
                            if (!videoCapabilities.areSizeAndRateSupported(videoWidth, videoHeight, 60.0f)) {
                                result = false;
                            } else {
                                if (result == null) {
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Support needs result to be exactly TRUE, so a null from no matching decoder gives false.
        boolean support = false;
        if (Boolean.TRUE.equals(result)) {
            // If both names are empty there is nothing to check in the override lists and the
            // decoder result stands.
            if (TextUtils.isEmpty(model) && TextUtils.isEmpty(cpuName)) {
                support = true;
            } else {
                // Otherwise a listed model or a listed CPU for this format and width turns support
                // off, even when a hardware decoder accepted 60 fps.
                support = !ActivityUtils.isResolutionInList(model, format, videoWidth)
                        && !ActivityUtils.isResolutionInList(cpuName, format, videoWidth);
            }
        }
        Logger2.logDebug("MobileRunningContextImpl", "rtc resolution isSupport60fps", videoWidth, videoHeight, format, support);
        return support;
    }

    /**
     * The layout-measured size is used only when the flag is false; when start already resolved
     * the ticket size it passes true, and this only reports. In both cases a layout size that
     * differs from the ticket size is reported as "mini_resolution_illegal" with both sizes.
     */
    public static void checkLayoutResolution(boolean runtimeUseTicket,
                                             ResolutionListener callback,
                                             RuntimeRequest request,
                                             int layoutWidth, int layoutHeight) {
        Logger2.logInfo("MobileRunningContextImpl", "layoutResolution=" + layoutWidth + "x" + layoutHeight);
        if (!runtimeUseTicket)
            callback.onResolved(layoutWidth, layoutHeight);
        if (request.ticketWidth != layoutWidth || request.ticketHeight != layoutHeight) {
            Map<String, Object> params = new HashMap<>();
            params.put("ticket_width", request.ticketWidth);
            params.put("ticket_height", request.ticketHeight);
            params.put("layout_width", layoutWidth);
            params.put("layout_height", layoutHeight);
            EnhanceSdk.getReporter().reportUserV2(ReportLevel.NORMAL, "mini_resolution_illegal", params);
        }
    }

    /**
     * Posts to the main thread, so it is safe to call from socket or RTC callbacks. With
     * closed=true it only announces the input disconnect. With closed=false it also resets the
     * session tracker, restarts the reporter and posts the pending dialog's QueuedItem once.
     */
    public final void cleanupSession(boolean closed) {
        mainHandler.post(() -> {
            EventBusHolder.INSTANCE.post(new InputConnectionEvent(closed));
            if (!closed) {
                SessionTracker.reset();
            }
            if (!closed) {
                rtcReporter.start(request, rtcView);
            }
            if (!closed) {
                if (pendingDialog != null) {
                    if (!pendingDialog.dismissed) {
                        EventBusHolder.INSTANCE.post(new QueuedItem(pendingDialog));
                        pendingDialog.dismissed = true;
                    }
                    pendingDialog = null;
                }
            }
        });
    }

    /**
     * Shares the closed path of cleanupSession, stops the reporter and calls updateStream(true);
     * onRtcStatusChange runs it at once or 2 s late, and onStop or release cancel the delayed
     * copy.
     */
    public final Runnable disconnectRunnable = () -> {
        cleanupSession(true);
        rtcReporter.stop();
        if (session != null)
            session.updateStream(true);
    };

    /**
     * Makes this context the view's status listener and applies any size already derived by
     * applyResolution, so the order of attachView and applyResolution does not matter for the
     * video size.
     */
    @Override
    public final void attachView(RtcClient view) {
        rtcView = view;
        view.statusListener = this;
        PointF scales = resolution.getScale().scale;
        if (scales != null)
            view.setVideoSize("" + scales.x + ":" + scales.y);
        GamingConfig.instance.refresh();
    }

    @Override
    public final void setQuality(String quality, SocketConnection.DataCallback callback) {
        // Does nothing before start has made the socket, so the request keeps its earlier quality.
        if (session == null) {
            return;
        }
        // Kept on the request: the menu shows it again and a reconnect asks for it.
        request.quality = quality;
        session.request(new QualityData(quality), true, callback);
    }

    @Override
    public ResolutionHandler getResolution() {
        return resolution;
    }

    @Override
    public ResultCallback<String> getResultCallback() {
        return statusHolder;
    }

    /**
     * report 玩游戏时的设备信息
     * @param gameCode 游戏id
     */
    public final void reportDeviceInfo(String gameCode) {
        // The body is {"device_info": {...}}, holding the device map plus appVersion, userAgent
        // (the same version string) and a codecs array.
        Map<String, String> info = DevicesUtils.getDeviceInfoMap();
        JSONObject object = new JSONObject(info);
        JSONObject root = new JSONObject();
        try {
            String appVersion = DevicesUtils.getAppVersion("native");
            object.put("appVersion", appVersion);
            object.put("userAgent", appVersion);

            // The codec list comes from substring checks on the "codec" entry; "h264,hevc" gives
            // ["hevc","h264"], with hevc always first, and a missing entry gives an empty array.
            JSONArray codecs = new JSONArray();
            String format = info.get("codec");
            if (format != null && format.contains("hevc")) {
                codecs.put("hevc");
            }
            if (format != null && format.contains("h264")) {
                codecs.put("h264");
            }
            object.put("codecs", codecs);
            root.put("device_info", object);
        } catch (JSONException ignored) { }
        String url = new StringBuilder()
                .append(ApiPaths.ApiConfig.baseUrl)
                .append("/api/v2/users/@me/games-playing").append("/").append(gameCode)
                .toString();
        Logger2.logLong(url, root.toString());
        // The POST goes to the games-playing path with the game code appended, and shared handler
        // instances take its result.
        SimpleHttp.PostRequest<SimpleHttp.Response> postRequest = new SimpleHttp.PostRequest<SimpleHttp.Response>(url) {{
            body = root.toString();
            failureListener = FailureHandler.INSTANCE;
            successListener = SuccessHandler.INSTANCE;
        }};
        SimpleHttp.Request.enqueue(postRequest);
    }

    /**
     * The session-start event is posted first, even when there is no request; without a request no
     * auth is sent.
     */
    @Override
    public final void onConnected(SocketConnection session) {
        mainHandler.post(() -> EventBusHolder.INSTANCE.post(new SessionStartEvent()));
        if (request != null) {
            // "high" needs both a high-performance device and support for the request's width and
            // height at 60 fps; those sizes were written by applyResolution before connecting.
            boolean highPerformance = ActivityUtils.isHighPerformance(EnhanceSdk.getContext());
            if (highPerformance) {
                highPerformance = DevicesUtils.isSupportedSize(request.width, request.height, 60);
                Logger2.logInfo("MobileRunningContextImpl", "is exist support 60fps:" + highPerformance);
            }
            // 设置分辨率 超过性能上限 -> 使用30帧
            frameRate = highPerformance ? "high" : "30";
            // An ErrorData reply is forwarded to the event bus on the main thread; a ResultData
            // reply finishes setup there.
            session.request(this.request.getMobileAuth(frameRate), false, data -> {
                if (data instanceof ErrorData) {
                    mainHandler.post(() -> EventBusHolder.INSTANCE.post(data));
                }
                if (data instanceof ResultData) {
                    mainHandler.post(() -> {
                        ActivityUtils.attachSession(this);
                        // These two hooks link the reporter back to onFirstFrame and
                        // onResolutionChanged, and they are set before start so the first
                        // callbacks are not missed.
                        rtcReporter.setPendingTask(this::onFirstFrame);
                        rtcReporter.setStatsListener(this::onResolutionChanged);
                        rtcReporter.start(request, rtcView);
                        // The ResultData info field is kept as the reporter's trace id; an
                        // InfoData message can replace it later.
                        String traceId = ((ResultData) data).info;
                        rtcReporter.setTraceId(traceId);
                        reportDeviceInfo(request.gameCode);

                        Map<String, Object> params = new HashMap<>();
                        if (getRuntimeRequest() != null) {
                            params.put("region", getRuntimeRequest().region);
                            params.put("region_name", getRuntimeRequest().regionName);
                        }
                        EnhanceSdk.getReporter().reportClientError(1999, params);
                    });
                }
            });
        }
    }

    @Override
    public final void onNetworkUnreachable() {
        Logger2.logInfo("MobileRunningContextImpl", "onSocketGiveUp");
        // Any earlier reconnect dialog is dismissed first so only one is pending at a time.
        mainHandler.post(() -> {
            dismissPendingDialog();
            // The reconnect button uses ReconnectListener; the exit button hangs up the RTC view,
            // if there is one, and finishes the activity that holds the clicked view.
            QuitItem quitItem = new QuitItem(
                    EnhanceSdk.getContext().getString(R.string.gaming_mobile_poor_net_reconnect),
                    EnhanceSdk.getContext().getString(R.string.gaming_reconnect),
                    "",
                    EnhanceSdk.getContext().getString(R.string.gaming_view_menu_exit),
                    new ReconnectListener(this),
                    view -> {
                        // 放弃重连结束当前push
                        if (rtcView != null) {
                            rtcView.hangUp();
                        }
                        Activity activity = ActivityUtils.findActivity(view);
                        if (activity != null)
                            activity.finish();
                    });
            // Stored before showing so the next first frame or the next unreachable event can
            // dismiss it.
            pendingDialog = quitItem;
            pendingDialog.show();
        });
    }

    @Override
    public final void onMessage(SocketConnection session, Data data, String from) {
        // Messages are dispatched by type and each handled branch returns; anything not matched is
        // ignored.
        if (data instanceof OfferData) {
            OfferData offer = (OfferData) data;
            // An offer is handled only when it is valid and a view is attached, otherwise it is
            // dropped. The answer goes back over the socket the offer came on, and the offer's IP
            // and RTC session are kept on the reporter.
            if (offer.isValid()) {
                if (rtcView != null) {
                    rtcView.handleRemoteOffer(offer.sdp, answer-> {
                        session.send(new AnswerData(answer));
                        Logger2.logDebug("MobileRunningContextImpl", "answer", answer);
                    });
                    rtcReporter.offerIp = offer.getOfferIp();
                    rtcReporter.rtcSession = offer.getRtcSession();
                }
            }
            return;
        }
        // A close stops the socket and hangs up the view at once, on the calling thread, and only
        // then posts the close data to the UI.
        if (data instanceof CloseData) {
            if (this.session != null) {
                this.session.stop();
            }
            if (this.rtcView != null) {
                this.rtcView.hangUp();
            }
            mainHandler.post(() -> EventBusHolder.INSTANCE.post(data));
            return;
        }
        if (data instanceof ErrorData) {
            mainHandler.post(() -> EventBusHolder.INSTANCE.post(data));
            return;
        }
        // Input disconnect and connect become InputConnectionEvent(true) and (false), and a
        // connect attaches this session again; other server input is posted as it is.
        if (data instanceof ServerInputData) {
            mainHandler.post(() -> {
                ServerInputData inputData = (ServerInputData) data;
                if (inputData.isInputDisconnect()) {
                    EventBusHolder.INSTANCE.post(new InputConnectionEvent(true));
                } else if (inputData.isInputConnect()) {
                    EventBusHolder.INSTANCE.post(new InputConnectionEvent(false));
                    ActivityUtils.attachSession(this);
                } else {
                    EventBusHolder.INSTANCE.post(data);
                }
            });
            return;
        }
        // A non-null info string replaces the reporter's trace id; null leaves it as it was.
        if (data instanceof InfoData) {
            String info = ((InfoData) data).getInfo();
            if (info != null) {
                rtcReporter.traceId = info;
            }
        }
    }

    /**
     * Arguments are joined with single spaces, so sendInput("key", 13, "down") sends "key 13
     * down"; empty calls are ignored and input is dropped while there is no socket.
     */
    @Override
    public final void sendInput(Object... args) {
        if (args.length == 0) return;
        if (session != null) {
            Data data = new InputData(TextUtils.join(" ", args));
            session.send(data);
        }
    }

    @Override
    public final void sendInputDelayed(Object... args) {
        if (args.length == 0) return;
        // The text is built at call time but sent 16 ms later from the main thread, and the socket
        // is checked when it is sent, so a release before then drops it.
        Data data = new InputData(TextUtils.join(" ", args));
        mainHandler.postDelayed(() -> {
            if (session != null) {
                session.send(data);
            }
        }, 16);
    }

    /**
     * Only IceConnectionState changes are acted on. CLOSED clears the reporter's last sample,
     * DISCONNECTED schedules the disconnect for 2 s later, and FAILED and INITFAILED disconnect at
     * once, with INITFAILED also reporting error 1006 with the description and region.
     */
    public final void onRtcStatusChange(String what, String arg, String desc) {
        Logger2.logDebug("MobileRunningContextImpl", "onRTCStatusChange", what,
                arg, desc);
        if ("IceConnectionState".equals(what)) {
            if ("CLOSED".equals(arg)) {
                mainHandler.post(new ClearLastSampleTask(rtcReporter));
            } else if ("DISCONNECTED".equals(arg)) {
                // wait recover, ignore now
                mainHandler.postDelayed(disconnectRunnable, 2000);
                return;
            } else if ("FAILED".equals(arg)) {
                disconnectRunnable.run();
            } else if ("INITFAILED".equals(arg)) {
                disconnectRunnable.run();
                Map<String, Object> params = new HashMap<>();
                params.put("errmsg", desc);
                if (request != null) {
                    params.put("region", request.region);
                    params.put("region_name", request.regionName);
                }
                EnhanceSdk.getReporter().reportClientError(1006, params);
            }
            // Reached by every ICE state except DISCONNECTED, which returns early, so any later
            // state within 2 s, such as CONNECTED, cancels the delayed disconnect. After FAILED it
            // removes a copy still pending from an earlier DISCONNECTED.
            mainHandler.removeCallbacks(disconnectRunnable);
        }
    }

    @Override
    public void onFrameSize(int num) {
    }

    /**
     * Status text goes through the same handling with an empty description.
     */
    @Override
    public final void onStatus(String text, String from) {
        onRtcStatusChange(text, from, "");
    }

    /**
     * Marks the socket paused and restarts the countdown, so repeated calls push the stop back to
     * period ms after the latest call.
     */
    @Override
    public final void delayStop(int period) {
        if (session != null)
            session.paused = true;
        mainHandler.removeCallbacks(stopRunnable);
        mainHandler.postDelayed(stopRunnable, period);
    }

    /**
     * Cancels a stop scheduled by delayStop, clears the paused mark and calls updateStream(false)
     * on the socket.
     */
    @Override
    public final void pause() {
        if (session != null)
            session.paused = false;
        mainHandler.removeCallbacks(stopRunnable);
        if (session != null)
            session.updateStream(false);
    }

    /**
     * The pending disconnect is cancelled first so it cannot run a second time after this. The
     * same closed cleanup follows, with forceRestart set on the socket before updateStream(true).
     */
    @Override
    public void onStop() {
        mainHandler.removeCallbacks(disconnectRunnable);
        cleanupSession(true);
        rtcReporter.stop();
        if (session != null) {
            session.forceRestart = true;
            session.updateStream(true);
        }
    }

    /**
     * The socket is closed and dropped, so a later start makes a new one.
     */
    @Override
    public final void release() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (rtcView != null) {
            rtcView.release();
        }

        // A null token removes every pending callback and message on the main handler, including
        // stopRunnable, disconnectRunnable, delayed input sends and the delayed Wi-Fi dialog.
        mainHandler.removeCallbacksAndMessages(null);
        rtcReporter.stop();
        if (idleHandler != null) {
            idleHandler.stopIdleTimer();
            EventBusHolder.INSTANCE.unregister(idleHandler);
        }
        // The heartbeat controller is unregistered and its hide timer is cleared and cancelled;
        // the instance stays for getHeartbeat to hand out again.
        if (retryTimer != null) {
            EventBusHolder.INSTANCE.unregister(retryTimer);
            retryTimer.scheduledTime = 0L;
            retryTimer.handler.removeCallbacks(retryTimer.hideRunnable);
        }
    }

    public final KeyMappingController keyMappingController = new KeyMappingController();

    @Override
    public KeyMappingController getKeyMappingController() {
        return keyMappingController;
    }

    @Override
    public final IRtcReporter getRtcReporter() {
        return rtcReporter;
    }

    /**
     * Disconnects the socket, releases control on the server, and marks the user as no longer
     * resumed for the idle handler; each step is skipped when its object is missing.
     */
    @Override
    public final void exitGame(Runnable callback) {
        if (session != null)
            session.disconnect();
        if (request != null)
            releaseControl(request, callback);
        if (idleHandler != null) {
            idleHandler.resumed = false;
            idleHandler.updateIdleState();
        }
    }

    @Override
    public void onIdle() {
        if (idleHandler != null) {
            idleHandler.startIdleTimer();
        }
    }

    /**
     * Same dismissal as in cleanupSession, but run right away on the calling thread; the dialog's
     * QueuedItem is posted at most once, guarded by its dismissed flag.
     */
    public final void dismissPendingDialog() {
        if (MobileRunningContext.this.pendingDialog != null) {
            QuitItem pendingDialog = MobileRunningContext.this.pendingDialog;
            if (!pendingDialog.dismissed) {
                EventBusHolder.INSTANCE.post(new QueuedItem(pendingDialog));
                pendingDialog.dismissed = true;
            }
            MobileRunningContext.this.pendingDialog = null;
        }
    }

    /**
     * Replaces the stored request with the one given. The game-code path is built from
     * this.request, which has just been set to the argument.
     */
    public final void releaseControl(RuntimeRequest request, Runnable callback) {
        this.request = request;
        SimpleHttp.ResponseListener released = new RunOnResponse(callback);
        // On failure with a callback, control is released again with no callback and the callback
        // then runs, so the caller always continues; the second attempt's failure does nothing
        // more because its callback is null.
        SimpleHttp.ErrorListener failure = (code, msg) -> {
            if (callback != null) {
                releaseControl(request, null);
                callback.run();
            }
        };
        // Playing one's own game sends DELETE to the games-playing path for the game code;
        // otherwise the live-room release_control path is used.
        if (request.isPlayingMyGame()) {
                SimpleHttp.DeleteRequest<SimpleHttp.Response> request1 = new SimpleHttp.DeleteRequest<SimpleHttp.Response>(new StringBuilder()
                        .append(ApiPaths.ApiConfig.baseUrl)
                        .append("/api/v2/users/@me/games-playing")
                        .append("/").append(this.request.gameCode)
                        .toString()) {{
                    successListener = released;
                    failureListener = failure;
                }};
                SimpleHttp.Request.enqueue(request1);
        } else {
            SimpleHttp.Request<SimpleHttp.Response> request1 = new SimpleHttp.Request<SimpleHttp.Response>(new StringBuilder()
                    .append(ApiPaths.ApiConfig.baseUrl)
                    .append("/api/v2/live-room/@me/op/release_control")
                    .toString()) {{
                    successListener = released;
                    failureListener = failure;
                }};
            SimpleHttp.Request.enqueue(request1);
        }
    }

    @Override
    public final boolean start(RuntimeRequest request) {
        // A null or not-ready request is refused with false, before any state changes.
        if (request == null || !request.isReady())
            return false;
        this.request = request;
        // An existing socket is reused, so start can run again after a stop without release.
        if (session == null) {
            session = new SocketConnection();
        }
        ResolutionListener finalCallback = new RequestCallback(this, request);
        // A session switched from another client resolves at once with its last width and the
        // request height, with no layout measurement.
        if (request.isSwitchFromOtherClient()) {
            finalCallback.onResolved(request.lastWidth, request.height);
        } else {
            // The ticket size is used only when both ticket sides are positive and the
            // "ticket_resolution_enable" setting is exactly "1".
            boolean hasTicket = request.ticketWidth > 0 && request.ticketHeight > 0;
            boolean enable = "1".equals(CustomizeSettings.instance.getString("mini_start_game", "ticket_resolution_enable"));
            boolean ignoreLayout = hasTicket && enable;
            Logger2.logDebug("MobileRunningContextImpl", "ticketResolution=" + request.ticketWidth + "x" + request.ticketHeight, "enable=" + enable, "use=" + ignoreLayout);
            boolean finalIgnoreLayout = ignoreLayout;
            // The layout size is still requested in both cases; with the ticket in use it is
            // resolved at once below, and the layout result only triggers the mismatch report.
            resolution.requestResolution((width, height) ->
                    checkLayoutResolution(finalIgnoreLayout, finalCallback, request, width, height));
            if (ignoreLayout)
                finalCallback.onResolved(request.ticketWidth, request.ticketHeight);
        }
        // The idle handler is made once per context and marked resumed and for a VIP user on every
        // start.
        if (idleHandler == null) {
            idleHandler = new UserIdleHandler(this);
        }
        idleHandler.resumed = true;
        idleHandler.vipUser = true;
        idleHandler.updateIdleState();
        Logger2.logInfo("UserIdleHandler", "idleTipTime: " + idleHandler.idleTimeMillis + ", afterTipQuitTime: "
                + idleHandler.noticeTimeMillis);
        // The run is reported as "mini_run", with the quality only when the request has one.
        Map<String, Object> params = new HashMap<>();
        String quality = request.quality;
        if (quality != null)
            params.put("quality", quality);
        EnhanceSdk.getReporter().reportUserV2(ReportLevel.NORMAL, "mini_run", params);
        return true;
    }

    @Override
    public final void onDisconnected() {
        cleanupSession(true);
    }

    /**
     * Made on first use; release unregisters it and clears its timer but keeps the instance.
     */
    @Override
    public FloatBallController getHeartbeat() {
        if (retryTimer == null) {
            retryTimer = new HideTimerBallController(true);
        }
        return retryTimer;
    }

    @Override
    public StateTracker getStateTracker() {
        return eventHolder;
    }

    @Override
    public EventCallback getEventCallback() {
        return inputManager;
    }

    /**
     * Made on first use with the application context and kept for later calls.
     */
    @Override
    public AbstractDownloader<String> getDownloader() {
        if (downloader == null) {
            downloader = new MobileDownloader(CGApp.getContext());
        }
        return downloader;
    }

}

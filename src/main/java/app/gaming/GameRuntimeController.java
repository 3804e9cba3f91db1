/*
 * Runs one cloud-gaming session over a signalling socket and a WebRTC player. start() takes a
 * ready RuntimeRequest, waits for the resolution handler's size, then connects the socket.
 * onConnected sends the auth request, and its reply goes to handleResultData. onMessage answers
 * SDP offers through the player and forwards close, error and server-input messages to the event
 * bus on the main thread. ICE state changes come in through onStatus; they schedule or cancel
 * reconnectRunnable, which flags input as lost, stops the RTC reporter and asks the socket to
 * update the stream. rtcConnection, streamPlayer and runtimeRequest are shared by every path, and
 * each path reads them into a local and skips the step when the field is null. attachView must
 * come before an offer arrives, and release() tears everything down.
 */
package app.gaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.InputDevice;

import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.idle.UserIdleHandler;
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

import app.EnhanceSdk;
import app.api.ApiPaths;
import app.callback.ResultCallback;
import app.event.EventBusHolder;
import app.gamedetail.GameDetailCallback;
import app.gamedetail.GameDetailPriority;
import app.gamedetail.GameDetailRequest;
import app.gaming.keymapping.KeyMappingController;
import app.log.LogUtil;
import app.settings.GamingConfig;
import app.socket.SocketConnection;
import app.webrtc.client.RtcApi;
import app.webrtc.client.RtcClient;
import common.text.MessageBuilder;
import gaming.touch.HideTimerBallController;
import gaming.ui.InputStateEvent;
import gaming.ui.QuitDialogView;
import gaming.ui.SessionTracker;
import image.upload.EventCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages communication with the remote server and WebRTC peer connection.
 */
public final class GameRuntimeController implements GameSession, RtcApi.StatusListener, SocketConnection.SocketListener {

    /**
     * Created lazily in start() and reused across starts; only release() sets it back to null.
     */
    public SocketConnection rtcConnection;
    /**
     * Set by attachView; onMessage ignores SDP offers while this is still null.
     */
    public RtcClient streamPlayer;
    public RuntimeRequest runtimeRequest;
    public UserIdleHandler idleHandler;
    /**
     * Null means no microphone state has been sent yet, so the next setMicEnabled call sends one
     * whatever its value; reset() returns it to null.
     */
    public Boolean micEnabled = null;
    public final KeyMappingController qualityMonitor = new KeyMappingController();
    public final RtcReporter rtcReporter = new RtcReporter();
    public final DeviceManager inputDeviceHelper = new DeviceManager();
    public final StateTracker stateTracker = new StateTracker();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * start() does not connect the socket until this handler reports a resolution.
     */
    public final ResolutionHandler sizeListenerHolder = new ResolutionHandler.CutoutResolutionHandler();
    /**
     * Either 30 or 60 after attachView; onConnected passes it into the auth request.
     */
    public int frameRate = 30;
    /**
     * Makes setMicEnabled send the remote index only once until reset() clears it.
     */
    public boolean hasSentReady = false;
    /**
     * Created lazily by getHeartbeat; release() unregisters it and cancels its pending hide.
     */
    public HideTimerBallController heartbeat;

    /**
     * Scheduled by delayStop and cancelled by pause(); it reads both fields when it runs, not when
     * it is scheduled.
     */
    public final Runnable stopRunnable = () -> {
        SocketConnection conn = rtcConnection;
        if (conn != null) {
            conn.stop();
        }
        RtcClient player = streamPlayer;
        if (player != null) {
            player.hangUp();
        }
    };

    /**
     * Posted 2 s after an ICE DISCONNECTED state and run at once on FAILED or INITFAILED. It marks
     * input as lost, stops the reporter and calls updateStream(true).
     */
    public final Runnable reconnectRunnable = () -> {
        postInputState(true);
        rtcReporter.stop();
        SocketConnection conn = rtcConnection;
        if (conn != null) {
            conn.updateStream(true);
        }
    };

    /**
     * The arguments are ignored; all state comes from the field initialisers and later calls.
     */
    @SuppressWarnings("unused")
    public GameRuntimeController(RuntimeArgs args) {
    }

    /**
     * Registers this controller as the player's status listener so ICE states reach onStatus. The
     * frame rate comes from the "high_fps" flag: true gives 60, while false or a null context
     * gives 30.
     */
    @Override
    public final void attachView(RtcClient player) {
        streamPlayer = player;
        player.statusListener = this;
        Context context = EnhanceSdk.getContext();
        boolean highFps = context != null && context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("high_fps", false);
        frameRate = highFps ? 60 : 30;
        GamingConfig.INSTANCE.refresh();
    }

    /**
     * Does nothing when no socket exists yet; the reply goes straight to the caller's callback.
     */
    @Override
    public final void setQuality(String quality, SocketConnection.DataCallback callback) {
        SocketConnection conn = rtcConnection;
        if (conn == null) {
            return;
        }
        conn.request(new QualityData(quality), true, callback);
    }

    @Override
    public final DeviceManager getInputDeviceHelper() {
        return inputDeviceHelper;
    }

    @Override
    public SocketConnection getRtcConnection() {
        return rtcConnection;
    }

    /**
     * Only a real change reaches the socket. For example, 30 to 60 calls updateStream(true), while
     * setting 30 again does nothing.
     */
    @Override
    public void setFrameRate(int frameRate) {
        if (this.frameRate != frameRate) {
            this.frameRate = frameRate;
            SocketConnection conn = rtcConnection;
            if (conn != null) {
                conn.updateStream(true);
            }
        }
    }

    /**
     * Stores the request, then picks the endpoint. A DELETE on games-playing/<gameCode> is used
     * when the user is playing their own game; otherwise the live-room release_control request is
     * used.
     */
    public final void releaseControl(RuntimeRequest request, Runnable callback) {
        runtimeRequest = request;
        SimpleHttp.ResponseListener<SimpleHttp.Response> cb2 = new RunOnResponse(callback);
        // On a failure with a callback, this retries once with a null callback and then runs the
        // callback right away. The retry's own failure therefore neither retries again nor runs
        // anything.
        SimpleHttp.FailureListener cb3 = (code, obj) -> {
            if (callback != null) {
                releaseControl(request, null);
                callback.run();
            }
        };
        if (request.isPlayingMyGame()) {
            SimpleHttp.DeleteRequest req = new SimpleHttp.DeleteRequest<SimpleHttp.Response>(
                    MessageBuilder.builder()
                            .append(ApiPaths.ApiConfig.baseUrl)
                            .append("/api/v2/users/@me/games-playing")
                            .append("/")
                            .append(runtimeRequest.gameCode)
                            .toString()) {
                {
                    onSuccess = cb2;
                    onFailure = cb3;
                }
            };
            SimpleHttp.Request.enqueue(req);
        } else {
            SimpleHttp.Request req = new SimpleHttp.Request<SimpleHttp.Response>(
                    MessageBuilder.buildUrl(
                            MessageBuilder.builder(),
                            ApiPaths.ApiConfig.baseUrl,
                            "/api/v2/live-room/@me/op/release_control")) {
                {
                    onSuccess = cb2;
                    onFailure = cb3;
                }
            };
            SimpleHttp.Request.enqueue(req);
        }
    }

    /**
     * Runs on the main thread, posted from onMessage. After syncing the mouse status, it offers
     * the simple on-screen keyboard only when the server asks for it and no gamepad is attached.
     * Payment, disconnect and connect are then handled in that order of priority, so at most one
     * of them fires.
     */
    public void handleServerInput(Data msg) {
        ServerInputData input = (ServerInputData) msg;
        input.syncMouseStatus();

        boolean hasPhysicalGamepad = false;
        int[] deviceIds = InputDevice.getDeviceIds();
        if (deviceIds != null && deviceIds.length > 0) {
            for (int id : deviceIds) {
                InputDevice dev = DeviceManager.findDevice(id);
                if (DeviceManager.isGamepad(dev)) {
                    hasPhysicalGamepad = true;
                    // The first gamepad found is enough to suppress the keyboard.
                    break;
                }
            }
        }
        if (!hasPhysicalGamepad && input.isShowKeyboardInput()) {
            InputView.KeyBoardConfig config = new InputView.KeyBoardConfig(InputView.KeyBoardType.SIMPLE_KEYBOARD, InputView.MouseType.NONE);
            EventBusHolder.INSTANCE.post(config);
        }
        if (input.isPayInput()) {
            app.mobile.menu.PaymentEvent event = new app.mobile.menu.PaymentEvent(input.getPayRequest());
            EventBusHolder.INSTANCE.post(event);
        } else if (input.isInputDisconnect()) {
            // True marks the input as disconnected, the same value postInputState(true) uses when
            // the connection is lost.
            InputStateEvent.InputConnectionEvent event = new InputStateEvent.InputConnectionEvent(true);
            EventBusHolder.INSTANCE.post(event);
        } else if (input.isInputConnect()) {
            InputStateEvent.InputConnectionEvent event = new InputStateEvent.InputConnectionEvent(false);
            EventBusHolder.INSTANCE.post(event);
            // After a reconnect of the input, the server is told the remote index again.
            sendRemoteIdx();
        }
    }

    /**
     * Receives the reply to the auth request sent in onConnected. ErrorData is forwarded to the
     * bus on the main thread. ResultData marks input as present, takes its info as the trace id,
     * reports the game as playing and sends client event 1999 with the region fields.
     */
    public void handleResultData(Data msg) {
        if (msg instanceof ErrorData) {
            mainHandler.post(() -> {
                EventBusHolder.INSTANCE.post(msg);
            });
        }
        if (msg instanceof ResultData) {
            postInputState(false);
            String info = ((ResultData) msg).info;
            if (info != null) {
                rtcReporter.traceId = info;
            }
            reportGamePlaying(runtimeRequest.gameCode);
            Map<String, String> props = new HashMap<>();
            if (runtimeRequest != null) {
                props.put("region", runtimeRequest.region);
                props.put("region_name", runtimeRequest.regionName);
            }
            ((ReporterImpl) EnhanceSdk.getReporter()).reportClientError(1999, props);
        }
    }

    /**
     * The whole body runs later on the main thread and reads runtimeRequest and streamPlayer at
     * that time. True only posts the event. False also resets SessionTracker, starts the RTC
     * reporter and sends the remote index.
     */
    public final void postInputState(final boolean hasInput) {
        mainHandler.post(() -> {
            InputStateEvent.InputConnectionEvent event = new InputStateEvent.InputConnectionEvent(hasInput);
            EventBusHolder.INSTANCE.post(event);
            if (!hasInput) {
                SessionTracker.reset();
            }
            if (!hasInput) {
                rtcReporter.start(runtimeRequest, streamPlayer);
            }
            if (!hasInput) {
                sendRemoteIdx();
            }
        });
    }

    /**
     * Builds device_info from the DevicesUtils map; the same "native" string is used for both
     * appVersion and userAgent. Codecs are matched by substring, so a codec value of "hevc,h264"
     * gives ["hevc","h264"]. A JSONException is swallowed, and the partly built payload is still
     * posted.
     */
    public final void reportGamePlaying(String gameCode) {
        Map<String, String> device = DevicesUtils.p();
        JSONObject deviceInfo = new JSONObject(device);
        JSONObject payload = new JSONObject();
        try {
            String ua = DevicesUtils.w("native");
            deviceInfo.put("appVersion", ua);
            deviceInfo.put("userAgent", ua);
            JSONArray codecs = new JSONArray();
            String deviceCodec = device.get("codec");
            if (deviceCodec != null) {
                if (deviceCodec.contains("hevc")) {
                    codecs.put("hevc");
                }
                if (deviceCodec.contains("h264")) {
                    codecs.put("h264");
                }
            }
            deviceInfo.put("codecs", codecs);
            payload.put("device_info", deviceInfo);
        } catch (JSONException e) {
        }

        String url = MessageBuilder.builder()
                .append(ApiPaths.ApiConfig.baseUrl)
                .append("/api/v2/users/@me/games-playing")
                .append("/")
                .append(gameCode)
                .toString();
        LogUtil.logRequest(url, payload.toString());
        SimpleHttp.PostRequest req = new SimpleHttp.PostRequest<SimpleHttp.Response>(url) {
            {
                body = payload.toString();
                onFailure = FailureHandler.INSTANCE;
                onSuccess = SuccessHandler.INSTANCE;
            }
        };
        SimpleHttp.Request.enqueue(req);
    }

    /**
     * Sends input command 115 with 0 and the request's remote index; nothing is sent before a
     * request exists.
     */
    public final void sendRemoteIdx() {
        if (runtimeRequest != null) {
            sendInput(115, 0, runtimeRequest.remoteIdx);
        }
    }

    /**
     * Nulling rtcConnection makes every later socket call a no-op. Clearing all main-handler
     * callbacks drops any pending stopRunnable, reconnectRunnable, delayed input or posted event.
     */
    @Override
    public final void release() {
        SocketConnection conn = rtcConnection;
        if (conn != null) {
            conn.close();
            rtcConnection = null;
        }
        RtcClient player = streamPlayer;
        if (player != null) {
            player.release();
        }
        mainHandler.removeCallbacksAndMessages(null);
        rtcReporter.stop();
        UserIdleHandler idle = idleHandler;
        if (idle != null) {
            idle.stopIdleTimer();
            EventBusHolder.INSTANCE.unregister(idle);
        }
        HideTimerBallController ball = heartbeat;
        if (ball != null) {
            EventBusHolder.INSTANCE.unregister(ball);
            ball.scheduledTime = 0L;
            ball.handler.removeCallbacks(ball.hideRunnable);
        }
    }

    @Override
    public void onResume() {
    }

    /**
     * Reverses delayStop: it clears the paused flag, cancels the pending stop and calls
     * updateStream(false).
     */
    @Override
    public final void pause() {
        SocketConnection conn = rtcConnection;
        if (conn != null) {
            conn.paused = false;
        }
        mainHandler.removeCallbacks(stopRunnable);
        SocketConnection c2 = rtcConnection;
        if (c2 != null) {
            c2.updateStream(false);
        }
    }

    /**
     * Implements {@link GameSession#onStop()}.
     */
    @Override
    public void onStop() {
        // A pending 2 s reconnect is dropped because the same steps follow at once.
        mainHandler.removeCallbacks(reconnectRunnable);
        postInputState(true);
        rtcReporter.stop();
        SocketConnection conn = rtcConnection;
        if (conn != null) {
            // Unlike reconnectRunnable, this sets forceRestart before asking for the stream
            // update.
            conn.forceRestart = true;
            rtcConnection.updateStream(true);
        }
    }

    @Override
    public void reset() {
        // Afterwards the next setMicEnabled call resends the microphone state and the remote
        // index.
        micEnabled = null;
        hasSentReady = false;
    }

    @Override
    public final void onDisconnected() {
        // The reporter is stopped on the main thread, in the same order postInputState posts to.
        mainHandler.post(rtcReporter::stop);
        postInputState(true);
    }

    @Override
    public final void onNetworkUnreachable() {
        // Hangs up on the main thread and asks the UI to show the network-unreachable quit item.
        mainHandler.post(() -> {
            RtcClient player = streamPlayer;
            if (player != null) {
                player.hangUp();
            }
            QuitDialogView.QuitItem item = new QuitDialogView.QuitItem(R.string.gaming_network_unreachable);
            EventBusHolder.INSTANCE.post(item);
        });
    }

    /**
     * Returns false and changes nothing unless the request is present and ready. Width and height
     * are written into the request before connect is called. The idle handler is created once, but
     * its game-detail request is sent on every successful start.
     */
    @Override
    public final boolean start(RuntimeRequest req) {
        if (req != null && req.isReady()) {
            runtimeRequest = req;
            if (rtcConnection == null) {
                rtcConnection = new SocketConnection();
            }
            sizeListenerHolder.requestResolution((w, h) -> {
                runtimeRequest.width = w;
                runtimeRequest.height = h;
                rtcConnection.connect(runtimeRequest.socketUrl, runtimeRequest.encrypt, this);
            });
            if (idleHandler == null) {
                idleHandler = new UserIdleHandler(this);
            }
            UserIdleHandler idle = idleHandler;
            String gameCode = runtimeRequest.gameCode;
            // Fetch the game detail for the idle handler.
            SimpleHttp.GetRequest detailRequest = new GameDetailRequest(gameCode, ApiPaths.formatUrl("/api/v2/games/%s", gameCode));
            detailRequest.onSuccess = new GameDetailCallback<>(idle);
            detailRequest.onFailure = GameDetailPriority.INSTANCE;
            SimpleHttp.Request.enqueue(detailRequest);
            return true;
        }
        return false;
    }

    /**
     * The auth request carries the current frameRate, so a setFrameRate made before connecting is
     * included.
     */
    @Override
    public final void onConnected(SocketConnection conn) {
        RuntimeRequest req = runtimeRequest;
        if (req != null) {
            conn.request(req.getAuth(frameRate), false, this::handleResultData);
        }
    }

    /**
     * Status updates carry no error text, so an INITFAILED arriving this way reports an empty
     * errmsg.
     */
    @Override
    public final void onStatus(String state, String label) {
        onIceConnectionState(state, label, "");
    }

    /**
     * Arguments are joined with spaces, so sendInput(131, 1) sends "131 1". An empty call, or a
     * call with no socket, is dropped silently.
     */
    @Override
    public final void sendInput(Object... args) {
        if (args.length == 0) {
            return;
        }
        SocketConnection conn = rtcConnection;
        if (conn != null) {
            conn.send(new InputData(TextUtils.join(" ", args)));
        }
    }

    /**
     * Replaces any earlier pending stop, so only the latest delay counts. Calls of 5000 and then
     * 1000 stop the session 1000 ms after the second call.
     */
    @Override
    public final void delayStop(int delayMs) {
        SocketConnection conn = rtcConnection;
        if (conn != null) {
            conn.paused = true;
        }
        mainHandler.removeCallbacks(stopRunnable);
        mainHandler.postDelayed(stopRunnable, delayMs);
    }

    @Override
    public void onIdle() {
        UserIdleHandler idle = idleHandler;
        if (idle != null) {
            idle.startIdleTimer();
        }
    }

    @Override
    public final RuntimeRequest getRuntimeRequest() {
        return runtimeRequest;
    }

    /**
     * Neither callback is provided by this session; both getters always return null.
     */
    @Override
    public ResultCallback<String> getResultCallback() {
        return null;
    }

    @Override
    public EventCallback getEventCallback() {
        return null;
    }

    @Override
    public StateTracker getStateTracker() {
        return stateTracker;
    }

    /**
     * The mic command, 131 with 1 or 0, and its event go out only when the state is unknown or has
     * changed. Repeating the same value does nothing beyond the one-time remote-index send.
     */
    @Override
    public final void setMicEnabled(boolean enabled) {
        Boolean m = micEnabled;
        if (m == null || !m.equals(enabled)) {
            sendInput(131, enabled ? 1 : 0);
            micEnabled = enabled;
            MicStateEvent event = new MicStateEvent(enabled, null);
            EventBusHolder.INSTANCE.post(event);
        }
        if (!hasSentReady) {
            sendRemoteIdx();
            hasSentReady = true;
        }
    }

    @Override
    public KeyMappingController getKeyMappingController() {
        return qualityMonitor;
    }

    @Override
    public final IRtcReporter getRtcReporter() {
        return rtcReporter;
    }

    /**
     * Disconnects first, then releases control; the callback runs through releaseControl's
     * listeners. The idle handler is marked as not resumed and updated.
     */
    @Override
    public final void exitGame(Runnable callback) {
        SocketConnection conn = rtcConnection;
        if (conn != null) {
            conn.disconnect();
        }
        RuntimeRequest req = runtimeRequest;
        if (req != null) {
            releaseControl(req, callback);
        }
        UserIdleHandler idle = idleHandler;
        if (idle != null) {
            idle.resumed = false;
            idle.updateIdleState();
        }
    }

    /**
     * Only "IceConnectionState" events are acted on. DISCONNECTED returns early so its delayed
     * reconnect stays pending. FAILED and INITFAILED reconnect immediately, and INITFAILED also
     * reports client event 1006 with the message and region.
     */
    public final void onIceConnectionState(String event, String state, String message) {
        if ("IceConnectionState".equals(event)) {
            if ("DISCONNECTED".equals(state)) {
                mainHandler.postDelayed(reconnectRunnable, 2000L);
                return;
            } else if ("FAILED".equals(state)) {
                reconnectRunnable.run();
            } else if ("INITFAILED".equals(state)) {
                reconnectRunnable.run();
                Map<String, String> props = new HashMap<>();
                props.put("errmsg", message);
                if (runtimeRequest != null) {
                    props.put("region", runtimeRequest.region);
                    props.put("region_name", runtimeRequest.regionName);
                }
                ((ReporterImpl) EnhanceSdk.getReporter()).reportClientError(1006, props);
            }
            // Any other state, such as a recovery within the 2 s window, cancels a pending
            // reconnect. After an immediate reconnect it is harmless.
            mainHandler.removeCallbacks(reconnectRunnable);
        }
    }

    /**
     * The message text is built now, but the socket is looked up 16 ms later on the main thread.
     * If release() runs first, the pending send is dropped.
     */
    @Override
    public final void sendInputDelayed(Object... args) {
        if (args.length == 0) {
            return;
        }
        final InputData data = new InputData(TextUtils.join(" ", args));
        mainHandler.postDelayed(() -> {
            SocketConnection conn = rtcConnection;
            if (conn != null) {
                conn.send(data);
            }
        }, 16L);
    }

    /**
     * Created once, with false passed to its constructor, and then reused.
     */
    @Override
    public FloatBallController getHeartbeat() {
        if (heartbeat == null) {
            heartbeat = new HideTimerBallController(false);
        }
        return heartbeat;
    }

    /**
     * For an offer, the microphone is received only when the user plays their own game and the
     * offer supports it. The answer goes back over the socket that delivered the offer. The
     * connection is built on RtcClient's executor after the player fields are set. Close messages
     * stop the socket, hang up and reach the bus on the main thread.
     */
    @Override
    public final void onMessage(SocketConnection conn, Data data, String rawMessage) {
        if (data instanceof OfferData) {
            OfferData offer = (OfferData) data;
            if (offer.isValid() && streamPlayer != null) {
                RuntimeRequest req = runtimeRequest;
                boolean recvMic = req != null && req.isPlayingMyGame() && offer.supportMic();
                RtcClient player = streamPlayer;
                String sdp = offer.sdp;
                // This captures the conn parameter, not the field, so the answer returns on the
                // socket that sent the offer.
                RtcApi.AnswerCallback sender = s -> conn.send(new AnswerData(s));
                player.sendRecv = recvMic;
                player.setSpeakerOn(false);
                player.answerCallback = sender;
                RtcClient.executor.execute(() -> player.actionWebrtcCreateConnect(sdp));
            }
        } else if (data instanceof CloseData) {
            SocketConnection c2 = rtcConnection;
            if (c2 != null) {
                c2.stop();
            }
            RtcClient player = streamPlayer;
            if (player != null) {
                player.hangUp();
            }
            mainHandler.post(() -> {
                EventBusHolder.INSTANCE.post(data);
            });
        } else if (data instanceof ErrorData) {
            mainHandler.post(() -> {
                EventBusHolder.INSTANCE.post(data);
            });
        } else if (data instanceof ServerInputData) {
            mainHandler.post(() -> handleServerInput(data));
        } else if (data instanceof InfoData) {
            String info = ((InfoData) data).getInfo();
            if (info != null) {
                rtcReporter.traceId = info;
            }
        }
    }

    @Override
    public ResolutionHandler getResolution() {
        return sizeListenerHolder;
    }
}

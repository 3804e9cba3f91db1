package input3;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.ws.data.InputData;
import com.netease.android.cloudgame.stub.GatewayServer;

import app.gaming.DeviceManager;
import app.gaming.GameSession;
import app.gaming.ResolutionHandler;
import app.gaming.keymapping.KeyMappingController;
import app.socket.SocketConnection;
import gaming.touch.HideTimerBallController;
import gaming.touch.LayoutUtils;

import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A game screen (as input2.InputViewTest sets it up) whose session sends input lines to the stand-in gateway. */
final class GameScreen {
    public static class Screen extends Activity implements GameSession.SessionProvider {
        static GameSession session;

        @Override
        public GameSession get() {
            return session;
        }
    }

    final GatewayServer gateway;
    final SocketConnection socket = new SocketConnection();
    final RuntimeRequest request;
    final DeviceManager devices = new DeviceManager();
    final KeyMappingController keys = new KeyMappingController();
    final ActivityController<Screen> controller;
    final Screen activity;
    final InputView input;
    final FrameLayout root;

    GameScreen(String gameCode, boolean onlyGamePad) throws Exception {
        gateway = GatewayServer.launch();
        String[] t = gateway.issueTicket("u1");
        request = RuntimeRequest.create(new JSONObject().put("gamecode", gameCode).put("uid", "u1")
                .put("token", t[0]).put("eid", t[1]).put("gateway", gateway.url()).put("width", 1280).put("height", 720),
                "cloud_pc".equals(gameCode));
        request.onlyGamePad = onlyGamePad;
        socket.connect(request.socketUrl, request.encrypt, new SocketConnection.SocketListener() {
            @Override
            public void onConnected(SocketConnection conn) {
                conn.request(request.getMobileAuth("30"), false, d -> { });
            }

            @Override
            public void onMessage(SocketConnection conn, com.netease.android.cloudgame.gaming.ws.data.Data data, String raw) {
            }

            @Override
            public void onNetworkUnreachable() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        for (long end = System.currentTimeMillis() + 5000; gateway.auths.isEmpty() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        HideTimerBallController ball = new HideTimerBallController(false);
        ResolutionHandler resolution = new ResolutionHandler.CutoutResolutionHandler();
        Screen.session = (GameSession) Proxy.newProxyInstance(GameSession.class.getClassLoader(),
                new Class[]{GameSession.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "sendInput":
                            StringBuilder line = new StringBuilder();
                            for (Object o : (Object[]) a[0]) {
                                line.append(line.length() == 0 ? "" : " ").append(o);
                            }
                            socket.send(new InputData(line.toString()));
                            return null;
                        case "getRuntimeRequest":
                            return request;
                        case "getInputDeviceHelper":
                            return devices;
                        case "getHeartbeat":
                            return ball;
                        case "getResolution":
                            return resolution;
                        case "getQualityMonitor":
                            return keys;
                        default:
                            return null;
                    }
                });
        LayoutUtils.left = LayoutUtils.top = LayoutUtils.width = LayoutUtils.height = 0;
        LayoutUtils.screenWidth = LayoutUtils.screenHeight = 0;
        LayoutUtils.absMode = false;
        controller = Robolectric.buildActivity(Screen.class).setup();
        activity = controller.get();
        root = new FrameLayout(activity);
        input = new InputView(activity, null);
        root.addView(input);
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
    }

    /** The video view at these bounds, tracked the way the game screens track it. */
    View video(int left, int top, int width, int height) {
        View video = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        CGRtcConfig.INSTANCE.addLayoutListener(video);
        root.addView(video, 0, lp);
        ShadowLooper.idleMainLooper();
        return video;
    }

    /** Runs the main looper until done holds (5 s at most). */
    static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Closes the screen, so its views leave the (static) bus, and the gateway. */
    void close() throws Exception {
        controller.pause().stop().destroy();
        socket.close();
        gateway.stop(500);
    }
}

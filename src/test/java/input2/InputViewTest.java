package input2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.Input.VirtualKeyMouseJoyPadView;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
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
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game screen's InputView: layouts switched on the bus, touches sent as mouse input lines. */
@RunWith(RobolectricTestRunner.class)
public class InputViewTest {
    public static class Screen extends Activity implements GameSession.SessionProvider {
        static GameSession session;

        @Override
        public GameSession get() {
            return session;
        }
    }

    private GatewayServer gateway;
    private final SocketConnection socket = new SocketConnection();

    @After
    public void tearDown() throws Exception {
        socket.close();
        if (gateway != null) {
            gateway.stop(500);
        }
    }

    /** A session whose input lines go to the stand-in gateway. */
    GameSession connect() throws Exception {
        gateway = GatewayServer.launch();
        String[] t = gateway.issueTicket("u1");
        RuntimeRequest request = RuntimeRequest.create(new JSONObject().put("gamecode", "g-pc").put("uid", "u1")
                .put("token", t[0]).put("eid", t[1]).put("gateway", gateway.url()).put("width", 1280).put("height", 720), true);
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
        for (long end = System.currentTimeMillis() + 5000; gateway.auths.size() < 1 && System.currentTimeMillis() < end; ) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        DeviceManager devices = new DeviceManager();
        HideTimerBallController ball = new HideTimerBallController(false);
        ResolutionHandler resolution = new ResolutionHandler.CutoutResolutionHandler();
        KeyMappingController keys = new KeyMappingController();
        return (GameSession) Proxy.newProxyInstance(GameSession.class.getClassLoader(), new Class[]{GameSession.class},
                (p, m, a) -> {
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
    }

    @Test
    public void touchAsMouseInTheOnlyMouseLayoutReachesTheGateway() throws Exception {
        Screen.session = connect();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        InputView input = new InputView(screen, null);
        screen.setContentView(input);
        LayoutUtils.absMode = false;
        InputView.KeyBoardConfig config = new InputView.KeyBoardConfig(InputView.KeyBoardType.ONLY_MOUSE,
                InputView.MouseType.TOUCH_MOUSE);
        input.on(config);
        View mouse = input.onlyMouseView.getMouseView();
        assertEquals(View.VISIBLE, mouse.getVisibility());
        assertEquals(View.GONE, input.keyMouseJoyPadView.getVisibility());
        long now = SystemClock.uptimeMillis();
        mouse.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mouse.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(gateway.awaitInput("100 0 0 0 0", 3000));
        assertTrue(gateway.awaitInput("101 0 0 0 0", 3000));
    }

    @Test
    public void comboKeysAreNumberedAndFreedNumbersReused() throws Exception {
        Screen.session = connect();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        InputView input = new InputView(screen, null);
        screen.setContentView(input);
        VirtualKeyMouseJoyPadView pad = input.keyMouseJoyPadView;
        String prefix = pad.keyNameAllocator.prefix;
        KeyMappingItem first = combo(), second = combo();
        pad.addKeyItem(first);
        pad.addKeyItem(second);
        assertEquals(prefix + "1", first.display);
        assertEquals(prefix + "2", second.display);
        View firstView = null;
        for (int i = 0; i < pad.getChildCount(); i++) {
            View child = pad.getChildAt(i);
            if (child instanceof app.gaming.keyview.KeyEditableView
                    && ((app.gaming.keyview.KeyEditableView) child).get() == first) {
                firstView = child;
            }
        }
        pad.removeKeyItem(firstView);
        KeyMappingItem third = combo();
        pad.addKeyItem(third);
        assertEquals(prefix + "1", third.display);
    }

    static KeyMappingItem combo() {
        KeyMappingItem item = new KeyMappingItem();
        item.type = 15;
        item.x = 0.5f;
        item.y = 0.5f;
        return item;
    }
}

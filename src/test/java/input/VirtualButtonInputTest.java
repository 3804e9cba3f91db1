package input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.Input.virtualview.VirtualButton;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.InputData;
import com.netease.android.cloudgame.stub.GatewayServer;

import app.gaming.GameSession;
import app.socket.SocketConnection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An on-screen keyboard key of the game screen: its press and release reach the gateway as input lines. */
@RunWith(RobolectricTestRunner.class)
public class VirtualButtonInputTest {
    /** A game screen whose session sends input lines on its gateway socket. */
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
        gateway.stop(500);
    }

    GameSession connect() throws Exception {
        gateway = GatewayServer.launch();
        String[] t = gateway.issueTicket("u1");
        RuntimeRequest request = RuntimeRequest.create(new JSONObject().put("gamecode", "g-phone").put("uid", "u1")
                .put("token", t[0]).put("eid", t[1]).put("gateway", gateway.url()).put("width", 1280).put("height", 720), false);
        List<Data> answers = new ArrayList<>();
        socket.connect(request.socketUrl, request.encrypt, new SocketConnection.SocketListener() {
            @Override
            public void onConnected(SocketConnection conn) {
                conn.request(request.getMobileAuth("30"), false, answers::add);
            }

            @Override
            public void onMessage(SocketConnection conn, Data data, String raw) {
            }

            @Override
            public void onNetworkUnreachable() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        KeyMappingPlanTest.await(() -> gateway.auths.size() == 1);
        return (GameSession) Proxy.newProxyInstance(GameSession.class.getClassLoader(), new Class[]{GameSession.class},
                (p, m, a) -> {
                    if ("sendInput".equals(m.getName())) {
                        StringBuilder line = new StringBuilder();
                        for (Object o : (Object[]) a[0]) {
                            line.append(line.length() == 0 ? "" : " ").append(o);
                        }
                        socket.send(new InputData(line.toString()));
                    }
                    return "getRuntimeRequest".equals(m.getName()) ? request : null;
                });
    }

    @Test
    public void keyPressAndReleaseReachTheGateway() throws Exception {
        Screen.session = connect();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        VirtualButton key = new VirtualButton(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.VirtualKeyCode, "29").addAttribute(R.attr.VirtualKeyName, "A").build());
        screen.setContentView(key);
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(key.isSelected());
        key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(gateway.awaitInput("104 29 A 0", 3000));
        assertTrue(gateway.awaitInput("105 29 A 0", 3000));
        assertEquals(false, key.isSelected());
    }
}

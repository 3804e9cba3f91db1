package play2;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.ws.data.AnswerData;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.InputData;
import com.netease.android.cloudgame.gaming.ws.data.OfferData;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.stub.GatewayServer;

import app.socket.SocketConnection;
import app.webrtc.client.RtcClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A session built from the launcher's ticket (RuntimeRequest) against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class TicketSessionTest {
    private GatewayServer gateway;
    private final SocketConnection socket = new SocketConnection();
    private final List<Data> messages = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.launch();
    }

    @After
    public void tearDown() throws Exception {
        socket.close();
        gateway.stop(500);
    }

    private RuntimeRequest ticket(String uid, String token, String eid, boolean pc) throws Exception {
        JSONObject json = new JSONObject().put("gamecode", pc ? "g-pc" : "g-phone").put("uid", uid)
                .put("token", token).put("eid", eid).put("gateway", gateway.url()).put("quality", "bluray")
                .put("width", 1280).put("height", 720).put("region", "hsz-1");
        return RuntimeRequest.create(json, pc);
    }

    private void play(RuntimeRequest request, Data auth, RtcClient rtc) {
        socket.connect(request.socketUrl, request.encrypt, new SocketConnection.SocketListener() {
            @Override
            public void onConnected(SocketConnection conn) {
                conn.request(auth, false, messages::add);
            }

            @Override
            public void onMessage(SocketConnection conn, Data data, String raw) {
                messages.add(data);
                if (data instanceof OfferData && rtc != null) {
                    rtc.handleRemoteOffer(((OfferData) data).sdp, answer -> conn.send(new AnswerData(answer)));
                }
            }

            @Override
            public void onNetworkUnreachable() {
            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    private RtcClient rtc() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout root = new ConstraintLayout(activity);
        activity.setContentView(root);
        RtcClient rtc = new RtcClient();
        rtc.attachView(activity, root);
        return rtc;
    }

    @Test
    public void phoneTicketAnswersOfferAndSendsInput() throws Exception {
        String[] t = gateway.issueTicket("u1");
        RuntimeRequest request = ticket("u1", t[0], t[1], false);
        assertTrue(request.isReady());
        // No blu-ray entitlement: the ticket's blu-ray is asked as "high".
        assertEquals("high", request.quality);
        RtcClient rtc = rtc();
        play(request, request.getMobileAuth("30"), rtc);
        await(() -> gateway.answers.size() == 1);
        assertEquals(1280, gateway.auths.get(0).optInt("w"));
        socket.send(new InputData("104 0 29"));
        assertTrue(gateway.awaitInput("104 0 29", 3000));
        rtc.release();
    }

    @Test
    public void pcTicketPausesAndResumes() throws Exception {
        String[] t = gateway.issueTicket("u2");
        RuntimeRequest request = ticket("u2", t[0], t[1], true);
        play(request, request.getAuth(60), rtc());
        await(() -> gateway.answers.size() == 1);
        socket.paused = true;
        socket.stop();
        await(() -> !socket.isConnected());
        socket.paused = false;
        socket.updateStream(false);
        await(() -> gateway.answers.size() == 2);
        socket.send(new InputData("131 1"));
        assertTrue(gateway.awaitInput("131 1", 3000));
    }

    @Test
    public void forgedTicketIsClosedWithQuitCode() throws Exception {
        gateway.issueTicket("u3");
        RuntimeRequest request = ticket("u3", "forged", "eid-u3", false);
        play(request, request.getMobileAuth("30"), null);
        await(() -> messages.stream().anyMatch(m -> m instanceof CloseData));
        CloseData close = (CloseData) messages.stream().filter(m -> m instanceof CloseData).findFirst().get();
        assertEquals(GatewayServer.BAD_TICKET, close.code);
    }

    @Test
    public void playingInfoGivesRequestOnlyWhenPlaying() {
        Gson gson = new Gson();
        assertEquals(null, RuntimeRequest.get(gson.fromJson("{}", UserInfoResponse.class)));
        UserInfoResponse info = gson.fromJson("{\"gateway_url\":\"ws://localhost/g\",\"game_playing\":{\"game_code\":\"g\","
                + "\"game_type\":\"cloud-mobile\",\"resolution\":{\"width\":1600,\"height\":720}}}", UserInfoResponse.class);
        RuntimeRequest request = RuntimeRequest.get(info);
        assertFalse(request.pc);
        assertEquals("ws://localhost/g", request.socketUrl);
        assertEquals(1600, request.width);
    }
}

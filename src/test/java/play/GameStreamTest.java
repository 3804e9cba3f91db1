/*
 * Runs a game session end to end against a GatewayServer launched fresh for each test. connect()
 * opens the SocketConnection with the ticket's eid and sends the auth request as soon as
 * onConnected fires. Any OfferData is answered through RtcClient, and the AnswerData goes back on
 * the same connection. Pushed messages and auth replies collect in two copy-on-write lists, and
 * the unreachable flag is volatile, so writes made from socket callbacks are visible to the test
 * thread as it polls with await. Each test issues a ticket before connecting, and tearDown closes
 * the socket before stopping the gateway.
 */
package play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.gaming.ws.data.AnswerData;
import com.netease.android.cloudgame.gaming.ws.data.AuthData;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;
import com.netease.android.cloudgame.gaming.ws.data.Data;
import com.netease.android.cloudgame.gaming.ws.data.ErrorData;
import com.netease.android.cloudgame.gaming.ws.data.InputData;
import com.netease.android.cloudgame.gaming.ws.data.MobileAuthData;
import com.netease.android.cloudgame.gaming.ws.data.OfferData;
import com.netease.android.cloudgame.gaming.ws.data.ResultData;
import com.netease.android.cloudgame.stub.GatewayServer;

import app.socket.SocketConnection;
import app.webrtc.client.RtcClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game stream as the sessions run it: the gateway socket opened with a ticket, auth, the offer
 * answered by RtcClient, input sent; and the gateway's error close with its quit code.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStreamTest {
    private GatewayServer gateway;
    private SocketConnection socket;
    /**
     * Every Data the gateway pushes, in arrival order, CloseData included; OfferData is recorded
     * here even when no RtcClient answers it.
     */
    private final List<Data> messages = new CopyOnWriteArrayList<>();
    /**
     * Filled only by the auth request's callback: a ResultData when the ticket is accepted and an
     * ErrorData when it is refused, as the tests read them.
     */
    private final List<Data> replies = new CopyOnWriteArrayList<>();
    /**
     * Set only by onNetworkUnreachable.
     */
    private volatile boolean unreachable;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.launch();
        socket = new SocketConnection();
    }

    @After
    public void tearDown() throws Exception {
        socket.close();
        gateway.stop(500);
    }

    /**
     * Uses the same polling helper as the web bridge tests, so waits behave alike in both suites.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        com.netease.android.cloudgame.GameTicket.await(done);
    }

    /** Connects with the ticket; auth is sent on connect and offers are answered by rtc. */
    private void connect(String uid, String token, String eid, Data auth, RtcClient rtc) {
        socket.connect(gateway.url(), eid, new SocketConnection.SocketListener() {
            @Override
            public void onConnected(SocketConnection conn) {
                // The request's callback puts the reply in replies, which keeps auth results apart
                // from the pushed traffic in messages.
                conn.request(auth, false, replies::add);
            }

            @Override
            public void onMessage(SocketConnection conn, Data data, String raw) {
                messages.add(data);
                // With a null rtc, as in the bad-ticket test, offers are recorded but never
                // answered.
                if (data instanceof OfferData && rtc != null) {
                    // The answer SDP arrives through a callback, and the AnswerData sent here is
                    // what gateway.answers records.
                    rtc.handleRemoteOffer(((OfferData) data).sdp, answer -> conn.send(new AnswerData(answer)));
                }
            }

            @Override
            public void onNetworkUnreachable() {
                unreachable = true;
            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    private RtcClient attachedClient() {
        // RtcClient needs a live view hierarchy: the activity is built and set up, and a
        // ConstraintLayout becomes its content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstraintLayout root = new ConstraintLayout(activity);
        activity.setContentView(root);
        RtcClient rtc = new RtcClient();
        // A null from attachView means no view was attached, so the helper fails right here
        // instead of later in the session.
        assertNotNull(rtc.attachView(activity, root));
        return rtc;
    }

    @Test
    public void phoneSessionAnswersOfferAndSendsInput() throws Exception {
        // The ticket is a pair: ticket[0] is the token carried in the auth data, and ticket[1] is
        // the eid used to open the socket.
        String[] ticket = gateway.issueTicket("u1");
        RtcClient rtc = attachedClient();
        List<String> states = new CopyOnWriteArrayList<>();
        // Each status is recorded as "what state", for example "IceConnectionState CONNECTED", so
        // a plain contains check can find it.
        rtc.statusListener = (what, state) -> states.add(what + " " + state);
        connect("u1", ticket[0], ticket[1],
                new MobileAuthData("u1", ticket[0], "g-phone", 1600, 720, "high", "h264"), rtc);

        await(() -> !replies.isEmpty());
        assertTrue(replies.get(0) instanceof ResultData);
        // The expected info carries the game code g-phone, the codec h264 and the gateway's host.
        assertEquals("c-g-phone,h264,localhost", ((ResultData) replies.get(0)).info);
        await(() -> gateway.answers.size() == 1);
        String answer = gateway.answers.get(0);
        // The answer must name the session after the game code and carry a UDP candidate; the
        // answer itself is the failure message so a mismatch shows it.
        assertTrue(answer, answer.contains("s=g-phone") && answer.contains("a=candidate:1 1 udp"));
        // This needs no await, because the answer is sent only after the connection state has been
        // reported.
        assertTrue(states.contains("IceConnectionState CONNECTED"));

        socket.send(new InputData("104 0 29"));
        // awaitInput waits up to 3000 ms for this exact input string on the gateway side.
        assertTrue(gateway.awaitInput("104 0 29", 3000));
        rtc.release();
    }

    @Test
    public void pcSessionPausesAndResumes() throws Exception {
        String[] ticket = gateway.issueTicket("u2");
        RtcClient rtc = attachedClient();
        connect("u2", ticket[0], ticket[1],
                new AuthData("u2", ticket[0], "g-pc", 1920, 1080, "high", "h264", "", 60), rtc);
        await(() -> gateway.answers.size() == 1);

        // stop() drops the socket; updateStream(false) is called only after isConnected turns
        // false, and it opens it again.
        socket.stop();
        await(() -> !socket.isConnected());
        socket.updateStream(false);
        await(() -> gateway.answers.size() == 2);
        // Resuming is a second full open: a second offer is answered, and the gateway counts two
        // opens.
        assertEquals(2, gateway.opens);
        socket.send(new InputData("131 1"));
        assertTrue(gateway.awaitInput("131 1", 3000));
    }

    @Test
    public void badTicketIsClosedWithItsQuitCode() throws Exception {
        // The ticket issued for u3 is never used; the connection carries a forged token and a
        // made-up eid.
        gateway.issueTicket("u3");
        connect("u3", "forged", "eid-u3", new MobileAuthData("u3", "forged", "g", 1280, 720, "high", "h264"), null);
        // Both the ErrorData reply and the CloseData push are awaited, since either may arrive
        // first.
        await(() -> !replies.isEmpty() && messages.stream().anyMatch(m -> m instanceof CloseData));
        assertEquals(GatewayServer.BAD_TICKET, ((ErrorData) replies.get(0)).code);
        CloseData close = (CloseData) messages.stream().filter(m -> m instanceof CloseData).findFirst().get();
        // The gateway closes with the same BAD_TICKET code it put in the auth error.
        assertEquals(GatewayServer.BAD_TICKET, close.code);
    }
}

/*
 * Checks PaymentBallHandler over a cloud-PC session against an ApiServer. The server's launch
 * setting holds the seconds of free time left. The handler polls the user endpoint and shows a
 * minutes-left ball. When the time reaches zero, it hides the ball and shows a dialog. setUp fills
 * a RecordingSession with token, user, game code and pc flag, passes it through the static
 * Screen.next, and starts the Screen activity whose game frame the handler attaches to. tearDown
 * detaches the handler before stopping the server, so no poll runs against a stopped server.
 */
package menus2;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.stub.ApiServer;

import gaming.ui.PaymentBallHandler;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The cloud-PC billing watchdog over a running game: minutes-left ball, then the buy-or-quit gate. */
@RunWith(RobolectricTestRunner.class)
public class PaymentBallTest {
    private ApiServer api;
    private RecordingSession.Screen screen;
    private final PaymentBallHandler handler = new PaymentBallHandler();

    @Before
    public void setUp() {
        api = ApiServer.start();
        RecordingSession session = new RecordingSession();
        session.request.token = "t_1";
        // The player's requests carry the token the stand-in's login gave out.
        SimpleHttp.get().headers = java.util.Collections.singletonMap("Authorization", "Bearer " + session.request.token);
        session.request.userId = "1";
        session.request.gameCode = "pc_game";
        session.request.pc = true;
        // Screen.onCreate copies next, so it must be assigned before buildActivity runs.
        RecordingSession.Screen.next = session;
        screen = Robolectric.buildActivity(RecordingSession.Screen.class).setup().get();
    }

    @After
    public void tearDown() {
        handler.detach();
        api.stop();
    }

    /**
     * Replaces the launch setting the server answers with. Later polls see the new value, so a
     * test can change the time left while the handler is running.
     */
    private void holdTimeLeft(long seconds) {
        JsonObject launch = new JsonObject();
        launch.addProperty("time_left", seconds);
        api.settings.put("launch", launch);
    }

    @Test
    public void lowFreeTimeShowsBallThenGateWhenUsedUp() throws Exception {
        // Two minutes of free time, below the point where the ball shows.
        holdTimeLeft(120);
        JsonObject offer = new JsonObject();
        offer.addProperty("price", "6");
        offer.addProperty("coins", 600);
        offer.addProperty("first_recharge", false);
        JsonArray offers = new JsonArray();
        offers.add(offer);
        JsonObject held = new JsonObject();
        held.add("offers", offers);
        api.settings.put("recharges", held);

        handler.attach(screen.game);
        await(() -> handler.notifyLayout != null && handler.notifyLayout.getVisibility() == View.VISIBLE);
        // The 120 seconds set above are expected to show as text containing 2.
        assertTrue(handler.leftText.getText().toString().contains("2"));
        // After removing "gametype=", the query must be exactly "pc". So the session's pc flag
        // picks the game type, and no other parameter is sent.
        assertEquals("pc", api.callsTo("/api/v2/users/@me").get(0).query.replace("gametype=", ""));
        await(() -> !api.callsTo("/api/v2/behaviors").isEmpty());
        assertTrue(api.callsTo("/api/v2/behaviors").get(0).query.contains("action=time_pc"));
        assertFalse(handler.state.paidPc);

        // The free time runs out before the next check (a minute later): the buy-or-quit gate.
        holdTimeLeft(0);
        // The count is taken before the clock moves. The await below then waits for a new
        // users/@me call, not the first one.
        int before = api.callsTo("/api/v2/users/@me").size();
        // Sixty-one seconds of main-looper time passes the one-minute check with a second to
        // spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        await(() -> api.callsTo("/api/v2/users/@me").size() > before);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog gate = ShadowDialog.getLatestDialog();
        assertNotNull(gate);
        // The ball is hidden once the gate is up.
        assertEquals(View.GONE, handler.notifyLayout.getVisibility());
        // Showing the gate also queries coupon_corner_mark with game_type=pc.
        assertTrue(api.callsTo("/api/v2/coupon_corner_mark").get(0).query.contains("game_type=pc"));
    }

    @Test
    public void notPlayingWaitsWithoutAskingTheServer() throws Exception {
        ((RecordingSession) screen.get()).playing = false;
        holdTimeLeft(120);
        handler.attach(screen.game);
        // The recharges call shows the handler has attached. The later idle, sleep and idle give
        // any queued poll a chance to run before the test checks that users/@me was never asked.
        await(() -> !api.callsTo("/api/v2/recharges").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(api.callsTo("/api/v2/users/@me").isEmpty());
    }
}

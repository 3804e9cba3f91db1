/*
 * Runs the PC halt-info and cloud-phone hang-up requests against a stub API server and checks what
 * each response leads to: a toast, a finished callback or a quit dialog. Host forwards quit items
 * posted on the event bus as on_quit_event to a QuitDialogView inflated over a bare activity's
 * content, so the dialog reached through the bus is the one the test clicks. setUp registers Host
 * only after the dialog exists, and tearDown unregisters it and stops the server so no handler
 * outlives its test.
 */
package menus;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.stub.ApiServer;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.mobile.MobileHangUpQuitRequest;
import gaming.ui.DurationFormatter;
import gaming.ui.HangUpRequest;
import gaming.ui.QuitDialogView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The PC halt summary and the cloud-phone hang-up cancel, with the quit dialog hosted over the game
 * view the way the notify layer hosts it (QuitItem posts reach QuitDialogView.show).
 */
@RunWith(RobolectricTestRunner.class)
public class HangUpDialogTest {
    private ApiServer api;
    private Activity screen;
    private QuitDialogView dialog;

    public final class Host {
        @Subscribe("on_quit_event")
        public void on(QuitDialogView.QuitItem item) {
            // The tests await dialog.current becoming non-null after a post.
            dialog.show(item);
        }
    }

    private final Host host = new Host();

    @Before
    public void setUp() {
        api = ApiServer.start();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout game = new FrameLayout(screen);
        screen.setContentView(game);
        // Inflating with game as root attaches the dialog's views, so findViewById on the activity
        // reaches its buttons.
        dialog = new QuitDialogView(LayoutInflater.from(screen).inflate(R.layout.gaming_view_notify_quit, game));
        EventBusHolder.bus.register(host);
    }

    @After
    public void tearDown() {
        EventBusHolder.bus.unregister(host);
        api.stop();
    }

    /**
     * Stores a halt record under pc-halt-info: begin 100 and end 3700 lie 3600 apart, the one hour
     * in the welcome toast.
     */
    private void halt(String status, int code) {
        JsonObject held = new JsonObject();
        held.addProperty("begin", 100);
        held.addProperty("end", 3700);
        held.addProperty("status", status);
        held.addProperty("close_code", code);
        api.settings.put("pc-halt-info", held);
    }

    @Test
    public void haltSummaryWelcomesBackOrAsksToRenew() throws Exception {
        AtomicInteger finished = new AtomicInteger();
        halt("halting", 0);
        // finished counts completions; the halting status calls it once.
        SimpleHttp.Request.send(new HangUpRequest(new DurationFormatter(), api.baseUrl() + "/api/v2/users/@me/pc-halt-info", finished::incrementAndGet, 120000));
        await(() -> finished.get() == 1);
        assertEquals("欢迎回来，您刚刚共挂机1小时", ShadowToast.getTextOfLatestToast());

        // A closed status with this close code leads to the renew dialog instead of a toast.
        halt("closed", 1208);
        SimpleHttp.Request.send(new HangUpRequest(new DurationFormatter(), api.baseUrl() + "/api/v2/users/@me/pc-halt-info", finished::incrementAndGet, 120000));
        await(() -> dialog.current != null);
        // Still 1: the closed case does not call the finished callback.
        assertEquals(1, finished.get());
        // The confirm button's label is the renew offer.
        Object sure = ((TextView) screen.findViewById(R.id.gaming_view_quit_sure)).getText().toString();
        assertEquals("马上续费", sure);
        screen.findViewById(R.id.gaming_view_quit_cancel).performClick();
        // Idling runs any work posted by the cancel click before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hangUpCancelToastsTheLastTimeOrOffersToQuit() throws Exception {
        JsonObject held = new JsonObject();
        // The stored 61 is expected to read as 2 min in the toast.
        held.addProperty("last_hang_up_time", 61);
        held.addProperty("last_read", false);
        api.settings.put("game-hang-up/g-phone", held);
        SimpleHttp.Request.send(new MobileHangUpQuitRequest(screen, api.baseUrl() + "/api/v2/game-hang-up", "g-phone"));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your last hang-up lasted 2 min", ShadowToast.getTextOfLatestToast());
        // The cancel request is sent with operate_type 2.
        assertEquals(2, api.callsTo("/api/v2/game-hang-up").get(0).json().get("operate_type").getAsInt());

        // A request the server refuses (no game code): the urgent notice whose only button quits.
        SimpleHttp.Request.send(new MobileHangUpQuitRequest(screen, api.baseUrl() + "/api/v2/game-hang-up", ""));
        // The refusal surfaces as a quit dialog posted on the bus.
        await(() -> dialog.current != null);
        assertTrue(dialog.current.urgent);
        // The urgent notice hides cancel, leaving the sure button as the only way out.
        assertEquals(View.GONE, screen.findViewById(R.id.gaming_view_quit_cancel).getVisibility());
        // Showing the notice alone does not close the activity; only the click below does.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.gaming_view_quit_sure).performClick();
        assertTrue(screen.isFinishing());
    }
}

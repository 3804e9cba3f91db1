/*
 * Runs both game activities under Robolectric against the gateway and API server of the
 * GameServers rule, and asserts on what those servers recorded. Each test builds its activity from
 * a GameTicket intent and waits until the gateway holds one answer. It then sends an input triple,
 * waits for the gateway to receive it, and exercises a lifecycle path. The test instance sits on
 * EventBusHolder.bus between setUp and tearDown, so its two handlers collect close and quit events
 * into seen, which the PC test polls. Every test ends by pausing, stopping and destroying its
 * controller.
 */
package core;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.RuntimeActivity;
import com.netease.android.cloudgame.gaming.ws.data.CloseData;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.GameQuitUtil;
import app.gaming.GameSession;
import gaming.ui.QuitDialogView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Both game screens run a session from a gateway ticket: offer answered, input sent, background pause, close, quit. */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {
    @Rule
    public final GameServers servers = new GameServers();
    /**
     * The bus handlers add to this list while the await lambdas stream over it. A copy-on-write
     * list lets those streams iterate without a ConcurrentModificationException if a post lands
     * mid-scan.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();

    @Subscribe("close")
    public void on(CloseData close) {
        seen.add(close);
    }

    @Subscribe("quit")
    public void on(QuitDialogView.QuitItem item) {
        seen.add(item);
    }

    @Before
    public void setUp() throws Exception {
        // Without this registration the handlers never run, seen stays empty, and the PC test's
        // awaits on CloseData and QuitItem time out.
        EventBusHolder.bus.register(this);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering keeps this instance off the shared bus, so posts from later tests never
        // reach it.
        EventBusHolder.bus.unregister(this);
    }

    @Test
    public void phoneSessionAnswersOfferSendsInputAndPausesInBackground() throws Exception {
        ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class, GameTicket.intent(MobileActivity.class, servers.gateway, "g-phone", false)).setup();
        // The activity's own get() hands back the GameSession it runs, which is used for input and
        // to check the connection.
        GameSession session = screen.get().get();
        // Input is sent only after the gateway has recorded the single answer, so it travels on an
        // established session.
        await(() -> servers.gateway.answers.size() == 1);
        session.sendInput(104, 0, 29);
        // The gateway is expected to receive the three numbers joined by spaces, waiting up to
        // 3000 for them.
        assertTrue(servers.gateway.awaitInput("104 0 29", 3000));

        // 15 s in the background stops the socket; back in the foreground it connects and authenticates again.
        screen.pause().stop();
        // Robolectric's main looper is paused, so advancing its clock 15 s runs whatever delayed
        // work the stop scheduled, including the socket shutdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(() -> !session.getRtcConnection().isConnected());
        screen.restart().resume();
        // Two auths means the first connection's auth plus the one made after returning to the
        // foreground; a count of 1 would mean no reconnect.
        await(() -> servers.gateway.auths.size() == 2);
        screen.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "land") // the cloud-PC stream takes its size from a landscape layout
    public void pcSessionShowsCloseCodeAndQuitsAfterConfirmation() throws Exception {
        ActivityController<RuntimeActivity> screen = Robolectric.buildActivity(RuntimeActivity.class, GameTicket.intent(RuntimeActivity.class, servers.gateway, "g-pc", true)).setup();
        GameSession session = screen.get().get();
        await(() -> servers.gateway.answers.size() == 1);
        session.sendInput(104, 0, 30);
        assertTrue(servers.gateway.awaitInput("104 0 30", 3000));

        // The gateway closes with code 1002, and the screen is expected to pass it on the bus as a
        // CloseData carrying that code.
        servers.gateway.sendClose(1002);
        await(() -> seen.stream().anyMatch(o -> o instanceof CloseData && ((CloseData) o).code == 1002));

        // Back asks first (nobody answers the user-info sync: the long-play text); confirming releases the game and finishes.
        screen.get().onBackPressed();
        await(() -> seen.stream().anyMatch(o -> o instanceof QuitDialogView.QuitItem));
        QuitDialogView.QuitItem quit = (QuitDialogView.QuitItem) seen.stream().filter(o -> o instanceof QuitDialogView.QuitItem).findFirst().get();
        // Back only raises the quit dialog; the activity must still be alive until the user
        // confirms.
        assertFalse(screen.get().isFinishing());
        // Confirmation is simulated by calling the item's listener directly with a null view.
        quit.sureListener.onClick(null);
        await(() -> screen.get().isFinishing());
        // Releasing the game shows up as a DELETE request to the games-playing path for code g-pc
        // in the API server's call log.
        assertTrue(servers.api.callsTo("/api/v2/users/@me/games-playing/g-pc").stream().anyMatch(c -> "DELETE".equals(c.method)));
        screen.pause().stop().destroy();
    }
}

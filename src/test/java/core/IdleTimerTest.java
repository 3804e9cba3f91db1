/*
 * Checks the UserIdleHandler timer against Robolectric's fake clock, collecting the
 * UserIdleTipEvents it posts on the bus into tips. The test posts a user-info event with free
 * seconds left and marks the handler resumed. It then advances the main looper in whole minutes to
 * cross the deadlines, posting one input action in between. tearDown stops the timer and takes
 * both the test and the handler off the bus, which relies on the test method having created idle.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.android.cloud.push.data.ResponseInputAction;
import com.netease.android.cloudgame.gaming.idle.UserIdleHandler;
import com.netease.android.cloudgame.gaming.view.notify.UserIdleTipHandler;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;

import app.event.EventBusHolder;
import app.event.Subscribe;
import gaming.ui.PaymentBallHandler;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import menus2.RecordingSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A free user idle for 25 min gets the tip; input before that moves the deadline; 4 more min quits. */
@RunWith(RobolectricTestRunner.class)
public class IdleTimerTest {
    private final List<UserIdleTipHandler.UserIdleTipEvent> tips = new CopyOnWriteArrayList<>();
    private UserIdleHandler idle;

    @Subscribe("idle")
    public void on(UserIdleTipHandler.UserIdleTipEvent event) {
        tips.add(event);
    }

    @After
    public void tearDown() {
        EventBusHolder.bus.unregister(this);
        // idle is assigned only inside the test method, so this line needs that method to have run
        // as far as its construction.
        idle.stopIdleTimer();
        EventBusHolder.bus.unregister(idle);
    }

    @Test
    public void freeUserGetsTipThenQuit() {
        EventBusHolder.bus.register(this);
        idle = new UserIdleHandler(new RecordingSession());
        // Set directly because no activity lifecycle runs in this test.
        idle.resumed = true;
        UserInfoResponse user = new UserInfoResponse();
        user.setGameFreeSecondLeft(600);
        // A user with 600 free seconds left counts as a free user, the case the idle timer applies
        // to.
        EventBusHolder.bus.post(new PaymentBallHandler.UserInfoEvent(user));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        // Input at minute 20 restarts the count. The tip deadline becomes minute 45, so no tip has
        // fired by minute 40 (20 minutes after the input), and one has fired by minute 46 (26
        // minutes after).
        EventBusHolder.bus.post(new ResponseInputAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertTrue(tips.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(1, tips.size());
        assertTrue(tips.get(0).show);

        // Answering the tip's callback with true leaves the quit countdown running. Four more
        // minutes then bring a final event with quitGame set.
        tips.get(0).callback.invoke(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(tips.get(tips.size() - 1).quitGame);
    }
}

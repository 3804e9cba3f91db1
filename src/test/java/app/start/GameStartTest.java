/*
 * Plays a game from the home screen end to end under Robolectric. The GameServers rule provides
 * the API server and the game gateway, setUp starts a PushServer and opens the home screen through
 * HomeLogin, and each test presses Start. Tests then wait on what the servers recorded: the
 * gateway's answers, auths and input lines, the API calls by path, and the push requests and
 * connections. The launcher, event bus and activity tracker are process-wide, so setUp clears what
 * earlier tests left and tearDown closes the home screen and the push socket. Phone games run as a
 * MobileGamingFragment inside HomeActivity, while PC games start RuntimeActivity.
 */
package app.start;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.HomeLogin;
import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.RuntimeActivity;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.gaming.view.notify.MobileNotifyView;
import com.netease.android.cloudgame.stub.PushServer;

import app.core.AppCore;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.gaming.queue.QueueStatusDialog;
import app.lifecycle.ActivityTracker;
import app.mobile.menu.BackPressEvent;
import app.mobile.MobileGamingFragment;
import app.ui.dialog.ScrollMessageDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * A game started as a player starts it: the home screen, its agreement and login, then Start, with the stand-in API
 * server, game gateway and push socket running as the start runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    /**
     * The tests expect this game code in the gateway's auth, the queue region, the ticket body and
     * the games-playing path.
     */
    static final String GAME = "wjdlglr_minimkt";

    @Rule
    public final GameServers servers = new GameServers();
    private PushServer push;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // One process runs every test: home screens earlier tests left open would open the game as well, and the
        // agreement's one-time setup (the activity trackers among it) ran for another test's application.
        for (Activity stale : new ArrayList<>(ActivityTracker.INSTANCE.getCreatedActivities().keySet())) {
            if (stale instanceof HomeActivity) EventBusHolder.bus.unregister(stale);
        }
        // privacyAgreed is a private static field, so it is opened with setAccessible, and
        // setBoolean(null, ...) writes the static value.
        Field agreed = AppCore.class.getDeclaredField("privacyAgreed");
        agreed.setAccessible(true);
        agreed.setBoolean(null, false);
        push = PushServer.launch();
        home = HomeLogin.open();
    }

    @After
    public void tearDown() throws Exception {
        HomeLogin.screen.pause().stop().destroy();
        push.stop(500);
    }

    /** What the stand-in server holds for the launch. */
    private JsonObject launch() {
        // computeIfAbsent makes the first call in a test create the group, and later calls add to
        // that same object. As a result, properties set before pressStart are already in the
        // server's settings when the launch asks.
        return servers.api.settings.computeIfAbsent("launch", k -> new JsonObject());
    }

    private View startButton() {
        // The id is resolved by name at run time, and the home-return test allows for
        // startButton() being null.
        return home.findViewById(home.getResources().getIdentifier("mini_start_game", "id", home.getPackageName()));
    }

    private void pressStart() throws Exception {
        View start = startButton();
        // The click waits until the button is shown, which ties it to the home screen being ready;
        // performClick alone does not check visibility.
        await(() -> start.isShown());
        start.performClick();
    }

    private MobileGamingFragment game() {
        // This is null until the launch adds the fragment under its class name, and null again
        // once quitting removes it. The tests use it as the sign that a phone game is running.
        return (MobileGamingFragment) home.getSupportFragmentManager().findFragmentByTag(MobileGamingFragment.class.getName());
    }

    static void tap(View v) {
        // Both events share the same downTime, and the UP comes 40 ms after the DOWN at (10, 10)
        // in the view's own coordinates, with no move in between.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A finger's press and lift on the home screen at the view's centre. */
    private void finger(View v) {
        GameTicket.finger(v);
        // Idling 600 ms of virtual time runs the delayed work the touch posted before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void persistentToastClosesOnATapAndTheBallOpensTheMenu() throws Exception {
        pressStart();
        // The first login of the day: the game's persistent top toast, over the game's ball.
        await(() -> game() != null && servers.gateway.answers.size() == 1 && home.mNotDisappearTopToastView.isShown());
        finger(home.mNotDisappearTopToastView.getChildAt(0));
        assertFalse(home.mNotDisappearTopToastView.isShown());
        // The menu is expected to open from a finger on the ball only after the toast has gone.
        finger(game().menuHandler.floatingHandler.ball);
        assertEquals(View.VISIBLE, game().menuHandler.menuView.getVisibility());
    }

    @Test
    public void phoneGamePlaysInTheHomeScreen() throws Exception {
        // With shake set to 1, the test later expects shakeHandler to be set and an input line
        // starting "26 " after a sensor event. The accelerometer is added before Start so that it
        // is present when the game looks for one.
        launch().addProperty("shake", 1);
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        pressStart();
        await(() -> game() != null && servers.gateway.answers.size() == 1);
        // Bandwidth and latency were measured against the stand-in, then the gateway took the login's ticket.
        assertEquals(1, servers.api.callsTo("/api/v2/network-tests").size());
        assertEquals("cg_mp7", servers.gateway.auths.get(0).getString("user_id"));
        assertEquals(GAME, servers.gateway.auths.get(0).getString("game_code"));
        // The game left its hang-up (none held: nothing to quit for) and asked for its info (shake).
        await(() -> !servers.api.callsTo("/api/v2/game-hang-up").isEmpty() && game().shakeHandler != null);
        MobileNotifyView notices = home.findViewById(R.id.gaming_notify_view);
        // quitView may never have been created, so the check passes if it is either absent or not
        // showing.
        assertTrue(notices.quitView == null || !notices.quitView.isShowing());
        // Once the gateway says the input channel is up, the loading text leaves the stream.
        await(() -> notices.loadingStatusHandler.loadingView.getVisibility() == View.GONE);

        // A tap is the phone's own pointer, scaled to the phone's screen.
        tap(home.findViewById(R.id.gaming_input_view));
        // awaitInput waits up to 3000 ms for that exact line, and the down and the up are checked
        // one after the other.
        assertTrue(servers.gateway.awaitInput("1 14 14 0", 3000));
        assertTrue(servers.gateway.awaitInput("3 14 14 0", 3000));
        // The game asked for shake: the phone's movement goes to the game.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, 9f}).build());
        await(() -> servers.gateway.inputs.stream().anyMatch(i -> i.startsWith("26 ")));

        // The payment ball checks the player's time at the pace that time asks for (minutes here), not in a loop.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Only /users/@me calls whose query is exactly "gametype=mobile" are counted, and more
        // than two in those two virtual seconds would fail the check.
        assertTrue(servers.api.callsTo("/api/v2/users/@me").stream().filter(c -> "gametype=mobile".equals(c.query)).count() <= 2);

        // Back goes to the game's menu as one event per press: DOWN then UP; an UP alone is no press.
        List<BackPressEvent> backs = new ArrayList<>();
        Object menu = new Object() {
            @Subscribe("back")
            public void on(BackPressEvent e) {
                backs.add(e);
            }
        };
        // The subscriber is registered only around the three key events and unregistered before
        // the assertion, so it collects nothing from later code.
        EventBusHolder.bus.register(menu);
        // This first UP has no DOWN before it and must not count, while the DOWN/UP pair after it
        // is the one press, so backs holds exactly 1.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        EventBusHolder.bus.unregister(menu);
        assertEquals(1, backs.size());
    }

    @Test
    public void pushDuringAPhoneGameReachesThePlayer() throws Exception {
        pressStart();
        // The test also waits for a push connection, because the broadcast below reaches only
        // clients that are connected.
        await(() -> game() != null && servers.gateway.answers.size() == 1 && !push.getConnections().isEmpty());
        // Last week's free PC time ran out: the game's payment ball hears it and the home screen's top toast says so.
        push.broadcast("{\"op\":\"pc_free_time_last_week_expired\"}");
        String expired = home.getString(R.string.gaming_pc_free_time_last_week_expired_text);
        // The check compares the toast's first child's text with the string resource, so it
        // follows the resource's wording.
        await(() -> home.mAnimDisappearTopToastView.isShown()
                && expired.equals(((android.widget.TextView) home.mAnimDisappearTopToastView.getChildAt(0)).getText().toString()));
    }

    @Test
    public void backInThePhoneGameAsksToQuitAndQuittingReturnsHome() throws Exception {
        pressStart();
        await(() -> game() != null && servers.gateway.answers.size() == 1);
        assertEquals(View.VISIBLE, game().menuHandler.floatingHandler.ball.getVisibility());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The game's package is not downloaded: the two-text question, quitting is its negative button.
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Quitting is confirmed by a DELETE on the player's games-playing entry for GAME.
        await(() -> servers.api.callsTo("/api/v2/users/@me/games-playing/" + GAME).stream().anyMatch(c -> "DELETE".equals(c.method)));
        // The home panel is back, with its Start.
        await(() -> game() == null && startButton() != null && startButton().isShown());
        // Returning home removes the game fragment but leaves HomeActivity running.
        assertFalse(home.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void pcGamePlaysInItsOwnScreen() throws Exception {
        launch().addProperty("game_type", "pc");
        pressStart();
        await(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        // android.R.id.button1 is the platform's id for a dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one found is kept in
        // started[0] and not fetched again by later polls. The array lets the lambda write it.
        await(() -> started[0] != null || (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(RuntimeActivity.class.getName(), started[0].getComponent().getClassName());
        assertNull(game());

        // Robolectric does not open the started activity by itself, so the test builds
        // RuntimeActivity from the captured intent.
        ActivityController<RuntimeActivity> screen = Robolectric.buildActivity(RuntimeActivity.class, started[0]).setup();
        InputView input = screen.get().findViewById(R.id.gaming_input_view);
        // The test also waits for the key-mouse pad and its keyboard state, which the tap below is
        // expected to reach.
        await(() -> servers.gateway.answers.size() == 1 && input.keyMouseJoyPadView != null && input.keyMouseJoyPadView.keyBoardState != null);
        tap(input);
        assertTrue(servers.gateway.awaitInput("100 0 0 0 0", 3000));

        // Seconds of play: the stream's stats (no frames yet) are sampled and reported as the game closes.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        // The report is looked for among the API calls after destroy, and it must reach
        // /api/v2/stats/real_gaming.
        await(() -> !servers.api.callsTo("/api/v2/stats/real_gaming").isEmpty());
    }

    @Test
    public void queuedStartWaitsOnThePushSocketForItsTurn() throws Exception {
        // With queue set to 1, Start has to wait in a queue.
        launch().addProperty("queue", 1);
        pressStart();
        await(() -> ShadowDialog.getLatestDialog() instanceof QueueStatusDialog);
        // The launch stops (FAIL) with the queue as its reason until the push says it is the player's turn.
        assertEquals(GameLauncher.LauncherStatus.FAIL, ((GameLauncher.DefaultLauncher) GameLauncher.instance).status);
        // push.requests("enqueue") lists the enqueue messages the push socket received, and the
        // first one must name the region "local-" plus the game code.
        assertEquals("local-" + GAME, push.requests("enqueue").get(0).getJSONObject("data").getString("region"));

        push.finishQueue(GAME);
        Intent[] turn = new Intent[1];
        // The turn's screen is started from the application, so its intent is read from the
        // application's shadow rather than from home's. The same caching trick as above keeps the
        // first intent found.
        await(() -> turn[0] != null || (turn[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PushActivity.class.getName(), turn[0].getComponent().getClassName());
        Robolectric.buildActivity(PushActivity.class, turn[0]).setup();
        // The ticket waits for the player's answer in the turn's dialog.
        assertEquals(GameLauncher.LauncherStatus.FAIL, ((GameLauncher.DefaultLauncher) GameLauncher.instance).status);
        ((ScrollMessageDialog) ShadowDialog.getLatestDialog()).sureButton.performClick();
        await(() -> game() != null && servers.gateway.answers.size() == 1);
        // get(1) is the second ticket request, the one made after the turn, and its body must
        // carry "q-" + GAME + "-1".
        assertTrue(servers.api.callsTo("/api/v2/tickets").get(1).body.contains("q-" + GAME + "-1"));
    }
}

/*
 * Drives the launcher's start of game "g1" against a local ApiServer, using an activity built by
 * Robolectric. Each test expects the launch to end in FAIL with a dialog, and no ticket request to
 * go out. setUp registers a proxy MiniPlatformManager, stores the account's UID and token, and
 * copies the auth headers onto SimpleHttp. It then resets the shared launcher's fields so that
 * status, speeds, media servers and queue state from an earlier test don't carry over. Each test
 * writes one "launch" setting, calls launch, polls with await for the end state, and then reads
 * the calls the server recorded.
 */
package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.view.dialog.GameBadNetworkDialog;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import app.core.ServiceLocator;
import app.mini.MiniPlatformManager;
import app.push.PushSettings;
import app.ui.dialog.MessageDialog;

/** A start from the launcher entry against the stand-in API server that stops before the ticket. */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {

    private ApiServer api;
    private GameLauncher.DefaultLauncher launcher;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start();
        // Every String-returning method on the proxy answers "game-1" and every other method
        // answers null, so a method with a primitive return type must not be reached through it,
        // since unboxing null throws.
        ServiceLocator.register(MiniPlatformManager.class, (MiniPlatformManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MiniPlatformManager.class}, (p, m, a) -> m.getReturnType() == String.class ? "game-1" : null));
        // Signed in as the stand-in's account u1 (its token "t_1"), as the login leaves the requests.
        PushSettings.getInstance().prefs.edit().putString("UID", "u1").putString("TOKEN", "t_1").commit();
        // The headers are read after the commit above, so the requests carry u1's UID and token;
        // reading them before the commit would miss these values.
        SimpleHttp.get().headers = PushSettings.getInstance().getAuthHeaders();
        // GameLauncher.instance is one object for the whole process, so the lines below clear
        // fields that a previous test may have left set.
        launcher = (GameLauncher.DefaultLauncher) GameLauncher.instance;
        launcher.status = GameLauncher.LauncherStatus.INIT;
        launcher.currentSpeed = launcher.mobileSpeed = launcher.pcSpeed = null;
        launcher.mediaServers = null;
        launcher.lastValidBps = 0;
        launcher.queueHelper = null;
        launcher.queueLaunch = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        api.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is twenty seconds, counted in nanoseconds from now.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            // Each pass runs pending main-looper tasks so that callbacks posted by the launcher
            // can change its state, and the sleep gives the server's threads time to answer.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more, so one that became true on the last pass still
        // passes instead of reporting a timeout.
        assertTrue("timed out", done.getAsBoolean());
    }

    private void settings(String key, Number value) {
        JsonObject s = new JsonObject();
        s.addProperty(key, value);
        // This replaces the whole "launch" group with this one key, so each test sets only the
        // value it is about.
        api.settings.put("launch", s);
    }

    @Test
    public void noTimeLeftShowsTheNoTimeDialog() throws Exception {
        // With zero time left, the launch must stop at FAIL and show a MessageDialog, and neither
        // a ticket nor a media-server request may be sent.
        settings("time_left", 0);
        launcher.launch(activity, "g1");
        await(() -> launcher.status == GameLauncher.LauncherStatus.FAIL);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals(0, api.callsTo("/api/v2/tickets").size());
        assertTrue(api.callsTo("/api/v2/media-servers").isEmpty());
    }

    @Test
    public void tooSlowNetworkShowsTheBadNetworkDialog() throws Exception {
        // A required bandwidth of 10^12 is set so that the speed measured through
        // /api/v1/speed_file falls short. The test expects the bad-network dialog, FAIL, and no
        // ticket request.
        settings("min_bandwidth", 1_000_000_000_000L);
        launcher.launch(activity, "g1");
        await(() -> ShadowDialog.getLatestDialog() instanceof GameBadNetworkDialog);
        assertEquals(GameLauncher.LauncherStatus.FAIL, launcher.status);
        assertEquals(0, api.callsTo("/api/v2/tickets").size());
        assertTrue(api.calls.stream().anyMatch(c -> c.path.equals("/api/v1/speed_file")));
    }
}

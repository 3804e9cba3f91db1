package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.gaming.view.dialog.GameBadNetworkDialog;
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import app.core.ServiceLocator;
import app.gaming.queue.QueueStatusDialog;
import app.mini.MiniGameRunner;
import app.mini.MiniPlatformManager;
import app.push.PushSettings;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.ScrollMessageDialog;

/** A start from the launcher entry against the stand-in API and push servers. */
@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {

    private ApiServer api;
    private PushServer push;
    private GameLauncher.DefaultLauncher launcher;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        api = ApiServer.start();
        push = PushServer.launch();
        ServiceLocator.register(MiniPlatformManager.class, (MiniPlatformManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MiniPlatformManager.class}, (p, m, a) -> m.getReturnType() == String.class ? "game-1" : null));
        PushSettings.getInstance().prefs.edit().putString("UID", "u1").putString("TOKEN", "t1").commit();
        MiniGameRunner runner = ServiceLocator.getNamed("push", MiniGameRunner.class);
        runner.setUrl(push.url());
        runner.start();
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
        ServiceLocator.getNamed("push", MiniGameRunner.class).stop();
        push.stop();
        api.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void settings(String key, Number value) {
        JsonObject s = new JsonObject();
        s.addProperty(key, value);
        api.settings.put("launch", s);
    }

    private Intent[] started = new Intent[1];

    private boolean screenStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) started[0] = next;
        return started[0] != null;
    }

    @Test
    public void startOpensTheGameScreenWithTheTicket() throws Exception {
        launcher.launch(activity, "g1");
        await(this::screenStarted);

        Intent intent = started[0];
        assertEquals("com.netease.android.cloudgame.gaming.MobileActivity", intent.getComponent().getClassName());
        RuntimeRequest request = (RuntimeRequest) intent.getSerializableExtra("request");
        assertEquals("g1", request.gameCode);
        assertEquals("local-g1", request.region);
        assertEquals("u1", request.userId);
        assertEquals(api.baseUrl().replace("http", "ws") + "/gateway", request.socketUrl);
        assertEquals("high", request.quality);
        assertEquals(1, api.callsTo("/api/v2/network-tests").size());
        // Bandwidth and latency were measured against the stand-in server.
        assertTrue(api.calls.stream().anyMatch(c -> c.path.equals("/api/v1/speed_file")));
        assertTrue(api.calls.stream().anyMatch(c -> c.path.equals("/api/v1/ping")));
        assertEquals(GameLauncher.LauncherStatus.SUCCESS, launcher.status);
    }

    @Test
    public void pcGameOpensTheRuntimeScreen() throws Exception {
        launcher.launch(activity, "g2_pc");
        // A PC game's trial time is unknown here, so the player confirms the start first.
        await(() -> ShadowDialog.getLatestDialog() instanceof GameConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        await(this::screenStarted);
        assertEquals("com.netease.android.cloudgame.gaming.RuntimeActivity", started[0].getComponent().getClassName());
        assertTrue(((RuntimeRequest) started[0].getSerializableExtra("request")).pc);
    }

    @Test
    public void queuedLaunchStartsWhenThePushSaysItsTurnCame() throws Exception {
        settings("queue", 1);
        launcher.launch(activity, "g1");
        await(() -> !push.requests("enqueue").isEmpty() && ShadowDialog.getLatestDialog() instanceof QueueStatusDialog);
        // The launch stops (FAIL) with the queue as its reason until the push says it is the player's turn.
        assertEquals(GameLauncher.LauncherStatus.FAIL, launcher.status);
        assertEquals("local-g1", push.requests("enqueue").get(0).getJSONObject("data").getString("region"));

        push.finishQueue("g1");
        Intent[] pushScreen = new Intent[1];
        await(() -> pushScreen[0] != null || (pushScreen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        PushActivity pushActivity = Robolectric.buildActivity(PushActivity.class, pushScreen[0]).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScrollMessageDialog);
        ((ScrollMessageDialog) dialog).sureButton.performClick();

        await(this::screenStarted);
        RuntimeRequest request = (RuntimeRequest) started[0].getSerializableExtra("request");
        assertEquals("g1", request.gameCode);
        assertTrue(api.callsTo("/api/v2/tickets").get(1).body.contains("q-g1-1"));
        assertNotNull(pushActivity);
    }

    @Test
    public void noTimeLeftShowsTheNoTimeDialog() throws Exception {
        settings("time_left", 0);
        launcher.launch(activity, "g1");
        await(() -> launcher.status == GameLauncher.LauncherStatus.FAIL);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals(0, api.callsTo("/api/v2/tickets").size());
        assertTrue(api.callsTo("/api/v2/media-servers").isEmpty());
    }

    @Test
    public void tooSlowNetworkShowsTheBadNetworkDialog() throws Exception {
        settings("min_bandwidth", 1_000_000_000_000L);
        launcher.launch(activity, "g1");
        await(() -> ShadowDialog.getLatestDialog() instanceof GameBadNetworkDialog);
        assertEquals(GameLauncher.LauncherStatus.FAIL, launcher.status);
        assertEquals(0, api.callsTo("/api/v2/tickets").size());
        assertTrue(api.calls.stream().anyMatch(c -> c.path.equals("/api/v1/speed_file")));
    }
}

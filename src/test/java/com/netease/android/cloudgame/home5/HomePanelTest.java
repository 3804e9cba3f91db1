/*
 * Drives the home activity under Robolectric against a local ApiServer that is started before each
 * test and handed to HomeLogin.close after it. Each test sets up server settings, routes or local
 * state, then opens the screen through HomeLogin with accept, open, or accept followed by login.
 * It then polls with HomeLogin.await until the server's per-path call log, a view's state or the
 * latest dialog shows the expected outcome. The view helper looks widgets up by resource name, so
 * it needs home set first. The virtual-space test changes static build values and VApi state, and
 * sets them back in a finally block so later tests see them off.
 */
package com.netease.android.cloudgame.home5;

import static com.netease.android.cloudgame.GameTicket.finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;

import com.google.gson.JsonObject;
import com.netease.android.cloudgame.HomeLogin;
import com.netease.android.cloudgame.activity.HomeActivity;
import com.netease.android.cloudgame.mini.AnnouncementDialog;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.EnhanceRoutes;
import com.netease.android.cloudgame.va.api.VApi;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.event.EventBus2;
import app.event.EventBusHolder;
import app.gaming.download.MiniDownload;
import app.lib.core.base.service.plugin.event.LiteVideoSaveEvent;
import app.lib.sdk.core.gaming.session.launcher.StartGameEvent;
import app.settings.ConfigFlags;
import app.settings.MiniConfig2;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.ScrollMessageDialog;

/** The home panel as a player starts it in landscape: logged out, then logged in, Start and Check upgrade tapped; the full game offered from the virtual space. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class HomePanelTest {
    /**
     * Created fresh for each test. Tests add routes or settings to it before opening the screen,
     * then read its call log to see what the panel requested.
     */
    ApiServer server;
    /**
     * Assigned by each test before view is called; view would throw while this is still null.
     */
    HomeActivity home;

    @Before
    public void setUp() {
        server = ApiServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including a failed one.
        com.netease.android.cloudgame.HomeLogin.close(server);
    }

    /**
     * Resolves the id from its name at runtime, so no compile-time R reference is needed.
     * getIdentifier returns 0 for an unknown name.
     */
    View view(String id) {
        return home.findViewById(home.getResources().getIdentifier(id, "id", home.getPackageName()));
    }

    @Test
    public void loggedOutPanelThenStartTappedAfterLoginStartsTheLauncher() throws Exception {
        home = HomeLogin.accept();
        // Reads the orientation from the activity's package manager entry, so this checks the
        // declared orientation rather than the emulated landscape configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                home.getPackageManager().getActivityInfo(home.getComponentName(), 0).screenOrientation);
        // the account state tells the panel it is logged out: it asks for its config
        HomeLogin.await(() -> !server.callsTo("/api/v1/micro_configs").isEmpty());
        // Before login the login button shows. The user action area is INVISIBLE rather than GONE,
        // so it still keeps its space.
        assertEquals(View.VISIBLE, view("mini_go_login").getVisibility());
        assertEquals(View.INVISIBLE, view("mini_user_action_layout").getVisibility());

        HomeLogin.login(home);
        // isShown also requires every ancestor to be visible, so this waits until the whole action
        // area is on screen, not only until its own flag is set.
        HomeLogin.await(() -> view("mini_start_game").isEnabled() && view("mini_user_action_layout").isShown());
        // no upgrade served: the failed check hides the link
        HomeLogin.await(() -> view("mini_check_upgrade").getVisibility() != View.VISIBLE);
        finger(view("mini_start_game"));
        // The tap is observed only through the request it causes for the game's record on the
        // server.
        HomeLogin.await(() -> !server.callsTo("/api/v2/games/wjdlglr_minimkt").isEmpty());
        // the game screen handed to the home screen (as the launcher does): the panel checks for an upgrade
        int checks = server.callsTo("/api/v2/micro_versions/@current").size();
        // The intent only names the game activity class. Nothing starts it; the event just carries
        // it.
        Intent game = new Intent().setClassName(home, "com.netease.android.cloudgame.gaming.MobileActivity");
        ((EventBus2) EventBusHolder.bus).post(new StartGameEvent(game));
        // Compares against the count taken before the event was posted, so only an upgrade check
        // made after StartGameEvent satisfies the wait.
        HomeLogin.await(() -> server.callsTo("/api/v2/micro_versions/@current").size() > checks);
    }

    @Test
    public void checkUpgradeDownloadsAndInstalls() throws Exception {
        // The routes must be in place before the screen opens, because the check link is tapped
        // right away.
        EnhanceRoutes routes = EnhanceRoutes.install(server, 4096, false);
        home = HomeLogin.accept();
        finger(view("mini_check_upgrade"));
        // Waits until the newest dialog is a showing ScrollMessageDialog, which is the upgrade
        // prompt here.
        HomeLogin.await(() -> ShadowDialog.getLatestDialog() instanceof ScrollMessageDialog && ShadowDialog.getLatestDialog().isShowing());
        ScrollMessageDialog dialog = (ScrollMessageDialog) ShadowDialog.getLatestDialog();
        // The first tap on the sure button starts the download. The same button later shows the
        // install string, which the next wait checks for.
        finger(dialog.sureButton);
        String install = home.getString(com.netease.android.cloudgame.mini.R.string.mini_upgrade_install);
        // contentEquals compares the String with the button's CharSequence text, which need not be
        // a String.
        HomeLogin.await(() -> install.contentEquals(dialog.sureButton.getText()) && dialog.isShowing());
        // The second tap on the same button must start an activity for the APK MIME type checked
        // below.
        finger(dialog.sureButton);
        Intent started = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", started.getType());
        // Stops the download host that EnhanceRoutes started, with zero delay; tearDown only deals
        // with the API server.
        routes.files.stop(0);
    }

    @Test
    public void installedOfficialGameIsOfferedAfterTheUpgradeCheck() throws Exception {
        JsonObject mini = new JsonObject();
        mini.addProperty("package_name", "com.game.full");
        // The mini settings name the full game's package, and the shadow package manager reports
        // that package as installed. Both must be set before the screen opens.
        server.settings.put("mini", mini);
        PackageInfo full = new PackageInfo();
        full.packageName = "com.game.full";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(full);
        home = HomeLogin.open();
        HomeLogin.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        // Compares the exact prompt text of the offer dialog.
        assertEquals("您已安装正式版游戏，是否进入正式版？", ((MessageDialog) ShadowDialog.getLatestDialog()).messageText.toString());
    }

    @Test
    public void unreadAnnouncementPopsUpAndLightsTheDot() throws Exception {
        JsonObject mini = new JsonObject();
        mini.addProperty("announcement_switch", true);
        // announcement_switch set to true in the server's mini settings turns announcements on.
        server.settings.put("mini", mini);
        home = HomeLogin.open();
        // The dialog is found by a fragment tag equal to AnnouncementDialog's class name.
        HomeLogin.await(() -> home.getSupportFragmentManager().findFragmentByTag(AnnouncementDialog.class.getName()) != null);
        // Checked only once the dialog exists, so the red dot must already be lit by then.
        assertEquals(View.VISIBLE, view("mini_anno_red").getVisibility());
    }

    @Test
    public void liteVideoBarClosesOnItsCloseButton() throws Exception {
        home = HomeLogin.accept();
        ((EventBus2) EventBusHolder.bus).post(new LiteVideoSaveEvent(true, 40));
        // Runs the queued main-thread work from the posted event, which shows the bar.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view("mini_lite_video_layout").getVisibility());
        finger(view("mini_lite_video_close"));
        // The close button hides the bar with GONE, so the bar gives up its space too.
        assertEquals(View.GONE, view("mini_lite_video_layout").getVisibility());
    }

    @Test
    public void failedGameConfigLoadsAgainWhenThePanelIsBack() throws Exception {
        // Every config request answers 500, so each load fails. Waiting for at least two calls
        // shows the panel retries on its own.
        server.route("/api/v1/micro_configs", (call, api) -> ApiServer.Reply.error(500, 500, "down"));
        home = HomeLogin.open();
        HomeLogin.await(() -> server.callsTo("/api/v1/micro_configs").size() >= 2);
        // Lets queued main-thread work settle first, so the count taken next is not raised by
        // leftovers from the failed loads.
        ShadowLooper.idleMainLooper();
        // The user fetch count before the pause. Pausing and resuming must raise it, which shows
        // the panel reloads when it comes back.
        int fetched = server.callsTo("/api/v2/users/@me").size();
        HomeLogin.screen.pause().resume();
        HomeLogin.await(() -> server.callsTo("/api/v2/users/@me").size() > fetched);
    }

    @Test
    public void fullGameGoesIntoTheVirtualSpaceAndSureLaunchesItThere() throws Exception {
        // The engine on: an arm device at API 32, the last level it runs on.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        // Reports only arm64-v8a, together with SDK_INT 32 set above, so the engine's device
        // checks pass.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        // VApi.sEnable is static and outlives this test, hence the reset in finally.
        VApi.sEnable = true;
        try {
            JsonObject mini = new JsonObject();
            mini.addProperty("package_name", "com.example.fullgame");
            server.settings.put("mini", mini);
            MiniConfig2.INSTANCE.putString2("mini", "apk_package", "com.example.fullgame");
            // Local config gives the full game's package and marks its download complete, so the
            // panel treats the file at MiniDownload's path as ready.
            MiniConfig2.INSTANCE.putBoolean("mini_store", "is_download_complete", true);
            // The downloaded full game: an APK of that package, built as the build links its resources.
            File apk = new MiniDownload.ApiImpl().getFile(), manifest = new File(apk.getParentFile(), "AndroidManifest.xml");
            // The parent directory may not exist yet in a fresh environment.
            apk.getParentFile().mkdirs();
            // aapt needs a manifest file to package; this one carries only the package attribute.
            Files.writeString(manifest.toPath(),
                    "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.fullgame\"/>");
            // Deletes any earlier file at the APK path so aapt builds it from scratch.
            apk.delete();
            // Runs aapt on the host, linking against framework resources at that system path. A
            // nonzero exit fails here, so aapt must be installed.
            assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(),
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());

            home = HomeLogin.open();
            // The offer to launch in the virtual space is a platform AlertDialog, and its positive
            // button is the sure action.
            HomeLogin.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            finger(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            // The engine reports the launch: status 0, and it stays on.
            HomeLogin.await(() -> server.callsTo("/api/v2/reports").stream().anyMatch(c -> c.body.contains("mini_va_launch")));
            // A mini_va_launch report that also carries status 0 shows the launch succeeded, not
            // only that it was reported.
            assertTrue(server.callsTo("/api/v2/reports").stream().anyMatch(c -> c.body.contains("mini_va_launch") && c.body.contains("\"status\":0")));
            // The failure flag must stay unset after the launch.
            assertFalse(ConfigFlags.isSet("VLAUNCH_FAILED"));
        } finally {
            // Sets SDK_INT to 35 and turns the VApi static state off, so later tests do not
            // inherit the engine or its installed list.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            VApi.sEnable = false;
            VApi.installed.clear();
        }
    }
}

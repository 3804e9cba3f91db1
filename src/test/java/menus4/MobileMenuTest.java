/*
 * Drives the cloud-phone screen end to end through real touch events and clicks, against the
 * per-test game and API servers from the rule. Each test uses start() to build the activity from a
 * game ticket, waits for the gateway's first answer and taps the floating ball, so the menu is
 * open when the test begins. Helpers turn screen coordinates into press, move and lift events,
 * then advance the main looper past the menu's slide so that visibility checks see the settled
 * state. Config values and server settings are put in place before start(), because the screen
 * reads them while it starts.
 */
package menus4;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.android.cloudgame.GameServers;
import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.gaming.MobileActivity;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.plugin.pay.dialog.RechargeDialog;
import com.netease.android.cloudgame.stub.DownloadRoutes;

import app.gaming.download.MiniDownload;
import app.mobile.menu.MobileMenuHandler;
import app.settings.MiniConfig2;
import gaming.faq.ui.FaqFragment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;


import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The cloud-phone floating menu in a running MobileActivity, by taps: ball opens it, outside or close shuts it; quality, quit, FAQ, restart, lite video, native-app download. */
@RunWith(RobolectricTestRunner.class)
public class MobileMenuTest {
    /**
     * The rule gives every test its own gateway and API servers, reached as servers.gateway and
     * servers.api.
     */
    @Rule
    public final GameServers servers = new GameServers();
    /**
     * The activity under test, set by start() or by a test directly; it is null when a test never
     * built one or has already destroyed it.
     */
    private ActivityController<MobileActivity> screen;

    /**
     * The null check covers a test that destroyed its own screen and cleared the field, so the
     * activity is never destroyed twice.
     */
    @After
    public void tearDown() throws Exception {
        // Closed before the rule stops the stand-ins, so its notices and menu leave the shared bus first.
        if (screen != null) screen.pause().stop().destroy();
    }

    /** Starts the cloud-phone screen on the stand-in gateway and opens its menu with a ball tap. */
    private void start() throws Exception {
        // The ticket names game "g-phone" and points the client at the rule's gateway.
        Intent intent = GameTicket.intent(MobileActivity.class, servers.gateway, "g-phone", false);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and have screen positions for tap().
        screen = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        // Waits until the gateway has recorded one answer, so the game is reached before the ball
        // is touched.
        await(() -> servers.gateway.answers.size() == 1);
        // Every test that calls start() therefore begins with the menu already open.
        tap(screen.get().menuHandler.floatingHandler.ball);
    }

    /** A finger's press and lift on the screen at (x, y), then the menu's 500 ms slide. */
    private void touch(float x, float y, float... moveTo) {
        // Every event shares the press time t as its down time; only the event times grow.
        long t = SystemClock.uptimeMillis();
        screen.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < moveTo.length; i += 2) {
            // Moves are read in pairs, so i is 0, 2, 4 and the event times are t+100, t+300, t+500
            // for three points.
            screen.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * (i + 1), MotionEvent.ACTION_MOVE, moveTo[i], moveTo[i + 1], 0));
        }
        // The lift happens where the finger ends: the last move point, or the press point when
        // there are no moves.
        float[] end = moveTo.length == 0 ? new float[]{x, y} : new float[]{moveTo[moveTo.length - 2], moveTo[moveTo.length - 1]};
        // With three move points (six values) the lift comes at t+700; with none it comes at
        // t+100, which makes a plain tap.
        screen.get().dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * (moveTo.length + 1), MotionEvent.ACTION_UP, end[0], end[1], 0));
        // Idling 600 ms runs past the 500 ms slide, so the menu has finished showing or hiding
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A tap in the middle of a shown view, where it is on the screen. */
    private void tap(View view) {
        // getLocationInWindow gives the view's top-left in window pixels, which is the same frame
        // that dispatchTouchEvent uses here.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view at (20, 40) sized 100 by 50 is touched at (70, 65).
        touch(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    @Test
    public void ballTapOpensMenuAndQuitEndsGame() throws Exception {
        // Put before start() so the server already holds this group when the screen asks for its
        // settings.
        JsonObject settings = new JsonObject();
        settings.addProperty("show_network", true);
        // The key joins the group and the game id, as the settings routes look groups up by name.
        servers.api.settings.put("common_settings/g-phone", settings);
        start();
        // the user's settings applied at start: the network overlay switch is on
        await(() -> screen.get().menuHandler.downloadPanel.netSwitch.isChecked());
        MobileMenuHandler menu = screen.get().menuHandler;
        // Visible right after start(), because start() ends with the ball tap.
        assertEquals(View.VISIBLE, menu.menuView.getVisibility());

        // The exit row is tapped at its place on the screen, so a row hidden under something else
        // would not receive it.
        tap(menu.menuView.findViewById(R.id.gaming_mobile_view_menu_exit));
        // Package not downloaded yet: the two-text confirm, quitting is its negative button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the start of the title is compared, because the dialog may add more text after it.
        assertTrue(shadowOf(confirm).getTitle().toString().startsWith(screen.get().getString(R.string.gaming_download_quit_may_stop_download_progress)));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Quitting must tell the server the game is no longer being played, with a DELETE on this
        // user game path, before the screen finishes.
        await(() -> servers.api.callsTo("/api/v2/users/@me/games-playing/g-phone").stream().anyMatch(c -> "DELETE".equals(c.method)));
        await(() -> screen.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void tapOutsideTheListOrOnCloseShutsTheMenu() throws Exception {
        start();
        MobileMenuHandler menu = screen.get().menuHandler;
        assertEquals(View.VISIBLE, menu.menuView.getVisibility());
        // Right of the 300 dp list, on the dimmed game.
        touch(500, 200);
        assertEquals(View.GONE, menu.menuView.getVisibility());
        // Closing by an outside touch brings the ball back, so the menu can be opened again by
        // tapping it.
        assertEquals(View.VISIBLE, menu.floatingHandler.ball.getVisibility());
        tap(menu.floatingHandler.ball);
        // Reopened with the ball, the menu must also close from its own close row.
        tap(menu.menuView.findViewById(R.id.gaming_mobile_view_menu_close));
        assertEquals(View.GONE, menu.menuView.getVisibility());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void chosenQualityStaysChosenAfterTheNextUserInfo() throws Exception {
        start();
        MobileMenuHandler menu = screen.get().menuHandler;
        View low = menu.menuView.findViewById(R.id.gaming_mobile_view_menu_quality_low);
        View high = menu.menuView.findViewById(R.id.gaming_mobile_view_menu_quality_high);
        // With the qualifier's 360 dp height at mdpi (1 px per dp) the screen is 360 px tall; up
        // to five drags bring the high row's bottom edge onto it.
        for (int i = 0; i < 5 && bottom(high) > 360; i++) {
            // Each drag moves the finger from y 300 to y 100 in three steps, pushing the list up
            // by up to 200 px.
            touch(150, 300, 150, 200, 150, 100);
        }
        tap(low);
        // The gateway records each quality the client asks for, so this confirms the low choice
        // was sent.
        await(() -> servers.gateway.qualities.contains("low"));
        // Reopened, the menu asks for the user's info again.
        Object before = menu.state.userInfo;
        touch(500, 200);
        tap(menu.floatingHandler.ball);
        // Compared by reference, so only a newly received info object ends the wait, even when its
        // contents are equal to the old one.
        await(() -> menu.state.userInfo != null && menu.state.userInfo != before);
        // The selection must survive the new user info rather than be reset from it.
        assertTrue(low.isSelected());
        assertFalse(high.isSelected());
        tap(high);
        // Choosing again after the refresh must still reach the gateway.
        await(() -> servers.gateway.qualities.contains("high"));
    }

    /**
     * The window y of the view's bottom edge; for example, a row at y 340 that is 48 px tall gives
     * 388, which is past a 360 px screen.
     */
    private static int bottom(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }

    @Test
    public void faqOpensHelpOverTheGame() throws Exception {
        start();
        MobileMenuHandler menu = screen.get().menuHandler;

        tap(menu.menuView.findViewById(R.id.gaming_mobile_view_menu_faq));
        // The help fragment is looked up by its class name used as the tag, and it must be visible
        // with the menu hidden.
        Fragment faq = screen.get().getSupportFragmentManager().findFragmentByTag(FaqFragment.class.getName());
        assertTrue(faq != null && faq.isVisible());
        assertEquals(View.GONE, menu.menuView.getVisibility());

        // Back closes the help and returns to the game, which keeps running.
        screen.get().onBackPressed();
        // Idling runs the pending back-stack pop before the fragment is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, screen.get().getSupportFragmentManager().findFragmentByTag(FaqFragment.class.getName()));
        assertFalse(screen.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void restartReachedByScrollingTheMenuAsksTheServerToRestartTheGame() throws Exception {
        // Set before start() so the menu builds with its restart row.
        MiniConfig2.INSTANCE.putString2("mini", "restart_game_switch", "menu");
        start();
        View restart = screen.get().menuHandler.menuView.findViewById(R.id.gaming_mobile_view_menu_restart);
        // The row starts below the screen, so the test proves that scrolling is what makes it
        // reachable.
        assertTrue(bottom(restart) > 360);
        // A finger drags the list up until the row is on the screen.
        for (int i = 0; i < 5 && bottom(restart) > 360; i++) {
            touch(150, 300, 150, 200, 150, 100);
        }
        assertTrue(bottom(restart) <= 360);
        tap(restart);
        // Restarting goes through a confirm view; its sure button is tapped where it is on the
        // screen.
        tap(screen.get().findViewById(R.id.gaming_view_quit_sure));
        // The restart call goes to the server path for this game key; the menu must be closed
        // after it.
        await(() -> !servers.api.callsTo("/api/v2/restart_game/wjdlglr_minimkt").isEmpty());
        assertEquals(View.GONE, screen.get().menuHandler.menuView.getVisibility());
    }

    @Test
    public void liteVideoLeftUnfinishedIsSavedWhenTheGameStarts() throws Exception {
        // The served content for this name and size is what the saved file must match byte for
        // byte.
        byte[] video = DownloadRoutes.content("clip.mp4", 2000);
        // An unfinished lite-video record, with the URL of the file on the API server and the name
        // to save it under, is stored before start().
        MiniConfig2.INSTANCE.putString2("mini_store", "lite_video_unfinished",
                "{\"url\":\"" + servers.api.baseUrl() + "/downloads/clip.mp4?size=2000\",\"name\":\"clip.mp4\"}");
        // Write permission is granted before start(), so the save is not held back for a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        // The file is expected in the app's own external Movies directory under the recorded name.
        File saved = new File(screen.get().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "clip.mp4");
        // The length is awaited first, so the byte comparison only runs on a complete file.
        await(() -> saved.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
    }

    /** The config offers the full game "com.example.fullgame" for download, as this apk. */
    private void offerFullGame(byte[] apk) throws Exception {
        // The four config keys switch the official download on and give the package name, the
        // download URL with its size, and the expected MD5.
        MiniConfig2.INSTANCE.putString2("mini", "download_office_switch", "true");
        MiniConfig2.INSTANCE.putString2("mini", "apk_package", "com.example.fullgame");
        MiniConfig2.INSTANCE.putString2("mini", "apk_game_office_url", servers.api.baseUrl() + "/downloads/game.apk?size=" + apk.length);
        // BigInteger(1, digest) reads the digest as a positive number, and %032x pads it to 32
        // lowercase hex digits, so a digest starting with byte 0x0a keeps its leading zero.
        MiniConfig2.INSTANCE.putString2("mini", "apk_md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
    }

    @Test
    public void downloadButtonFetchesTheNativeAppOverMobileDataOnceConfirmed() throws Exception {
        byte[] apk = DownloadRoutes.content("game.apk", 300_000);
        offerFullGame(apk);
        start();
        MobileMenuHandler menu = screen.get().menuHandler;
        // Any file left by an earlier test is removed, so the download starts from nothing.
        menu.downloadPanel.downloadTask.getFile().delete();

        menu.menuView.findViewById(R.id.gaming_mobile_view_menu_download_btn).performClick();
        // Idling lets the click's dialog show before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's network is mobile data: the size prompt comes first.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        // After status 4 the file must hold exactly the served bytes.
        await(() -> menu.state.downloadStatus == 4);
        assertArrayEquals(apk, Files.readAllBytes(menu.downloadPanel.downloadTask.getFile().toPath()));
    }

    @Test
    public void downloadTipShowsThePercentOfThePackagesOwnSize() throws Exception {
        // Part way through, the tip reads the share of the package's real size that has arrived.
        byte[] apk = DownloadRoutes.content("game.apk", 300_000);
        offerFullGame(apk);
        start();
        MobileMenuHandler menu = screen.get().menuHandler;
        menu.downloadPanel.downloadTask.getFile().delete();
        // The latch is set before the click, so the server's download route stops after its first
        // part until it is released.
        DownloadRoutes.hold = new java.util.concurrent.CountDownLatch(1);
        try {
            menu.menuView.findViewById(R.id.gaming_mobile_view_menu_download_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
            // The stand-in holds the answer after its first 65536 bytes: 21% of 300000.
            await(() -> menu.downloadPanel.downloadTask.getFileCurrentLength() == 65536);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen.get().getString(R.string.gaming_download_progress_text) + "21%",
                    menu.downloadPanel.downloadTip.getText().toString());
        } finally {
            // Released in finally, so a failed assertion cannot leave the server's route blocked
            // for later tests; the field is cleared so later downloads are not held.
            DownloadRoutes.hold.countDown();
            DownloadRoutes.hold = null;
        }
        // The rest of the download is awaited, so it does not carry on past the test.
        await(() -> menu.state.downloadStatus == 4);
    }

    @Test
    public void aClosedScreensMenuNoLongerWatchesTheNetwork() throws Exception {
        start();
        MobileMenuHandler.DownloadPanel panel = screen.get().menuHandler.downloadPanel;
        // The private listener list is read by reflection; the test keeps the list object itself,
        // so it can be checked again after the screen is gone.
        java.util.List<?> watching = org.robolectric.util.ReflectionHelpers.getField(app.core.network.NetworkMonitor2.instance, "listeners");
        assertTrue(watching.contains(panel));
        screen.pause().stop().destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        screen = null;
        // Destroying the screen must remove its download panel from the monitor's listeners.
        assertFalse(watching.contains(panel));
    }

    @Test
    public void reconnectOnTheGiveUpNoticeConnectsTheGameAgain() throws Exception {
        // Built without start(), so the menu stays closed and the confirm view is the only thing
        // being tapped.
        screen = Robolectric.buildActivity(MobileActivity.class,
                GameTicket.intent(MobileActivity.class, servers.gateway, "g-phone", false)).setup();
        await(() -> servers.gateway.answers.size() == 1);
        // The gateway can't be reached any more: the client tries again, then gives up and offers to reconnect.
        servers.gateway.refuse = true;
        servers.gateway.getConnections().forEach(WebSocket::close);
        // Each poll advances the main looper by one second, so the client's retry timers fire
        // until it gives up and shows the sure button.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View sure = screen.get().findViewById(R.id.gaming_view_quit_sure);
            return sure != null && sure.isShown();
        });
        // The gateway accepts connections again before the tap, so the reconnect can succeed.
        servers.gateway.refuse = false;
        // The number of answers before the tap; a larger number afterwards shows a new connection.
        int answered = servers.gateway.answers.size();
        tap(screen.get().findViewById(R.id.gaming_view_quit_sure));
        await(() -> servers.gateway.answers.size() > answered);
        // Reconnecting keeps the screen open instead of finishing it.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void fullGameDownloadedEarlierOffersInstallWhenTheGameStarts() throws Exception {
        // The same config keys as offerFullGame, but the MD5 is fixed and the file is written
        // directly instead of downloaded.
        MiniConfig2.INSTANCE.putString2("mini", "download_office_switch", "true");
        MiniConfig2.INSTANCE.putString2("mini", "apk_package", "com.example.fullgame");
        MiniConfig2.INSTANCE.putString2("mini", "apk_game_office_url", servers.api.baseUrl() + "/downloads/game.apk?size=10");
        MiniConfig2.INSTANCE.putString2("mini", "apk_md5", "0123456789abcdef0123456789abcdef");
        // The file is written where the download would put it, and the completion flag is stored,
        // both before start().
        File apk = new MiniDownload.ApiImpl().getFile();
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), DownloadRoutes.content("game.apk", 10));
        MiniConfig2.INSTANCE.putBoolean("mini_store", "is_download_complete", true);
        start();
        MobileMenuHandler menu = screen.get().menuHandler;
        // At start the screen reads the earlier download, with no click, and its button offers to
        // install it.
        assertEquals(4, menu.state.downloadStatus);
        assertEquals(screen.get().getString(R.string.common_upgrade_click_install),
                ((TextView) menu.menuView.findViewById(R.id.gaming_mobile_view_menu_download_btn)).getText().toString());
    }

    @Test
    public void openButtonInstallsTheFullGameOnceItIsGoneFromThePhone() throws Exception {
        // The full game was on the phone when the screen started, then removed: "open" installs the downloaded apk.
        byte[] content = DownloadRoutes.content("game.apk", 10);
        // The file is written where the download would put it, so no download happens in this
        // test.
        offerFullGame(content);
        File apk = new MiniDownload.ApiImpl().getFile();
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), content);
        PackageInfo full = new PackageInfo();
        full.packageName = "com.example.fullgame";
        // The package is present when the screen starts, which is the state that gives status 6.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(full);
        start();
        MobileMenuHandler menu = screen.get().menuHandler;
        assertEquals(6, menu.state.downloadStatus);
        // The package is removed after start(), so the screen still holds status 6 when the button
        // is clicked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.fullgame");
        GameTicket.forgetFileProviderRoots();
        menu.menuView.findViewById(R.id.gaming_mobile_view_menu_download_btn).performClick();
        // The click must start an activity whose intent carries the Android package-archive MIME
        // type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void vipButtonOpensTheRechargeDialogOnTheVipTab() throws Exception {
        // Payments are switched on and the server holds two goods before start(), so the menu can
        // show its VIP button.
        MiniConfig2.INSTANCE.putString2("mini", "pay_supported", "true");
        servers.api.settings.put("recharges", JsonParser.parseString("{\"m_pay\": ["
                + "{\"id\": \"h1\", \"name\": \"One hour\", \"price\": \"6\", \"micro_goods_type\": 0, \"duration\": 1},"
                + "{\"id\": \"v30\", \"name\": \"VIP 30 days\", \"price\": \"30\", \"micro_goods_type\": 1, \"time_unit\": 1, \"duration\": 30}"
                + "]}").getAsJsonObject());
        start();
        View vip = screen.get().menuHandler.menuView.findViewById(R.id.gaming_mobile_view_menu_pay_vip_btn);
        // Waited for, because the button only shows once the menu has what it needs.
        await(vip::isShown);
        vip.performClick();
        // the recharge dialog, whatever the running game shows beside it
        java.util.function.Supplier<RechargeDialog> recharge = () -> (RechargeDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof RechargeDialog).reduce((a, b) -> b).orElse(null);
        // Waits for both tabs to exist before checking which one is selected.
        await(() -> recharge.get() != null && recharge.get().rechargeTab.getTabCount() == 2);
        // Position 1 is the second tab.
        assertEquals(1, recharge.get().rechargeTab.getTabHeader().getSelectedTabPosition());
    }
}

/*
 * Drives the host activity and GameActivity under Robolectric, using settings JSON passed to
 * app.initMicro and files served by the inherited server. Each test builds its settings from MENU,
 * which turns on the float button and every menu entry, then opens the game. It acts through the
 * float menu, broadcasts or event-bus posts, and checks shared preferences, the APIFactory
 * session, started intents or recorded analytics events. The helpers find the newest analytics
 * event with a given name, find a button by its text, open the float menu, and compute the
 * lowercase hex MD5 passed along with each download URL.
 */
package com.telderex.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.draletro.core.api.APIFactory;
import com.netease.android.cloudgame.GameTicket;
import com.telderex.analytics.YiKeAnalytics;

import com.telderex.entity.eventbus.PatchResult;
import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.install.LocalGameInstaller;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.protocol.ProtocolDialog;
import com.telderex.micro.swindow.GameFloatWindowManager;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.view.DownloadProgressBar;
import com.telderex.sdk.YiKeManager;
import com.telderex.statistics.EventBuilder;
import com.telderex.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import eventbus.DownEventBus;

/**
 * The cloud game through the example host: agreement, stream, messaging, menu, hang-up, APK and res
 * pack download, install, patch result, log switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class GameScreenTest extends MicroTestBase {
    /**
     * MENU leaves the outer object open: it opens five braces and closes four. Each test appends
     * either "}" or more fields followed by the closing brace.
     */
    private static final String MENU = "{\"FeatureConfig\":{\"FAB\":{\"showFAB\":true,\"FAB_progress\":true,\"Menu\":{\"Setting\":"
            + "{\"onHook\":true,\"qualitySelection\":true,\"restart\":true,\"smallWindow\":true,\"multiClient\":true,\"downloadProgress\":true}}}}";

    @Test
    public void agreementThenGameWithConfigFromServer() {
        app.initMicro(settings(MENU + ",\"packageName\":\"com.example.realgame\"}"));
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ProtocolDialog dialog = (ProtocolDialog) ShadowDialog.getLatestDialog();
        // A positive measured height shows the agreement web view was laid out with room, not
        // squeezed to zero by the buttons.
        assertTrue(dialog.webView.getMeasuredHeight() > 0); // the agreement page gets room above the buttons
        dialog.acceptButton.performClick();
        assertTrue(SharedPrefs.getBoolean("yike_user_protocol"));
        // Accepting stores the agreement flag and has the host start GameActivity.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());

        GameActivity game = openGame();
        assertNotNull(game.mGameFragment.featureConfig);
        assertTrue(YiKeManager.isRunningCloud(game));
        assertNotNull(game.getWindow().getDecorView().findViewById(R.id.image)); // the float button

        waitFor(() -> game.mIsGameStarted);
        assertTrue(((TextView) game.findViewById(R.id.m_rank)).getText().toString().contains("queue"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the loading fades out
        assertEquals(View.GONE, game.mGameFragment.loadingLayout.getVisibility());
        // The render view's first child is a container. Its first child must be the very stream
        // view the session holds.
        ViewGroup render = (ViewGroup) ((ViewGroup) game.findViewById(R.id.game_render_view)).getChildAt(0);
        assertSame(APIFactory.session().getStreamView(), render.getChildAt(0));
    }

    @Test
    public void messageReachesTheGameAndItsAnswerTheHost() {
        app.initMicro(settings(MENU + "}"));
        GameActivity game = openGame();
        waitFor(() -> game.mIsGameStarted);
        List<String> answers = new ArrayList<>();
        MicroManager.initMessaging(game, answers::add);
        // The text must reach the session's received list right away, then come back as an answer
        // to the listener given to initMessaging.
        MicroManager.sendMessage("hello game", null);
        List<String> received = APIFactory.session().received;
        assertEquals("hello game", received.get(received.size() - 1));
        waitFor(() -> answers.contains("hello game"));
        MicroManager.releaseMessaging();
    }

    @Test
    public void hangUpSwitchedOnTellsTheSessionTheChosenTimeout() {
        app.initMicro(settings(MENU + "}"));
        GameActivity game = openGame();
        Switch hangUp = openMenu(game).findViewById(R.id.suspend_switch_button);
        hangUp.performClick();
        Dialog timeouts = ShadowDialog.getLatestDialog();
        timeouts.findViewById(R.id.third_item).performClick(); // 3 hours
        button(timeouts.getWindow().getDecorView(), game.getString(R.string.yike_dialog_button_ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 3 hours is 3 × 3600 = 10800 s. The session must have received that value in all three of
        // its timeout entries.
        assertArrayEquals(new int[]{10800, 10800, 10800}, APIFactory.session().sessionTimeout);
        assertTrue(hangUp.isChecked());
    }

    @Test
    public void resPackDownloadedThenUnpackedForTheLocalGame() throws Exception {
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        // The pack is a one-entry zip built in memory, so the unpacked file's text can be compared
        // exactly.
        try (ZipOutputStream zip = new ZipOutputStream(pack)) {
            zip.putNextEntry(new ZipEntry("assets/level1.dat"));
            zip.write("level one".getBytes());
        }
        server.put("/game_res.zip", pack.toByteArray());
        app.initMicro(settings(MENU + "}"));
        // The MD5 is taken from the exact bytes the server will return for this URL.
        MicroManager.setGameResource(server.url("/game_res.zip"), md5(pack.toByteArray()));
        GameActivity game = openGame();
        waitFor(() -> MicroManager.isLocalGameReady(app));
        File level = new File(LocalGameInstaller.getGameDir(app), "assets/level1.dat");
        assertEquals("level one", new String(Files.readAllBytes(level.toPath())));
        DownloadProgressBar bar = openMenu(game).findViewById(R.id.download_progress);
        waitFor(() -> bar.uiState == 5); // restart to play the local game
    }

    @Test
    public void agreementRejectedLeavesHost() {
        app.initMicro(settings("{}"));
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ((ProtocolDialog) ShadowDialog.getLatestDialog()).rejectButton.performClick();
        assertTrue(host.rejected);
        assertTrue(host.isFinishing());
    }

    @Test
    public void floatMenuVideoLevelIsStored() {
        app.initMicro(settings(MENU + "}"));
        GameActivity game = openGame();
        waitFor(() -> game.mIsGameStarted);
        Dialog menu = openMenu(game);
        assertTrue(((TextView) menu.findViewById(R.id.streamInfo)).getText().toString().matches("RTT: \\d+ms"));
        menu.findViewById(R.id.third_item).performClick();
        // -1 as the default tells a missing entry apart from a stored level.
        assertEquals(2, SharePrefsUtil.getSharedPreferences(game).getInt("video_level_setting", -1));
    }

    @Test
    public void apkDownloadedInBackgroundThenInstalled() throws Exception {
        // 2 << 20 is 2,097,152 bytes. Random seeded with 1 fills it the same way on every run.
        byte[] apk = new byte[2 << 20]; // long enough for a download speed sample
        new Random(1).nextBytes(apk);
        server.put("/game.apk", apk);
        app.initMicro(settings(MENU + ",\"TipsType\":{\"playDownloaded\":5}}"));
        MicroManager.setApkDownloadPath(server.url("/game.apk"), md5(apk));
        GameActivity game = openGame();
        waitFor(() -> "1".equals(SharePrefsUtil.readValue(game, "download_state")));
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertTrue(install.getStringExtra("apkPath").endsWith("game.apk"));

        GameTicket.forgetFileProviderRoots();
        InstallActivity installer = Robolectric.buildActivity(InstallActivity.class, install).create().get();
        Intent view = shadowOf(installer).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        // The APK is handed over as a content URI under the app's package name, with a read grant,
        // not as a plain file path.
        assertEquals(app.getPackageName(), view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Bundle goInstall = lastEvent("touch_go_install");
        assertEquals("42", goInstall.getString("p0"));
        assertEquals(SharePrefsUtil.readValue(game, "random_user_id"), goInstall.getString("p1"));
        waitFor(() -> lastEvent(EventBuilder.DOWNLOADING) != null);
        // speed_kbps must start with "{", so it holds a JSON object rather than a single number.
        assertTrue(lastEvent(EventBuilder.DOWNLOADING).getString("speed_kbps").startsWith("{"));
    }

    @Test
    public void downloadPromptDueAfterTheGameIsLeftShowsNothing() throws Exception {
        byte[] apk = new byte[4096];
        server.put("/game.apk", apk);
        // prompt with a dialog one minute after the download
        app.initMicro(settings(MENU + ",\"TipsType\":{\"playDownloaded\":1,\"changeMin\":1}}"));
        MicroManager.setApkDownloadPath(server.url("/game.apk"), md5(apk));
        org.robolectric.android.controller.ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> "1".equals(SharePrefsUtil.readValue(screen.get(), "download_state")));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is paused, stopped and destroyed before the minute passes, so the prompt
        // comes due with no screen. No dialog may be showing afterwards.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static Bundle lastEvent(String name) {
        // Scans from the newest end while holding the list's lock, so the latest matching event is
        // returned. Returns null when none matches.
        synchronized (YiKeAnalytics.events) {
            for (int i = YiKeAnalytics.events.size() - 1; i >= 0; i--) {
                if (name.equals(YiKeAnalytics.events.get(i).getString("event"))) return YiKeAnalytics.events.get(i);
            }
        }
        return null;
    }

    private static View button(View root, String text) {
        // Searches depth-first and returns the first Button whose text equals text, or null if
        // none does.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void smallWindowOpensWhenOverlayIsGrantedOnTheSettingsScreen() {
        // The settings screen answers cancelled with no data; the permission granted there still opens the small window.
        app.initMicro(settings(MENU + "}"));
        GameActivity game = openGame();
        waitFor(() -> game.mIsGameStarted);
        // Overlay drawing is denied first, so the small-window click sends the user to the overlay
        // settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        openMenu(game).findViewById(R.id.small_window_click).performClick();
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The permission is granted before the cancelled result arrives, so the small window must
        // open based on the permission, not the result code.
        shadowOf(game).receiveResult(ask, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game.isFinishing());
        assertTrue(GameFloatWindowManager.getInstance(game).windowRef.get().showing);
    }

    @Test
    public void failedPatchShowsDownloadPaused() {
        app.initMicro(settings(MENU + "}"));
        GameActivity game = openGame();
        // A failed patch posted on the event bus must leave the menu's progress bar in state 2.
        DownEventBus.getDefault().post(new PatchResult(false, "no space"));
        DownloadProgressBar bar = openMenu(game).findViewById(R.id.download_progress);
        assertEquals(2, bar.uiState);
    }

    @Test
    public void adbSwitchesTheLog() {
        app.initMicro(settings(MENU + "}"));
        GameActivity game = openGame();
        // The log is switched by broadcast actions, and waitFor gives each switch time to take
        // effect before it is checked.
        game.sendBroadcast(new Intent("yike.intent.action.open.log"));
        waitFor(LogUtil::isEnabled);
        game.sendBroadcast(new Intent("yike.intent.action.close.log"));
        waitFor(() -> !LogUtil.isEnabled());
        assertFalse(LogUtil.isEnabled());
    }

    private static android.app.Dialog openMenu(GameActivity game) {
        ((View) game.getWindow().getDecorView().findViewById(R.id.image).getParent()).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Formats each of the 16 digest bytes as two lowercase hex digits, giving 32 characters. A
        // negative byte such as -1 becomes "ff".
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

package com.telderex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.telderex.entity.eventbus.PatchResult;
import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.protocol.ProtocolDialog;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.view.DownloadProgressBar;
import com.telderex.sdk.YiKeManager;
import com.telderex.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;

import eventbus.DownEventBus;

/** The cloud game through the example host: agreement, start, menu, download, patch result, upgrade, log switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class GameScreenTest extends MicroTestBase {
    private static final String MENU = "{\"FeatureConfig\":{\"FAB\":{\"showFAB\":true,\"FAB_progress\":true,\"Menu\":{\"Setting\":"
            + "{\"qualitySelection\":true,\"restart\":true,\"smallWindow\":true,\"multiClient\":true,\"downloadProgress\":true}}}}";

    @Test
    public void agreementThenGameWithConfigFromServer() {
        app.initMicro(settings(MENU + ",\"packageName\":\"com.example.realgame\"}"));
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ProtocolDialog dialog = (ProtocolDialog) ShadowDialog.getLatestDialog();
        dialog.acceptButton.performClick();
        assertTrue(SharedPrefs.getBoolean("yike_user_protocol"));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());

        GameActivity game = openGame();
        assertNotNull(game.mGameFragment.featureConfig);
        assertTrue(YiKeManager.isRunningCloud(game));
        assertNotNull(game.getWindow().getDecorView().findViewById(R.id.image)); // the float button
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
        openMenu(game).findViewById(R.id.third_item).performClick();
        assertEquals(2, SharePrefsUtil.getSharedPreferences(game).getInt("video_level_setting", -1));
    }

    @Test
    public void apkDownloadedInBackgroundThenInstalled() throws Exception {
        byte[] apk = "real game apk".getBytes();
        server.put("/game.apk", apk);
        app.initMicro(settings(MENU + ",\"TipsType\":{\"playDownloaded\":5}}"));
        MicroManager.setApkDownloadPath(server.url("/game.apk"), md5(apk));
        GameActivity game = openGame();
        waitFor(() -> "1".equals(SharePrefsUtil.readValue(game, "download_state")));
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertTrue(install.getStringExtra("apkPath").endsWith("game.apk"));
    }

    @Test
    public void failedPatchShowsDownloadPaused() {
        app.initMicro(settings(MENU + "}"));
        GameActivity game = openGame();
        DownEventBus.getDefault().post(new PatchResult(false, "no space"));
        DownloadProgressBar bar = openMenu(game).findViewById(R.id.download_progress);
        assertEquals(2, bar.uiState);
    }

    @Test
    public void adbSwitchesTheLog() {
        app.initMicro(settings(MENU + "}"));
        GameActivity game = openGame();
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
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}

/*
 * Checks the forced self-upgrade. The installed version code is set to 1, and the served config
 * offers version 2 with force on, a download URL and the APK's MD5. Opening the game shows the
 * force dialog, which downloads the APK. Once it is ready, the dialog's first button starts
 * InstallActivity with the downloaded file's path.
 */
package com.telderex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.dialog.ForceUpgradeDialog;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.launch.GamePresenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A forced newer micro APK in the config: the force dialog downloads it, then installs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class SelfUpgradeTest extends MicroTestBase {
    @Test
    public void forcedUpgradeDownloadsThenInstalls() throws Exception {
        byte[] apk = "micro v2".getBytes();
        server.put("/micro.apk", apk);
        // Installed version 1 is below the config's 2, which is what makes the upgrade apply.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        app.initMicro(settings("{\"Version\":{\"versionCode\":2,\"force\":true,\"downloadUrl\":\""
                + server.url("/micro.apk") + "\",\"checksum\":\"" + GameScreenTest.md5(apk) + "\"}}"));
        GameActivity game = openGame();
        GamePresenterImpl presenter = (GamePresenterImpl) game.mGameFragment.presenter;
        ForceUpgradeDialog dialog = presenter.forceUpgradeDialog;
        assertTrue(dialog.dialog.isShowing());
        waitFor(() -> dialog.apkReady);
        // The local file is named after the new version code, ending VER_2.apk.
        assertTrue(dialog.apkUrl.endsWith("VER_2.apk"));

        dialog.firstButton.performClick();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        // The install intent carries the same path the dialog downloaded to.
        assertEquals(dialog.apkUrl, install.getStringExtra("apkPath"));
    }
}

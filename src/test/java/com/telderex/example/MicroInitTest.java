/*
 * Checks how MicroManager gets its settings. The example app starts the SDK itself from manifest
 * meta-data, and initMicro takes the host's Bundle. Empty values fall back to meta-data keys
 * prefixed MICRO_, and a missing required value throws. Each test uses MicroTestBase's stub config
 * server, so settings writes the config JSON before initMicro reads the Bundle. The hot patch test
 * feeds a minimal patch zip, then drives Tinker's patch reporter by hand to see the result reach
 * the host listener.
 */
package com.telderex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.tinker.lib.tinker.Tinker;
import com.telderex.interfaces.MicroHotUpdateListener;

import com.telderex.config.YiKeConfig;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.SharePrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Init of the SDK: at the app's start, values from the host's Bundle, from manifest meta-data, a missing one; a hot patch from the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class MicroInitTest extends MicroTestBase {
    @Test
    public void appStartsTheSdkAndAHotPatchResultReachesTheHost() throws Exception {
        assertEquals("example-app", GConfig.getAppId()); // init ran at start, from the app's meta-data
        List<String> seen = new ArrayList<>();
        // Only the three apply callbacks record anything; the download callbacks stay empty
        // because the patch is loaded from a local file.
        MicroManager.setMicroHotUpdateListener(new MicroHotUpdateListener() {
            public void onDownloadStart() { }
            public void onDownloadSuccess(String filePath) { }
            public void onDownloadFailed(int errorCode, String errorMessage) { }
            public void onDownloadRunning(float percent, long downloadSize, long totalSize) { }
            public void onApplyPatchStart() { seen.add("start"); }
            public void onPatchSuccess() { seen.add("success"); }
            public void onPatchFailed(String reason) { seen.add("failed: " + reason); }
        });
        // A minimal patch: a zip holding only the package_meta.txt entry, which declares
        // platform=all.
        File patch = new File(app.getCacheDir(), "patch.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(patch))) {
            zip.putNextEntry(new ZipEntry("assets/package_meta.txt"));
            zip.write("platform=all\n".getBytes());
        }
        MicroManager.loadHotPatch(Uri.fromFile(patch));
        // loadHotPatch reports the apply start before returning, and nothing else yet.
        assertEquals(Arrays.asList("start"), seen);
        // the patch process's outcome, as Tinker's patch service reports it
        Tinker.with(app).getPatchReporter().onPatchResult(patch, false, 10);
        // the host's device (memory class 16) is under the SDK's minimum, so the check refused the patch
        assertEquals(Arrays.asList("start", "failed: try apply memory limit"), seen);
    }

    @Test
    public void initFromBundle() {
        app.initMicro(settings("{}"));
        // The values come straight from the Bundle built in settings: appId app1, gid 42 and the
        // stub server's config URL.
        assertEquals("app1", GConfig.getAppId());
        assertEquals("42", GConfig.getGID());
        assertEquals(server.url("/config"), GConfig.getAppConfigUrl());
        // Micro type 0 is the value MicroTestBase sets before every test.
        assertEquals(0, YiKeConfig.getMicroType());
    }

    @Test
    public void whiteThemeColorIsAppliedAndSaved() {
        // White parses to -1 and is still a colour like any other.
        app.initMicro(settings("{}"));
        // Setting red first means the assertions below show white replacing an earlier colour,
        // both in ThemeColors and in the stored themeColor string.
        MicroManager.setThemeColor("FF0000");
        MicroManager.setThemeColor("FFFFFF");
        assertEquals(Color.WHITE, ThemeColors.getThemeColor(app));
        assertEquals(String.valueOf(Color.WHITE), SharePrefsUtil.readValue(app, "themeColor"));
    }

    @Test
    public void emptyValuesComeFromMetaData() {
        Bundle meta = new Bundle();
        // Each meta-data key is MICRO_ plus the name, and each value is m_ plus the name, so
        // m_APP_ID in GConfig can only have come from meta-data.
        for (String k : new String[]{"APP_ID", "BIZ_ID", "ACCESS_KEY", "SECRET", "GAME_GID", "GAME_CONFIG_URL"}) {
            meta.putString("MICRO_" + k, "m_" + k);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // init is called with no Bundle at all, so every value has to come from the meta-data set
        // above.
        MicroManager.init(app, true);
        assertEquals("m_APP_ID", GConfig.getAppId());
        assertEquals("m_GAME_CONFIG_URL", GConfig.getAppConfigUrl());
        assertTrue(YiKeConfig.isSupportOneInstall());
    }

    @Test
    public void missingRequiredValueThrows() {
        Bundle b = settings("{}");
        b.remove("secret");
        // Empty meta-data leaves the removed secret with no fallback.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = new Bundle();
        try {
            app.initMicro(b);
            // fail() throws AssertionError, which the RuntimeException catch below does not
            // swallow, so the test fails if no exception came.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("secret"));
        }
    }
}

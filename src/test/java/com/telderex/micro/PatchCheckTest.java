/*
 * Tests YiKePatchListener.patchCheck and YiKePatchReporter against a Tinker instance installed
 * once per process. Every code the reporters send is collected through PatchReportHolder.listener.
 * setUp sets memory class 128 and ample free storage, so a patch declaring platform=all passes.
 * The rejection test then changes one condition at a time and reads each check's return code.
 */
package com.telderex.micro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;

import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;
import com.telderex.micro.hotsdk.app.YiKeApplicationLike;
import com.telderex.micro.hotsdk.reporter.YiKeLoadReporter;
import com.telderex.micro.hotsdk.service.YiKeResultService;

import com.telderex.micro.hotsdk.reporter.YiKePatchListener;
import com.telderex.micro.hotsdk.reporter.YiKePatchReporter;
import com.telderex.micro.patch.PatchReportHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Hot patch: the checks a received patch goes through, and the codes the reporters send to the one holder. */
@RunWith(RobolectricTestRunner.class)
public class PatchCheckTest {
    private Application app;
    /**
     * Codes in the order the reporters sent them. Each test instance gets a new list, so each test
     * sees only its own codes.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static hook is pointed at this test's list before each test.
        PatchReportHolder.listener = codes::add;
        // Tinker stays installed across tests in the same process, so it is installed only the
        // first time.
        if (!Tinker.isTinkerInstalled()) {
            // as YiKePatchReflectApplication.attachBaseContext does
            // the loader's result when no patch is installed yet
            Intent loadResult = new Intent();
            ShareIntentUtil.setIntentReturnCode(loadResult, ShareConstants.ERROR_LOAD_PATCH_INFO_NOT_EXIST);
            YiKeApplicationLike like = new YiKeApplicationLike(app, 15, false, SystemClock.elapsedRealtime(), System.currentTimeMillis(), loadResult);
            TinkerInstaller.install(like, new YiKeLoadReporter(app), new YiKePatchReporter(app), new YiKePatchListener(app),
                    YiKeResultService.class, new UpgradePatch());
        }
        // Baseline for patchCheck: memory class 128, and data storage with 500,000 of 1,000,000
        // blocks free and available.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(128);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 500_000, 500_000);
    }

    /**
     * Writes patch_<platform>.apk in the cache directory as a zip whose package_meta.txt declares
     * platform=<platform>, and returns its absolute path.
     */
    private String patch(String platform) throws Exception {
        File f = new File(app.getCacheDir(), "patch_" + platform + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("assets/package_meta.txt"));
            zip.write(("platform=" + platform + "\n").getBytes());
            zip.closeEntry();
        }
        return f.getAbsolutePath();
    }

    @Test
    public void acceptedPatchReportsCheckCodes() throws Exception {
        int code = new YiKePatchListener(app).patchCheck(patch("all"), "md5a");
        assertEquals(0, code);
        // An accepted patch reports 2, 70 and then 3.
        assertEquals(Arrays.asList(2, 70, 3), codes);
    }

    @Test
    public void rejectsOtherPlatformRepeatedFailuresAndLowMemory() throws Exception {
        assertEquals(-24, new YiKePatchListener(app).patchCheck(patch("arm"), "md5b"));
        // A count of 3 stored under md5c in tinker_share_config makes that patch rejected with
        // -23.
        app.getSharedPreferences("tinker_share_config", Context.MODE_PRIVATE).edit().putInt("md5c", 3).commit();
        assertEquals(-23, new YiKePatchListener(app).patchCheck(patch("all"), "md5c"));
        // Free storage drops to 10 blocks while memory is still 128, so this is the storage
        // rejection, -21.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 10, 10);
        assertEquals(-21, new YiKePatchListener(app).patchCheck(patch("all"), "md5d"));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(32);
        // Memory class 32 with storage still low gives -22 rather than -21, so the memory check
        // runs before the storage check.
        assertEquals(-22, new YiKePatchListener(app).patchCheck(patch("all"), "md5e"));
        // Each rejected patch reports 2 and 70 but never 3.
        assertEquals(Arrays.asList(2, 70, 2, 70, 2, 70, 2, 70), codes);
    }

    @Test
    public void patchOutcomeGoesToTheHolder() {
        new YiKePatchReporter(app).onPatchResult(new File("p.apk"), false, 10);
        new YiKePatchReporter(app).onPatchResult(new File("p.apk"), true, 10);
        // A failed result reports 501 and a successful one 500, in call order.
        assertEquals(Arrays.asList(501, 500), codes);
    }
}

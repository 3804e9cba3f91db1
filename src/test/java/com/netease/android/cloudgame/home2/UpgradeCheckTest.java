/*
 * Runs UpgradeDialogController.checkUpgrade against a local ApiServer with EnhanceRoutes
 * installed. It waits on the main looper for the single callback, then checks that the upgrade
 * dialog is showing with its title and button texts. Both the API server and the routes' file
 * server are stopped at the end of the test.
 */
package com.netease.android.cloudgame.home2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.EnhanceRoutes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.mini.ui.UpgradeDialogController;

/** The home panel's "check upgrade" button: the upgrade dialog from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    @Test
    public void checkShowsTheUpgradeDialog() throws InterruptedException {
        ApiServer api = ApiServer.start();
        EnhanceRoutes routes = EnhanceRoutes.install(api, 1024, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeDialogController controller = new UpgradeDialogController();
        List<String> results = new ArrayList<>();
        // The callback's two booleans are recorded as one string, so a single assertion checks
        // both.
        controller.checkUpgrade(activity, true, (isNew, has) -> results.add(isNew + " " + has));
        // Uses VaSupportTest's polling helper: it waits up to 5 seconds, idling the main looper,
        // until the callback has run once.
        VaSupportTest.await(() -> results.size() == 1);
        assertEquals("true true", results.get(0));
        assertTrue(controller.getDialog().isShowing());
        assertEquals("发现新版本", controller.getDialog().titleText.toString());
        assertEquals("立即更新", controller.getDialog().sureText.toString());

        api.stop();
        // The routes object owns a second server for files, which is stopped separately with no
        // wait.
        routes.files.stop(0);
    }
}

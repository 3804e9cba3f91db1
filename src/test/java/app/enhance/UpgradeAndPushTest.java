/*
 * Robolectric tests of upgrade checks and downloads against a local ApiServer, and of push
 * handling. Each test starts the server before and stops it after; await polls a condition up to
 * 200 times 25 ms apart, about 5 s, running the main looper between checks so posted callbacks can
 * run. The download tests interrupt the served file to force a pause and resume, or change a byte
 * after the check; the push tests post a queue notification and open PushActivity with action
 * codes.
 */
package app.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeActivity;
import com.netease.android.cloudgame.enhance.upgrade.UpgradeResponse;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.EnhanceRoutes;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.EnhanceSdk;
import app.push2.NotifyHandler;
import app.upgrade.UpgradeHelper;

@RunWith(RobolectricTestRunner.class)
public class UpgradeAndPushTest {
    private ApiServer api;

    @Before
    public void start() {
        api = ApiServer.start();
    }

    @After
    public void stop() {
        api.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void checkOpensTheUpgradeScreenAndTheDownloadResumes() throws Exception {
        EnhanceRoutes routes = EnhanceRoutes.install(api, 64 * 1024, false);
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<UpgradeResponse> answer = new AtomicReference<>();
        // The check reports through the method reference and also starts the upgrade screen, as
        // the next started activity shows.
        EnhanceSdk.checkUpgrade(app, "test", true, answer::set);
        await(() -> answer.get() != null);
        assertTrue(answer.get().hasUpgrade);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());

        UpgradeHelper.UpgradeFacadeImpl upgrade = (UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance;
        routes.cutFirstAfter.set(10000);
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
        upgrade.startDownload(answer.get(), true);
        // Pausing waits for state 2, and state 3 is asserted only once saved progress is above
        // zero, so each step follows the asynchronous download.
        await(() -> screen.state == 2);
        screen.pauseButton.performClick();
        await(() -> app.getSharedPreferences("enhance_upgrade_cache", Context.MODE_PRIVATE).getLong("progress", 0) > 0);
        assertEquals(3, screen.state);
        // Starting again with false must continue from saved progress: the last Range header
        // asserted below starts at a non-zero byte.
        upgrade.startDownload(answer.get(), false);
        File apk = upgrade.getApkFile();
        // Done means the file on disk and the saved progress both equal the served length.
        await(() -> apk.length() == routes.apk.length
                && routes.apk.length == app.getSharedPreferences("enhance_upgrade_cache", Context.MODE_PRIVATE).getLong("progress", 0));
        assertTrue(apk.getPath().startsWith(app.getFilesDir().getPath()));
        // The range list is the failure message, so a wrong sequence shows every Range sent.
        assertTrue(routes.ranges.toString(), routes.ranges.get(routes.ranges.size() - 1).matches("bytes=[1-9][0-9]*-"));
    }

    @Test
    public void downloadWhoseMd5DiffersFromTheCheckFails() throws Exception {
        EnhanceRoutes routes = EnhanceRoutes.install(api, 4 * 1024, false);
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<UpgradeResponse> answer = new AtomicReference<>();
        EnhanceSdk.checkUpgrade(app, "test", true, answer::set);
        await(() -> answer.get() != null);
        routes.apk[0] = 8; // the file served is no longer the one the check named
        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The download is started by the screen's start button rather than by startDownload.
        screen.findViewById(com.netease.android.cloudgame.enhance.R.id.enhance_upgrade_start).performClick();
        // State 5 is awaited as the outcome of the changed byte.
        await(() -> screen.state == 5);
        routes.files.stop(0);
    }

    @Test
    public void queueSuccessPostsTheQueueNotification() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The payload carries a ticket, a game code and a validity time; the notification is
        // looked up by tag queue and id 1.
        new NotifyHandler().handleResponse(ctx,
                "{\"op\":\"queue_success\",\"data\":{\"ticket\":\"t1\",\"game_code\":\"g\",\"ticket_valid_seconds\":60}}");
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification("queue", 1));
    }

    @Test
    public void pushActivityShowsTheDialogOfItsActionCode() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Action code 3 with ticket data must show a dialog at creation; its cancel button then
        // finishes the activity once the looper runs.
        Intent intent = new Intent(ctx, PushActivity.class).putExtra("Action_Code", 3)
                .putExtra("Action_Json_Data", "{\"data\":{\"ticket\":\"t1\",\"game_code\":\"g\",\"ticket_valid_seconds\":45}}");
        Activity activity = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Queue done", ((TextView) dialog.findViewById(com.netease.android.cloudgame.commonui.R.id.dialog_title)).getText().toString());
        dialog.findViewById(com.netease.android.cloudgame.commonui.R.id.dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        Intent live = new Intent(ctx, PushActivity.class).putExtra("Action_Code", 4)
                .putExtra("Action_Json_Data", "{\"data\":{\"room_id\":\"r1\",\"content\":\"c\"}}");
        // Action code 4 finishes the activity during setup, with no dialog checked.
        assertTrue(Robolectric.buildActivity(PushActivity.class, live).setup().get().isFinishing());
    }
}

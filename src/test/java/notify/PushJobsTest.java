/*
 * Checks what messages from a push server start in the app, with a push server started per test
 * and the named push runner connected to it. Before each test, stored credentials and the runner's
 * URL are set and the runner is started, and the test waits until the server sees a connection;
 * after each test this is undone in reverse order. Tests send messages through the server, then
 * check started activities, posted notifications, scheduled jobs and calls reaching a separate API
 * server. nextScreen() takes the next started intent off Robolectric's queue, so each call sees a
 * new one or null.
 */
package notify;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.google.gson.JsonObject;
import com.netease.android.cloud.push.NotifyActivity;
import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloud.push.UploadLogJobService;
import com.netease.android.cloudgame.gaming.core.launcher.GameLauncher;
import com.netease.android.cloudgame.lifecycle.LifecycleEvent;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.PushServer;

import app.core.ServiceLocator;
import app.event.EventBusHolder;
import app.mini.MiniGameRunner;
import app.push.PushSettings;
import app.ui.dialog.ScrollMessageDialog;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the push starts: the notification question on joining a queue, the queue's turn, a log upload. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The push server for the current test, started in setUp and stopped in tearDown.
     */
    private PushServer push;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        push = PushServer.launch();
        // commit() writes synchronously, so the user id and token are stored before the runner
        // starts.
        PushSettings.getInstance().prefs.edit().putString("UID", "u1").putString("TOKEN", "t1").commit();
        // The runner registered under the name "push" is the one pointed at this test's server.
        MiniGameRunner runner = ServiceLocator.getNamed("push", MiniGameRunner.class);
        runner.setUrl(push.url());
        runner.start();
        // Tests send messages only after this wait, so a message cannot go out before the client
        // is connected.
        await(() -> !push.getConnections().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // The runner stops before the server, and the credentials are removed so the next test
        // starts from its own.
        ServiceLocator.getNamed("push", MiniGameRunner.class).stop();
        push.stop();
        PushSettings.getInstance().prefs.edit().remove("UID").remove("TOKEN").commit();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later call does not see the same
     * one again.
     */
    private Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void joiningAQueueWithNoticesOffAsksForThemAndTheTurnWaitsForTheForeground() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Notices are off before the game starts, which is what makes the launch ask for them.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        GameLauncher.instance.startGame(activity, "g1", "r1", null);
        Intent ask = nextScreen();
        // The asking screen is a PushActivity whose Action_Code extra holds the action's ordinal.
        assertEquals(PushActivity.ActionCode.SETTING_NOTIFY_PERMISSION.ordinal(), ask.getIntExtra("Action_Code", 0));
        Robolectric.buildActivity(PushActivity.class, ask).setup();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ScrollMessageDialog));
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notices are turned on again after the question, so the turn later arrives as a
        // notification.
        shadowOf(notices).setNotificationsEnabled(true);

        // the app goes to the background before its turn comes: the turn's screen waits for the app's return
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // The app's own process is marked cached, which is how the code under test sees it as in
        // the background.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // The queue is finished only after the client has sent its one enqueue request.
        await(() -> push.requests("enqueue").size() == 1);
        push.finishQueue("g1");
        await(() -> shadowOf(notices).getAllNotifications().size() == 1);
        // In the background the turn posts a notification but starts no screen yet.
        assertNull(nextScreen());
        // Posting the foreground event on the shared bus is what releases the waiting turn screen.
        EventBusHolder.bus.post(new LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND));
        Intent turn = nextScreen();
        assertEquals(PushActivity.ActionCode.SHOW_QUEUE_SUCCESS.ordinal(), turn.getIntExtra("Action_Code", 0));
    }

    @Test
    public void uploadLogRequestRunsAsAJobThatSendsTheLogs() throws Exception {
        ApiServer api = ApiServer.start();
        try {
            // The log endpoint answers with an empty JSON object, so the upload succeeds.
            api.route("/logs/u1", (call, server) -> ApiServer.Reply.ok(new JsonObject()));
            JSONObject data = new JSONObject().put("user_id", "u1").put("upload_url", api.baseUrl() + "/logs/u1");
            // The upload_log message carries the user id and the URL the logs go to.
            push.broadcast(new JSONObject().put("op", "upload_log").put("data", data).toString());
            JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            await(() -> !scheduler.getAllPendingJobs().isEmpty());
            JobInfo job = scheduler.getAllPendingJobs().get(0);
            // The scheduled job must name the log-upload job service.
            assertEquals(UploadLogJobService.class.getName(), job.getService().getClassName());
            // the system runs the job once the device is online
            UploadLogJobService service = Robolectric.setupService(UploadLogJobService.class);
            // true: the job stays open while the upload runs, and is finished once it is done
            assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null)));
            await(() -> api.callsTo("/logs/u1").size() == 1);
            // The upload must carry the user id in an X-User-Id header.
            assertEquals("u1", api.callsTo("/logs/u1").get(0).headers.get("X-User-Id").get(0));
            // The service must finish the job once the upload is done.
            await(() -> shadowOf(service).getIsJobFinished());
        } finally {
            api.stop();
        }
    }

    /**
     * Sends a message op holding the given id and title, with fixed content.
     */
    private void message(String id, String title) throws Exception {
        JSONObject data = new JSONObject().put("id", id).put("title", title).put("content", "news");
        push.broadcast(new JSONObject().put("op", "message").put("data", data).toString());
    }

    @Test
    public void tappingTheFirstOfTwoMessageNoticesOpensTheFirstMessage() throws Exception {
        // each message's notice keeps its own id, though a second one came after it
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        message("m1", "First");
        // Each notice is awaited before the next message, so the two arrive in a known order.
        await(() -> shadowOf(notices).getAllNotifications().size() == 1);
        message("m2", "Second");
        await(() -> shadowOf(notices).getAllNotifications().size() == 2);
        Notification first = shadowOf(notices).getAllNotifications().stream()
                .filter(n -> "First".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
        // Sending the content intent stands for the user tapping the notice.
        first.contentIntent.send();
        Intent opened = nextScreen();
        assertEquals(NotifyActivity.class.getName(), opened.getComponent().getClassName());
        // The opened screen must carry the first message's id, not the later one's.
        assertEquals("m1", opened.getStringExtra("msg_id"));
    }
}

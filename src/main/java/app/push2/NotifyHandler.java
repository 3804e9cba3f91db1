/*
 * Turns push-socket messages into Android notifications and activity launches. handleResponse
 * parses each received string into a Response subtype and routes it. Queue tickets go to
 * showQueueNotification, chat and friend-live messages go to showMessageNotification with a tap
 * intent, and log requests start a background upload task. The queue notification uses tag "queue"
 * and id 1, the same pair cancelQueueNotification removes, so reposting replaces it. Message
 * notifications get random ids so they stack. The static helpers also launch PushActivity with an
 * action code and a JSON or text payload.
 */
package app.push2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.netease.android.cloud.push.NotifyActivity;
import com.netease.android.cloud.push.PushActivity;
import com.netease.android.cloud.push.R;
import com.netease.android.cloud.push.data.DataTicket;
import com.netease.android.cloud.push.data.Response;
import com.netease.android.cloud.push.data.ResponseAuth;
import com.netease.android.cloud.push.data.ResponseFriendOpenLive;
import com.netease.android.cloud.push.data.ResponseGetStatus;
import com.netease.android.cloud.push.data.ResponseMessage;
import com.netease.android.cloud.push.data.ResponseQueueSuccess;
import com.netease.android.cloud.push.data.ResponseUploadLog;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.lifecycle.ForegroundTaskManager;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.lifecycle.ActivityTracker;
import app.log.Logger2;
import app.core.ServiceLocator;
import app.mini.MiniGameRunner;
import app.core.common.thread.ThreadPool;
import app.base.util.RuntimeFlags;
import app.base.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotifyHandler {

    public int pendingCount = 0;

    /**
     * Removes the notification posted by showQueueNotification; the tag and id must stay in step
     * with that method.
     */
    public static void cancelQueueNotification() {
        ((NotificationManager) CGApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel("queue", 1);
    }

    /**
     * Starts PushActivity with action code 1 and the prompt text. It skips this when the package
     * name contains ".tv", when notifications are already enabled, or when the "snp" flag in the
     * "enhance_notify" preferences is true; nothing here sets that flag. NEW_TASK lets a
     * non-activity context start the activity.
     */
    public static void requestNotificationPermission(Context context) {
        String msg = context.getResources().getString(R.string.enhance_request_notification_permission);
        if (context.getPackageName().contains(".tv")) {
            return;
        }
        Context appContext = context.getApplicationContext();
        boolean p = NotificationManagerCompat.from(appContext).areNotificationsEnabled();
        if (p) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("enhance_notify", Context.MODE_PRIVATE);
        boolean snp = sp.getBoolean("snp", false);
        if (snp) {
            return;
        }

        context.startActivity(new Intent(context, PushActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("Action_Code", 1)
                .putExtra("Action_Json_Data", msg));
    }

    /**
     * Hands the queue-success screen to ForegroundTaskManager under SHOW_QUEUE_SUCCESS, unless the
     * most recently created tracked activity is MainActivity, in which case only a log line is
     * written. With no tracked activities the flag stays false and the task is queued.
     */
    public static void showQueueSuccessIfNotTop(final Context context, final DataTicket dataTicket) {
        boolean topIsMainActivity = false;
        Collection<Activity> activities = ActivityTracker.INSTANCE.getCreatedActivities().keySet();
        // This emptiness check means the NoSuchElementException branches below cannot be reached.
        if ((!activities.isEmpty())) {
            LinkedHashMap<Activity, String> createdActivity = ActivityTracker.INSTANCE.getCreatedActivities();
            Iterable<Activity> keys = createdActivity.keySet();
            Activity last;
            // A LinkedHashMap key set is a Set, not a List, so the iterator branch runs and walks
            // to the final key in insertion order; for entries A, B, C it ends on C.
            if (keys instanceof List) {
                List<Activity> list = (List<Activity>) keys;
                if (list.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                last = list.get(list.size() - 1);
            } else {
                Iterator<Activity> iterator = keys.iterator();
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Collection is empty.");
                }
                last = iterator.next();
                while (iterator.hasNext()) {
                    last = iterator.next();
                }
            }

            String name = createdActivity.get(last);
            // Only a match of the recorded name with the fully qualified MainActivity class name
            // suppresses the screen.
            if (ExtFunctionsKt.isNonEmptyAndEqual(name, "com.netease.android.cloudgame.activity.MainActivity")) {
                topIsMainActivity = true;
            }
        }
        if (topIsMainActivity) {
            Logger2.log("NotifyHandler", "top is MainActivity, ignore it");
            return;
        }
        // Deferred rather than started directly; when it runs is decided by ForegroundTaskManager.
        ForegroundTaskManager.addTask(new Runnable() {
            public void run() {
                startQueueSuccessActivity(context, dataTicket);
            }
        }, PushActivity.ActionCode.SHOW_QUEUE_SUCCESS);
    }

    /**
     * Launches PushActivity with action code 3 and the ticket's raw JSON; NEW_TASK lets a
     * non-activity context start it, and dataTicket must be non-null.
     */
    public static void startQueueSuccessActivity(Context context, DataTicket dataTicket) {
        context.startActivity(new Intent(context, PushActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("Action_Code", 3)
                .putExtra("Action_Json_Data", dataTicket.jsonString));
    }


    /**
     * Posts a high-priority message notification under a random id, so each one normally sits
     * alongside earlier ones instead of replacing them.
     */
    public static void showMessageNotification(Context context, String title, String content, PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating the "message" channel again on every call is
        // allowed by the platform and does not reset user changes to it.
        if (Build.VERSION.SDK_INT >= 26) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("message",
                    context.getResources().getString(R.string.enhance_notify_message), importance);
            channel.setBypassDnd(true);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setLightColor(Color.GREEN);
            channel.shouldShowLights();
            channelManager.createNotificationChannel(channel);
        }
        // With RuntimeFlags.useServiceLocator() the notification shows only while the push
        // module's MiniGameRunner reports running. Otherwise it follows the "sien" preference,
        // which defaults to true when unset. The channel is created before this gate either way.
        boolean showIfNotificationEnable = false;
        if (RuntimeFlags.useServiceLocator()) {
            ServiceLocator locator = ServiceLocator.INSTANCE;
            showIfNotificationEnable = ServiceLocator.getModuleService("push", MiniGameRunner.class).isRunning();
        } else {
            SharedPreferences sp = CGApp.getAppContext().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE);
            showIfNotificationEnable = sp.getBoolean("sien", true);
        }
        if (!showIfNotificationEnable) {
            return;
        }

        // A null or empty title falls back to the default push title resource.
        if (TextUtils.isEmpty(title)) {
            title = CGApp.getAppResources().getString(R.string.push_notify_default_title);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "message");
        builder.setContentTitle(title);
        // HTML in content is rendered to plain text, then passed to StringUtils.truncate with 42.
        // The same short text feeds both the collapsed view and the expanded BigTextStyle view.
        String text = StringUtils.truncate(Html.fromHtml(content).toString(), 42);
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.enhance_notify_message);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.enhance_icon));
        builder.setAutoCancel(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(contentIntent);
        Notification notify = builder.build();
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so adding 1 gives ids 1 to
        // MAX_VALUE - 1, never 0. A repeated id would replace an earlier message.
        Random random = new Random();
        notificationManager.notify(random.nextInt(Integer.MAX_VALUE - 1) + 1, notify);
    }

    /**
     * Posts or replaces the single queue-success notification, which the system removes after
     * timeoutAfterMillis, for example 90000 when 90 seconds are left.
     */
    public static void showQueueNotification(Context context, final long timeoutAfterMillis) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 26) {//AndroidO
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("queue",
                    context.getResources().getString(R.string.enhance_notify_queue), importance);
            channel.canBypassDnd();
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setLightColor(Color.GREEN);
            channel.canShowBadge();
            channel.enableVibration(true);
            channel.setBypassDnd(true);
            // Wait 100 ms, vibrate 100 ms, then pause 200 ms.
            channel.setVibrationPattern(new long[]{100, 100, 200});
            channel.shouldShowLights();
            channelManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "queue");
        builder.setContentTitle(context.getResources().getString(R.string.enhance_queue_success_title));
        builder.setContentText(context.getResources().getString(R.string.enhance_queue_success_body));
        builder.setTimeoutAfter(timeoutAfterMillis);
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.enhance_notify_queue);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.enhance_icon));
        // Auto-cancel is off, so a tap leaves the notification in place until it times out, is
        // reposted or is removed by cancelQueueNotification.
        builder.setAutoCancel(false);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // The fixed request code -1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
        // NotifyActivity across posts. FLAG_IMMUTABLE is required when targeting API 31 and later.
        builder.setContentIntent(PendingIntent.getActivity(context, -1,
                new Intent(context, NotifyActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification notify = builder.build();
        notificationManager.notify("queue", 1, notify);
    }

    /**
     * Parses one received frame and dispatches on its response type. Null or empty input is
     * ignored, and types not matched below do nothing.
     */
    public void handleResponse(Context context, String recv) {
        if (TextUtils.isEmpty(recv)) {
            return;
        }
        Response req = Response.from(recv);
        DataTicket dataTicket = null;
        if (req instanceof ResponseQueueSuccess) {
            ResponseQueueSuccess reqQS = (ResponseQueueSuccess) req;
            // The ticket must exist, be valid and call for a notification before anything is
            // posted.
            if (reqQS.ticket != null && reqQS.isValidTicket() && reqQS.shouldNotify()) {
                // Seconds left times 1000L gives the timeout in milliseconds as a long; for
                // example, 45 becomes 45000.
                showQueueNotification(context, reqQS.timeSecondsLeft() * 1000L);
            }
        } else if (req instanceof ResponseAuth || req instanceof ResponseGetStatus) {
            if (req instanceof ResponseAuth) {
                dataTicket = ((ResponseAuth) req).ticket;
            } else if (req instanceof ResponseGetStatus) {
                dataTicket = ((ResponseGetStatus) req).ticket;
            }
            if (dataTicket != null && dataTicket.isValidTicket() && dataTicket.shouldNotify()) {
                showQueueNotification(context, dataTicket.timeSecondsLeft() * 1000L);
            }
        } else if (req instanceof ResponseMessage) {
            ResponseMessage reqMsg = (ResponseMessage) req;
            if (reqMsg != null) {
                // A random request code keeps each message's PendingIntent distinct. With a shared
                // code, FLAG_UPDATE_CURRENT would overwrite the msg_id extra of earlier
                // notifications, since extras are ignored when intents are matched.
                int reqId = new Random().nextInt(Integer.MAX_VALUE);
                Intent intent = new Intent(context, NotifyActivity.class);
                intent.putExtra("msg_id", reqMsg.notifyMessage.id);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, reqId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                showMessageNotification(context, reqMsg.notifyMessage.title, reqMsg.notifyMessage.content, pendingIntent);
            }
        } else if (req instanceof ResponseFriendOpenLive) {
            ResponseFriendOpenLive responseFriendOpenLive = (ResponseFriendOpenLive) req;
            // Both a room id and content are required; otherwise nothing is shown.
            if (!TextUtils.isEmpty(responseFriendOpenLive.getRoomId()) && !TextUtils.isEmpty(responseFriendOpenLive.getContent())) {
                // A tap opens PushActivity with action code 4 and the response's raw JSON.
                Intent intent = new Intent(context, PushActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("Action_Code", 4)
                        .putExtra("Action_Json_Data", responseFriendOpenLive.jsonString);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                showMessageNotification(context, responseFriendOpenLive.getTitle(), responseFriendOpenLive.getContent(), pendingIntent);
            }
        } else if (req instanceof ResponseUploadLog) {
            ResponseUploadLog reqUploadLog = (ResponseUploadLog) req;
            // The upload runs on ThreadPool only when a user id is present and isValid passes.
            // Otherwise an error is logged with the user id, possibly null, as the second
            // argument.
            if (reqUploadLog.getUserId() != null && reqUploadLog.isValid()) {
                ThreadPool.execute(new LogUploader.UploadLogTask(reqUploadLog), null);
            } else {
                String tag = reqUploadLog.getUserId();
                String msg = "not valid param ResponseUploadLog";
                Logger2.error(msg, tag);
            }
        }
    }
}

/*
 * Shows a queue status dialog on an activity when a push response arrives for an id that activity
 * registered. The constructor subscribes the watcher to the "push" MiniGameRunner. activityMap,
 * which must be filled from outside, maps a response id to a weakly held activity. Each mapped id
 * is served once: its entry is removed after a matching response, even when the activity is gone.
 */
package app.gaming.session.launcher;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.android.cloud.push.data.DataQueueStatus;
import com.netease.android.cloud.push.data.ResponseAuth;
import com.netease.android.cloud.push.data.ResponseGetStatus;
import com.netease.android.cloud.push.data.ResponseQueue;
import com.netease.android.cloud.push.data.Response;

import app.gaming.queue.QueueStatusDialog;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import app.mini.MiniGameRunner;
import app.mini.MiniMessageHandler;
import app.core.ServiceLocator;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PushQueueWatcher implements MiniMessageHandler {

    public HashMap<String, WeakReference<Activity>> activityMap;

    public PushQueueWatcher() {
        ServiceLocator.getNamed("push", MiniGameRunner.class).addListener(this);
    }

    @Override
    public void onMessageReceived(Object msg, String type) {
        if (msg == null) {
            return;
        }
        if (!(msg instanceof Response)) {
            return;
        }

        final Response result = (Response) msg;
        final String id = String.valueOf(result.getId());
        if (activityMap == null || activityMap.isEmpty() || TextUtils.isEmpty(id)) {
            return;
        }
        // Auth and status responses return before the lookup, so they leave the mapping in place
        // for a later response.
        final boolean isAuth = result instanceof ResponseAuth || result instanceof ResponseGetStatus;
        if (isAuth) {
            return;
        }
        WeakReference<Activity> ref = activityMap.get(id);
        if (ref != null) {
            final Activity activity = ref.get();
            if (activity != null && ExtFunctionsKt.isActivityAlive(activity)) {
                DataQueueStatus status;
                if (result instanceof ResponseQueue) {
                    final ResponseQueue r = (ResponseQueue) result;
                    status = r.getDataQueueStatus();
                } else {
                    // Any other response type is shown as a queue error.
                    status = new DataQueueStatus();
                    status.queueError = true;
                }
                // In an activity whose class name ends with LiveRoomActivity, only errors get a
                // dialog; a null queue status shows nothing.
                if (status != null && (status.queueError || !activity.getClass().getName().endsWith("LiveRoomActivity"))) {
                    new QueueStatusDialog(status, activity).show();
                }
            }
            activityMap.remove(id);
        }
    }
}

/*
 * Turns an upload-log push into a JobScheduler job: UploadLogTask packs the request's user id and
 * upload URL into the job's extras and schedules UploadLogJobService, which the system starts
 * later.
 */
package app.push2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.netease.android.cloud.push.UploadLogJobService;
import com.netease.android.cloud.push.data.ResponseUploadLog;
import com.netease.android.cloudgame.application.CGApp;

/** Log uploads the push server asks for. */
public final class LogUploader {
    /** Same id for every request: a newer request replaces one still waiting. */
    public static final int JOB_ID = 1001;

    /**
     * Holds only the id and the task; no instances.
     */
    private LogUploader() {
    }

    /**
     * Hands the request to UploadLogJobService as job extras (the fields of the push's "data"),
     * to run once the device has a network.
     */
    public static final class UploadLogTask implements Runnable {
        private final ResponseUploadLog request;

        public UploadLogTask(ResponseUploadLog request) {
            this.request = request;
        }

        @Override
        public void run() {
            Context context = CGApp.getAppContext();
            // JobInfo extras must be a PersistableBundle, so only the two strings travel, not the
            // request object.
            PersistableBundle extras = new PersistableBundle();
            extras.putString("user_id", request.getUserId());
            extras.putString("upload_url", request.getUploadUrl());
            // NETWORK_TYPE_ANY keeps the job waiting until some connection is up, metered or not.
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, UploadLogJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        }
    }
}

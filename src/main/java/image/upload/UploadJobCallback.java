/*
 * Links an executor's result back to an UploadTask: success reaches the listener only when the
 * task is not cancelled, and an error is logged and reported through fail as code -1 with no
 * message, which fail also drops once the task is cancelled.
 */
package image.upload;

import app.async.AsyncExecutor;

/** Main-thread end of an UploadJob: the URL or the error goes to the task's listener unless cancelled. */
public class UploadJobCallback implements AsyncExecutor.Callback<String> {
    public final UploadTask task;

    public UploadJobCallback(UploadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String url) {
        if (!task.cancelled && task.listener != null) {
            task.listener.onSuccess(task.filePath, url);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        app.log.Logger2.error("UploadJob", error);
        task.fail(-1, null);
    }
}

/*
 * Holds the file, its absolute path taken once at construction, the notify flag and a listener;
 * cancelled is volatile so a flag set on one thread is seen on others. cancel only sets the flag,
 * and fail reaches the listener only when one is set and the task is not cancelled.
 */
package image.upload;

import java.io.File;

/** One picked image on its way to the server; cancel() or fail() end it for its listener. */
public class UploadTask {
    public interface Listener {
        void onSuccess(String filePath, String url);

        void onFailed(String filePath, int code, String msg);

        void onCancelled(String filePath);
    }

    public final File file;
    public final String filePath;
    /** Whether the image is shown to the cloud phone at once (it only travels with the upload). */
    public final boolean notify;
    public volatile boolean cancelled;
    public final Listener listener;

    public UploadTask(File file, boolean notify, Listener listener) {
        this.file = file;
        this.filePath = file.getAbsolutePath();
        this.notify = notify;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void fail(int code, String msg) {
        if (listener != null && !cancelled) {
            listener.onFailed(filePath, code, msg);
        }
    }
}

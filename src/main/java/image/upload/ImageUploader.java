/*
 * Tracks one upload task at a time and turns its listener callbacks into UploadEvents posted on
 * the shared bus. The task listener clears uploadTask on success and failure before dispatching,
 * cancelTask detaches and cancels the current task, and release cancels it and then sets released
 * so dispatchEvent posts nothing more.
 */
package image.upload;

import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;

import app.event.EventBusHolder;

/** Uploads images picked for the cloud phone; its states reach the upload panel as UploadEvents on the bus. */
public class ImageUploader extends BaseImageUploader {
    public volatile boolean released;
    public UploadTask uploadTask;

    public final UploadTask.Listener taskListener = new UploadTask.Listener() {
        @Override
        public void onSuccess(String filePath, String url) {
            uploadTask = null;
            UploadHandler.UploadEvent event = new UploadHandler.UploadEvent(UploadHandler.UploadStatus.SUCCESS);
            event.url = url;
            dispatchEvent(event);
        }

        @Override
        public void onFailed(String filePath, int code, String msg) {
            uploadTask = null;
            // A null message lets the panel pick the network text.
            dispatchEvent(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, msg));
        }

        @Override
        public void onCancelled(String filePath) {
            dispatchEvent(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.CANCEL));
        }
    };

    public void dispatchEvent(UploadHandler.UploadEvent event) {
        if (!released) {
            EventBusHolder.bus.post(event);
        }
    }

    /** Kotlin-default style: bit 2 of mask means "release" was left at its default (false). */
    public static void notifyStatus(ImageUploader uploader, UploadHandler.UploadEvent event, boolean release, int mask) {
        uploader.dispatchEvent(event);
        // Release runs only when bit 2 is clear and release is true: mask 2 or 3 skips it even
        // with release true, while mask 0 or 1 honours it.
        if ((mask & 2) == 0 && release) {
            uploader.release();
        }
    }

    /** Stops the running upload without telling anyone. */
    public void cancelTask() {
        // The task is detached before cancel, so a second call finds null and cancels nothing.
        UploadTask task = uploadTask;
        uploadTask = null;
        if (task != null) {
            task.cancel();
        }
    }

    public void release() {
        cancelTask();
        released = true;
    }

    public void onUploadTimeout() {
        // cancel only marks the task, which sends no event of its own, so the panel gets just this
        // timeout failure.
        cancelTask();
        dispatchEvent(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, "上传超时，请重新上传"));
    }
}

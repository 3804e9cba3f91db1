/*
 * Turns the image picker's result into an upload and reports each outcome to the upload panel as
 * an UploadEvent. Every method casts this to ImageUploader, so only that subclass can use it, and
 * reads its fields for the current task, listener and released flag. onResultReceived checks the
 * picked file, cancels any running task, then either fails the new task at once on size or hands
 * it to AsyncExecutor.
 */
package image.upload;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.async.AsyncExecutor;
import app.log.Logger2;

import java.io.File;

public abstract class BaseImageUploader implements EventCallback {

    /** The panel's "cancel upload": the running task stops and the panel hears CANCEL. */
    public void cancelUpload() {
        ((ImageUploader) this).cancelTask();
        sendEvent(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.CANCEL));
    }

    public void sendEvent(UploadHandler.UploadEvent event) {
        ((ImageUploader) this).dispatchEvent(event);
    }

    /**
     * The FAIL event is dispatched first, and release runs only after it.
     */
    public void showNetworkError() {
        ((ImageUploader) this).dispatchEvent(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, "网络不好，试试切换网络再上传"));
        ((ImageUploader) this).release();
    }


    /**
     * Ignores every result except request code 10001 with RESULT_OK and non-null data. A null or
     * empty path and a path whose file does not exist both produce the same FAIL event. When the
     * uploader is already released, nothing is dispatched and no task starts.
     */
    public void onResultReceived(int requestCode, int resultCode, final Intent data) {

        if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data != null) {
            final ImageInfo item = data.getParcelableExtra("SELECTED_IMAGE_ITEM");
            final String uriPath = item == null ? null : item.path;
            Logger2.info("AbstractUploader", "uriPath:" + uriPath);
            if (TextUtils.isEmpty(uriPath)) {
                //图片路径获取失败
                UploadHandler.UploadEvent event = new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, "获取图片失败，请重试");
                ((ImageUploader) this).dispatchEvent(event);
            } else {
                File imageFile = new File(uriPath);
                if (!imageFile.exists()) {
                    //图片不存在
                    UploadHandler.UploadEvent event = new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, "获取图片失败，请重试");
                    ((ImageUploader) this).dispatchEvent(event);
                }else{
                    ImageUploader uploader = (ImageUploader) this;
                    if (!uploader.released) {
                        // cancel the previous upload, if any
                        UploadTask lastTask = uploader.uploadTask;
                        if (lastTask != null) {
                            lastTask.cancel();
                            // The old task is marked cancelled before its listener's onCancelled
                            // receives that task's file path.
                            lastTask.cancelled = true;
                            UploadTask.Listener listener = lastTask.listener;
                            if (listener != null) {
                                listener.onCancelled(lastTask.filePath);
                            }
                        }
                        // UPLOADING is sent before the new task exists, so the panel changes state
                        // even when the size check below fails the task immediately.
                        ImageUploader.notifyStatus(uploader, new UploadHandler.UploadEvent(UploadHandler.UploadStatus.UPLOADING), false, 2);
                        UploadTask task = new UploadTask(imageFile, true, uploader.taskListener);
                        uploader.uploadTask = task;
                        // images larger than 5 MB are rejected
                        if (task.file.length() > 5242880) {
                            // 5242880 is 5 x 1024 x 1024 bytes: a file of exactly that size still
                            // uploads, while one byte more fails the task here with code -1 and
                            // the size-limit message, without starting the job.
                            task.fail(-1, ExtFunctionsKt.getStringRes(R.string.common_upload_image_size_limit));
                        } else {
                            // The job and its callback both receive this task, which
                            // uploader.uploadTask now holds, so the next picked image can cancel
                            // it.
                            AsyncExecutor.execute(new UploadJob<>(task), new UploadJobCallback(task));
                        }
                    }
                }
            }
        }
    }


}

/*
 * Gates activity results on two flags before handing them to the inherited upload code, and
 * reroutes the upload events. toggle sets active and, when turning on, sends an OPEN event for
 * camera upload through the inherited sendEvent; onActivityResult passes results on only while
 * active and not closed; dispatchEvent sends to uploadListener when one is set, else down the
 * parent's bus path.
 */
package image.upload;

import android.content.Intent;

import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;

/**
 * A session's or page's activity-result listener for picked media (request 10001). While on (a page
 * toggles it; a session's stays on) and not closed, a picked image is uploaded. Its upload states go
 * to uploadListener when one is set (a page's own panel), else on the bus (the game's upload panel).
 */
public class ActivityResultListener extends ImageUploader {
    public interface UploadListener {
        void onUploadResult(UploadHandler.UploadEvent event);
    }

    public UploadListener uploadListener;
    public boolean closed;
    public boolean active = true;

    /** On: the page asks for a picture, so its upload panel opens (and with it the picker). */
    public void toggle(boolean on) {
        active = on;
        if (on) {
            UploadHandler.UploadEvent open = new UploadHandler.UploadEvent(UploadHandler.UploadStatus.OPEN);
            open.openType = UploadHandler.OpenType.CAMERA_UPLOAD;
            sendEvent(open);
        }
    }

    /**
     * close clears only active, not closed, so a later toggle(true) lets results through again.
     */
    public void close() {
        active = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!closed && active) {
            onResultReceived(requestCode, resultCode, data);
        }
    }

    @Override
    public void dispatchEvent(UploadHandler.UploadEvent event) {
        if (uploadListener == null) {
            super.dispatchEvent(event);
        } else if (!released) {
            uploadListener.onUploadResult(event);
        }
    }
}

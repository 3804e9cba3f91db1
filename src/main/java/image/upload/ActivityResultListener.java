package image.upload;

import android.content.Intent;

import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;

/**
 * Minimal form (written by the web-bridge work; the upload side extends it): a session's or page's
 * activity-result listener for picked media (request 10001). While on (a page toggles it; a session's stays on) and not closed, a
 * picked image is uploaded (as ImageUploader, whose events the upload panel hears) and its url goes to uploadListener.
 */
public class ActivityResultListener extends ImageUploader {
    public interface UploadListener {
        void onUploaded(String url);
    }

    public UploadListener uploadListener;
    public boolean closed;
    public boolean active = true;

    public void toggle(boolean on) {
        active = on;
    }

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
        super.dispatchEvent(event);
        if (event.status == UploadHandler.UploadStatus.SUCCESS && uploadListener != null) {
            uploadListener.onUploaded(event.url);
        }
    }
}

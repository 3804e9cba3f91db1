package image.upload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Minimal form (written by the web-bridge work; the upload side extends it): a session's or page's
 * activity-result listener for picked media (request 10001). While toggled on and not closed, a
 * picked item's uri goes to uploadListener.
 */
public class ActivityResultListener implements EventCallback {
    public interface UploadListener {
        void onUploaded(String url);
    }

    public UploadListener uploadListener;
    public boolean closed;
    public boolean active;

    public void toggle(boolean on) {
        active = on;
    }

    public void close() {
        active = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (requestCode != 10001 || resultCode != Activity.RESULT_OK || uri == null || closed || !active) {
            return;
        }
        if (uploadListener != null) {
            uploadListener.onUploaded(uri.toString());
        }
    }
}

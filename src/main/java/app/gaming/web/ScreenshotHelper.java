/*
 * Serves a page's screenshot request in two stages. capture() draws the window's decor view into a
 * bitmap on the calling thread and compresses it to PNG bytes, then a ThreadPool job POSTs those
 * bytes. captureTask and uploadTask hold the Task of the latest call, so other code can cancel
 * that upload or read its status.
 */
package app.gaming.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import app.core.common.thread.ThreadPool;
import app.log.Logger2;
import gaming.touch.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A page's screenshot request: draws the activity window to a PNG and POSTs it to the page's upload url (with game_code). */
public final class ScreenshotHelper {
    /**
     * Handle shared by the calling thread and the upload job; cancelled and status are volatile so
     * each side sees the other's writes.
     */
    public static final class Task {
        public volatile boolean cancelled;
        public Bitmap bitmap;
        /** HTTP status of the upload, -1 before it ends or on failure. */
        public volatile int status = -1;

        public void cancel() {
            cancelled = true;
        }

        public void release() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    public Task captureTask;
    public Task uploadTask;

    public void capture(Context context, String url, String gameCode) {
        Activity activity = ActivityUtils.getActivity(context);
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        final Task capture = captureTask = new Task();
        // Math.max(1, ...) keeps createBitmap from getting a zero size when the view is not laid
        // out yet; such a capture is a 1x1 image.
        capture.bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(capture.bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        capture.bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bitmap is recycled as soon as the PNG bytes exist, so only the byte array reaches
        // the background job.
        capture.release();
        final byte[] data = png.toByteArray();
        // Example: url "/up?a=1" with gameCode "g" gives "/up?a=1&game_code=g"; "/up" gives
        // "/up?game_code=g", and a null gameCode leaves game_code empty.
        final String target = url + (url.contains("?") ? "&" : "?") + "game_code=" + (gameCode == null ? "" : gameCode);
        final Task upload = uploadTask = new Task();
        ThreadPool.INSTANCE.execute(() -> {
            // Cancelling works only before the connection is opened; an upload already under way
            // runs to the end.
            if (upload.cancelled) return;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "image/png");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
                upload.status = conn.getResponseCode();
            } catch (Exception e) {
                Logger2.error("ScreenshotHelper", "upload failed", e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }, null);
    }
}

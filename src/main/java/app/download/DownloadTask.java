/*
 * start queues run on ThreadPool. run streams the URL into request.file in 8 KB chunks, reporting
 * progress after each chunk, then lets the listener's verify accept the byte count before
 * reporting completion or a check error. Any exception becomes a network error carrying the bytes
 * written so far. Every callback goes through post, which drops it if the task was cancelled or
 * released by the time it runs.
 */
package app.download;

import com.netease.android.cloudgame.application.CGApp;
import app.cloud.game.core.net.DownloadListener;
import app.cloud.game.core.net.DownloadRequest;
import app.core.common.thread.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one URL to a file on a background thread; listener calls come on the main thread. */
public class DownloadTask extends DownloadBase {
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_CHECK = 4;

    public void start(DownloadRequest request) {
        ThreadPool.execute(() -> run(request), null);
    }

    private void run(DownloadRequest request) {
        File dest = request.file;
        long done = 0;
        try {
            // mkdirs creates missing parent directories; when they already exist it returns false,
            // which is ignored here.
            dest.getParentFile().mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            // -1 when the server sends no Content-Length, and onProgress then gets total -1.
            long total = conn.getContentLengthLong();
            // FileOutputStream truncates an existing file, so each run writes the file from byte
            // 0.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                // Stops at end of stream, where read returns -1, or once cancel() is seen between
                // chunks; a cancelled run still reaches the verify step, whose post is then
                // dropped.
                for (int n; !cancelled && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // A copy because lambdas need an effectively final value; after two full
                    // chunks d is 16384.
                    final long d = done;
                    post(l -> l.onProgress(d, total));
                }
            }
            final long length = done;
            post(l -> {
                // verify is given a null md5 and the byte count, so the decision rests on length
                // alone here.
                if (l.verify(null, length)) l.onDownloadComplete(dest);
                else l.onError(ERROR_CHECK, length);
            });
        } catch (Exception e) {
            // done holds the bytes written before the failure, for example 24576 after three full
            // chunks.
            final long d = done;
            post(l -> l.onError(ERROR_NETWORK, d));
        }
    }

    private void post(java.util.function.Consumer<DownloadListener> call) {
        CGApp.post(() -> {
            DownloadListener l = listener;
            // listener and cancelled are read when the posted runnable runs, so a release() or
            // cancel() between posting and delivery suppresses the call.
            if (l != null && !cancelled) call.accept(l);
        });
    }
}

/*
 * Handles one request at a time. prepare() stores it, start() saves the listener and launches a
 * worker thread, and pause() and resume() steer that thread through the paused and running flags.
 * The worker streams the body to request.file and posts progress after every buffer. At the end it
 * checks the md5 and asks the listener to verify before reporting completion. Every failure goes
 * through finish(), which clears running and posts an error code.
 */
package app.cloud.game.core.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads on its own thread and reports on the main thread. A pause keeps the bytes on disk and
 * resume asks the server for the rest with a Range header; a server that ignores the range makes
 * it start over. A finished file whose md5 differs from the request's fails the check (error 4).
 */
public class DefaultDownloader implements Downloader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private DownloadRequest request;
    private DownloadListener listener;
    private volatile boolean paused;
    private volatile boolean running;

    @Override
    public void prepare(DownloadRequest request) {
        this.request = request;
    }

    @Override
    public void start(DownloadListener listener) {
        this.listener = listener;
        // prepare() must have run first, or request is null here.
        launch(request.resumeFrom);
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        if (!running && request != null && listener != null) {
            // Continues from what is on disk; the running check refuses a second thread while one
            // is active.
            launch(request.file.exists() ? request.file.length() : 0);
        }
    }

    private void launch(long from) {
        paused = false;
        // Set before the thread starts, so a resume() right after this sees the download as
        // running.
        running = true;
        Thread t = new Thread(() -> run(from), "upgrade-download");
        // A daemon thread, so an unfinished download does not keep the process alive.
        t.setDaemon(true);
        t.start();
    }

    private void run(long from) {
        File file = request.file;
        long done = from;
        try {
            file.getParentFile().mkdirs();
            // A resume point that does not match the file on disk restarts from zero: resumeFrom
            // 1000 with 900 bytes saved gives 0.
            if (from == 0 || file.length() != from) {
                done = 0;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int status = conn.getResponseCode();
            // Any answer other than 206 Partial Content carries the whole body, so the count
            // restarts and the file is overwritten below.
            if (status != 206) {
                done = 0;
            }
            if (status >= 400) {
                finish(2, done);
                return;
            }
            // For example, resuming at 1,000 bytes with a 206 answer of length 4,000 gives a total
            // of 5,000.
            long total = done + conn.getContentLengthLong();
            // The file is appended to only when continuing a partial download.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final long d = done;
                    main.post(() -> listener.onProgress(d, total));
                    // The flag is checked after each buffer, so a pause stops after at most one
                    // more chunk, and that chunk stays on disk.
                    if (paused) {
                        running = false;
                        main.post(() -> listener.onPaused(d));
                        return;
                    }
                }
            }
            running = false;
            String md5 = md5Of(file);
            boolean asked = request.md5 == null || request.md5.isEmpty() || request.md5.equalsIgnoreCase(md5);
            // verify runs on this worker thread, not the main one, and only after the md5 matches
            // or when none was asked for.
            if (!asked || !listener.verify(md5, file.length())) {
                finish(4, done);
                return;
            }
            main.post(() -> listener.onDownloadComplete(file));
        } catch (SocketTimeoutException e) {
            finish(6, done);
        } catch (Exception e) {
            // No usable space reports 3 and any other failure reports 2; an error while reading
            // the md5 also ends up here.
            finish(file.getUsableSpace() == 0 ? 3 : 2, done);
        }
    }

    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void finish(int code, long done) {
        running = false;
        main.post(() -> listener.onError(code, done));
    }
}

/*
 * Each download runs on its own thread and writes to name.part beside the target, which is renamed
 * on success. start spawns the thread, pause sets a flag the loop checks after each read, and a
 * later start resumes from the part file's length. Progress, speed and size are volatile so the
 * IDownloader getters can read them from other threads. Every callback goes through post, which
 * drops it once release has cleared the listener.
 */
package com.telderex.micro.download;

import android.text.TextUtils;

import com.telderex.entity.CloudConfig;
import com.telderex.entity.GameApk;
import com.telderex.interfaces.IDownloader;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.utils.YiKeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * One file download (HTTP GET with resume) into dir/name, checked against an MD5 checksum when one
 * is given. Callbacks come on the main thread. As an IDownloader it reports its sizes and speeds (the
 * statistics' DownloadSpeedMonitor samples them) and takes a speed limit.
 */
public class Downloader implements IDownloader {
    public interface DownloadCallback {
        void onStart();

        void onProgress(int percent, long speed);

        void onPaused();

        void onSuccess(long size);

        void onFailed(int code, String msg);

        void onDownloadInfo(int downloadCount, long downloadSize);
    }

    public final String url;
    public final File file;
    public final String checksum;
    private DownloadCallback listener;
    /**
     * start sets this before the worker exists, and the worker clears it on pause, success or
     * failure; while it is true, start does nothing.
     */
    private volatile boolean downloading;
    /**
     * Polled after each read of up to 16 KB, so a pause takes effect within one buffer.
     */
    private volatile boolean paused;
    private volatile long currentSize;
    private volatile long totalSize;
    private volatile long takeTimeMs;
    private volatile int averageSpeedKBps;
    private volatile int realSpeedKBps;
    private volatile int speedLimitKBps;

    public Downloader(String url, String dir, String name, String checksum) {
        this.url = url;
        this.file = new File(dir, name);
        this.checksum = checksum;
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /** The file is there and, with a checksum, matches it. */
    public boolean isCompleted() {
        // md5 returns null on a read error and equalsIgnoreCase(null) is false, so an unreadable
        // file counts as incomplete when a checksum is set.
        return file.isFile() && (TextUtils.isEmpty(checksum) || checksum.equalsIgnoreCase(md5(file)));
    }

    public synchronized void start() {
        if (downloading) return;
        downloading = true;
        paused = false;
        // Synchronized together with the flag check, so two calls cannot start two threads writing
        // the same part file.
        new Thread(this::run, "micro-download").start();
    }

    public void pause() {
        paused = true;
    }

    private void run() {
        // Bytes go to a .part file, and the target name only appears after the checksum passes.
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            post(() -> listener.onStart());
            // A part file left over from a pause or a failure sets the resume offset.
            long done = part.length();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) conn.setRequestProperty("Range", "bytes=" + done + "-");
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) throw new IllegalStateException("http " + code);
            // A 200 means the server ignored the Range header, so the download restarts at 0 and
            // the part file is overwritten instead of appended.
            if (code == 200) done = 0;
            // For a 206 the content length covers only what remains, so the total adds the bytes
            // already held.
            long total = done + conn.getContentLengthLong();
            totalSize = total;
            long start = System.currentTimeMillis(), startDone = done;
            long windowStart = start, windowDone = done;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part, done > 0)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    currentSize = done;
                    long now = System.currentTimeMillis();
                    takeTimeMs = now - start;
                    // Bytes per millisecond, which is roughly KB/s; for example, 2,048,000 bytes
                    // in 1,000 ms gives 2048.
                    averageSpeedKBps = (int) ((done - startDone) / Math.max(1, takeTimeMs));
                    // The real speed is sampled over windows of at least one second.
                    if (now - windowStart >= 1000) {
                        realSpeedKBps = (int) ((done - windowDone) / (now - windowStart));
                        windowStart = now;
                        windowDone = done;
                    }
                    int limit = speedLimitKBps;
                    // Sleeps until the elapsed time matches what the limit allows. For example,
                    // 1,000,000 bytes at 500 KB/s should take 2,000 ms, so at 1,200 ms the loop
                    // sleeps 800.
                    if (limit > 0) Thread.sleep(Math.max(0, (done - startDone) / limit - takeTimeMs));
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Callbacks are posted only when the whole percent changes, so there is at
                    // most one per percent.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long ms = Math.max(1, System.currentTimeMillis() - start);
                        long speed = (done - startDone) * 1000 / ms, d = done;
                        post(() -> {
                            listener.onProgress(percent, speed);
                            // speed is in bytes per second here, and dividing by 1024 turns it
                            // into KB/s for the first argument.
                            listener.onDownloadInfo((int) (speed / 1024), d);
                        });
                    }
                    // Returning here leaves the part file in place for the next start to resume.
                    if (paused) {
                        downloading = false;
                        post(() -> listener.onPaused());
                        return;
                    }
                }
            }
            if (!TextUtils.isEmpty(checksum) && !checksum.equalsIgnoreCase(md5(part))) {
                // A bad part file is removed so the next attempt starts from zero.
                part.delete();
                throw new IllegalStateException("checksum mismatch");
            }
            file.delete();
            part.renameTo(file);
            // After completion the real speed reports the whole run's average.
            realSpeedKBps = averageSpeedKBps;
            downloading = false;
            long size = file.length();
            post(() -> listener.onSuccess(size));
        } catch (Exception e) {
            downloading = false;
            // Any failure, whether an HTTP code or a checksum mismatch, ends as code -1 with the
            // exception message. The part file survives every failure except a mismatch.
            post(() -> listener.onFailed(-1, String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void initDownloadInfo(GameApk gameApk, CloudConfig cloudConfig, boolean isTest) {
        // the URL and checksum come with the constructor
    }

    @Override
    public void fullDownload() {
        // Sets the shared full-download flag and lifts any speed limit before starting.
        YiKeUtil.isFullDownload = true;
        speedLimitKBps = 0;
        start();
    }

    @Override
    public void stop() {
        // stop, resume and release map onto pause and start, so a stopped download resumes from
        // its part file.
        pause();
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void release() {
        pause();
        // Clearing the listener makes post drop both later callbacks and those already queued.
        listener = null;
    }

    @Override
    public void onActivityOnPause() {
        // the download goes on in the background
    }

    @Override
    public void onActivityOnResume() {
    }

    /** Limit in KB/s; 0 = none. */
    @Override
    public void setSpeed(int speed) {
        // The worker reads this on every buffer, so a change applies mid-download.
        speedLimitKBps = speed;
    }

    @Override
    public int getAverageSpeedKBps() {
        return averageSpeedKBps;
    }

    /** Speed over the last second. */
    @Override
    public int getRealSpeedKBps() {
        return realSpeedKBps;
    }

    @Override
    public long getCurrentSize() {
        return currentSize;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getTakeTimeMs() {
        return takeTimeMs;
    }

    @Override
    public void reportLossRate(int lossRate) {
        // an HTTP download has no stream to report on
    }

    @Override
    public void reportRtcRtt(int rtt, int sRtt) {
    }

    private void post(Runnable r) {
        // The listener is checked both when posting and when running on the main thread, so
        // callbacks queued before release are dropped.
        if (listener != null) AppExecutors.mainThread().execute(() -> {
            if (listener != null) r.run();
        });
    }

    static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[16384];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            // Lowercase hex, compared ignoring case with the given checksum.
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}

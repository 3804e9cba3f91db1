/*
 * Callbacks a downloader makes about one download; onSpeed and onPaused do nothing by default, so
 * a listener overrides only what its downloader reports.
 */
package app.cloud.game.core.net;

import java.io.File;

/** Hears a download. Error codes: 1 cancelled, 2 network, 3 no space, 4 check failed, 5 unknown, 6 timeout. */
public interface DownloadListener {
    void onProgress(long currentBytes, long totalBytes);

    /** Downloaders that measure the speed report it here. */
    default void onSpeed(long bytesPerSecond) {
    }

    /**
     * currentBytes is the byte count reached before the error.
     */
    void onError(int errorCode, long currentBytes);

    /** Only a downloader that can pause calls this. */
    default void onPaused(long currentBytes) {
    }

    void onDownloadComplete(File file);

    /** md5: the finished file's, or null when the downloader has none. */
    boolean verify(String md5, long fileSize);

    boolean isApkValid(File apkFile);
}

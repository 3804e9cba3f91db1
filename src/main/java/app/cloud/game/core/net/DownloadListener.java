package app.cloud.game.core.net;

import java.io.File;

/** Hears a resumable download. Error codes: 1 cancelled, 2 network, 3 no space, 4 check failed, 5 unknown, 6 timeout. */
public interface DownloadListener {
    void onProgress(long currentBytes, long totalBytes);

    void onError(int errorCode, long currentBytes);

    void onPaused(long currentBytes);

    void onDownloadComplete(File file);

    boolean verify(String md5, long fileSize);

    boolean isApkValid(File apkFile);
}

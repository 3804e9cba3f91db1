package app.download;

import java.io.File;

/** Hears one download: progress, the finished file, or an error code with the bytes so far. */
public interface DownloadListener {
    void onProgress(long currentSize, long totalSize);

    void onSpeed(long bytesPerSecond);

    void onSuccess(File file);

    boolean onChecking(String fileMd5, long fileLength);

    boolean onFileExist(File file);

    void onError(int code, long currentSize);
}

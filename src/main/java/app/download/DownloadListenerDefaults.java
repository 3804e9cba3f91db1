package app.download;

public final class DownloadListenerDefaults {
    /** No checksum is known up front: any non-empty file passes. */
    public static boolean onChecking(DownloadListener listener, String fileMd5, long fileLength) {
        return fileLength > 0;
    }
}

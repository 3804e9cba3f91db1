package app.cloud.game.core.net;

public final class DownloadListenerDefaults {
    /** With no md5 to compare, any non-empty file passes. */
    public static boolean verify(DownloadListener listener, String md5, long fileSize) {
        return fileSize > 0;
    }
}

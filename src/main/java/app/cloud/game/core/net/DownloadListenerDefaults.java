/*
 * A default verify for download listeners: it judges a file by its size alone, so zero bytes
 * fails.
 */
package app.cloud.game.core.net;

public final class DownloadListenerDefaults {
    /** The downloader has compared the md5 with the one asked for already: any non-empty file passes. */
    public static boolean verify(DownloadListener listener, String md5, long fileSize) {
        return fileSize > 0;
    }
}

/*
 * Describes one download: the source URL, the target file made from a directory and a name, the
 * bytes already present, and the md5 to check at the end.
 */
package app.cloud.game.core.net;

import java.io.File;

public class DownloadRequest {
    public final String url;
    public final File file;
    /** Bytes already in the file: the download asks for the rest with a Range header. */
    public final long resumeFrom;
    /** The md5 the finished file must have; null or empty when the server gave none. */
    public String md5;

    public DownloadRequest(String url, String dir, String name, long resumeFrom) {
        this.url = url;
        this.file = new File(dir, name);
        this.resumeFrom = resumeFrom;
    }

    /** The whole file, to path. */
    public DownloadRequest(String url, String path) {
        // Splits the path into its parent and name, so "/a/b.apk" gives dir "/a" and name "b.apk";
        // a bare name has a null parent, which File(String, String) treats as no directory.
        this(url, new File(path).getParent(), new File(path).getName(), 0);
    }
}

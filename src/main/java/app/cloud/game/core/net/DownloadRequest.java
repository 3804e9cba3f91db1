package app.cloud.game.core.net;

import java.io.File;

public class DownloadRequest {
    public final String url;
    public final File file;
    /** Bytes already in the file: the download asks for the rest with a Range header. */
    public final long resumeFrom;

    public DownloadRequest(String url, String dir, String name, long resumeFrom) {
        this.url = url;
        this.file = new File(dir, name);
        this.resumeFrom = resumeFrom;
    }
}

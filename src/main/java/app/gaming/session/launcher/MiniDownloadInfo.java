package app.gaming.session.launcher;

import android.text.TextUtils;

/** The full client's APK offered when the network is too poor: URL, version and checksum. */
public class MiniDownloadInfo {
    public final String url;
    public final String version;
    public final String md5;

    public MiniDownloadInfo(String url, String version, String md5) {
        this.url = url;
        this.version = version;
        this.md5 = md5;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(version);
    }
}

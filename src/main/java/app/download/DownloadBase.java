/*
 * State shared by downloads: the listener for callbacks and a cancelled flag, both volatile
 * because worker threads read them.
 */
package app.download;

import app.cloud.game.core.net.DownloadListener;

/** A cancellable download; after release() its listener is dropped. */
public abstract class DownloadBase {
    public volatile DownloadListener listener;
    protected volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        listener = null;
    }
}

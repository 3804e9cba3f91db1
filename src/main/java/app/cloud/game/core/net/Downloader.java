/*
 * A downloader takes a request, is started with a listener, and can be paused and resumed.
 */
package app.cloud.game.core.net;

public interface Downloader {
    void prepare(DownloadRequest request);

    void start(DownloadListener listener);

    void pause();

    void resume();
}

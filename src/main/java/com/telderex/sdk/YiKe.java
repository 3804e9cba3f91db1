/*
 * A thin controller over a RenderSession and a Downloader that callers assign to the public
 * fields; every method does nothing while the field it needs is null. The static current points at
 * the newest instance, so downloadApp can reach it without a reference, and release clears it
 * again.
 */
package com.telderex.sdk;

import com.telderex.micro.download.Downloader;
import com.telderex.micro.session.RenderSession;
import com.telderex.micro.tools.LogUtil;

/**
 * Control of the running cloud session and of the background game download. The presenter of the
 * game screen creates one; the last one created is the current one (downloadApp).
 */
public class YiKe {
    private static YiKe current;
    public RenderSession session;
    public Downloader downloader;
    public int sessionTimeout;

    public YiKe() {
        current = this;
    }

    public void pause() {
        if (session != null) session.lightPlay.pauseStream();
    }

    public void resume() {
        if (session != null) session.lightPlay.resumeStream();
    }

    public void setVideoLevel(int level) {
        if (session != null) session.lightPlay.setBitRateLevel(level);
    }

    /** Seconds the server keeps the session after the player leaves (hang-up); the session is told at once. */
    public void setSessionTimeout(int uuidTimeout, int roomTimeout, int regionTimeout) {
        // The longest of the three timeouts is kept and shared through YiKeProperties, so (30, 60,
        // 120) stores 120. All three still go to the session, and its answer is only logged.
        sessionTimeout = Math.max(uuidTimeout, Math.max(roomTimeout, regionTimeout));
        YiKeProperties.putInt("sessionTimeout", sessionTimeout);
        if (session != null) {
            session.lightPlay.setSessionTimeout(uuidTimeout, roomTimeout, regionTimeout,
                    (code, message) -> LogUtil.d("YiKe", "setSessionTimeout: " + code + " " + message));
        }
    }

    public void pauseDownload() {
        if (downloader != null) downloader.pause();
    }

    public void resumeDownload() {
        // A finished download is not started again.
        if (downloader != null && !downloader.isCompleted()) downloader.start();
    }

    /** Starts (again) the game download of the current session. */
    public static void downloadApp() {
        if (current != null) current.resumeDownload();
    }

    public void release() {
        pauseDownload();
        if (downloader != null) downloader.setListener(null);
        // Only the current instance clears current, so releasing an older one leaves a newer one
        // reachable by downloadApp.
        if (current == this) current = null;
    }
}

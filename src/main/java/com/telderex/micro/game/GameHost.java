/*
 * Callbacks the game fragment uses to drive the host screen: load errors, the float button and
 * panel, download status, queue text and the render view.
 */
package com.telderex.micro.game;

import android.os.Bundle;

import com.telderex.entity.FeatureConfig;

/** The screen hosting the game fragment (GameActivity): float button, panel and dialogs. */
public interface GameHost {
    void onDecompressError(Bundle data);

    void onPreDecompressWarning(Bundle data);

    void showStartFail(String message);

    void onFullDownload();

    void onFloatPanelRefreshUI(int msgType, Bundle data);

    void setFeatureConfig(FeatureConfig config);

    void setUserId(String userId);

    void showFloatButton();

    void showFloatTips(boolean isRestartGame);

    void showStreamInfo(int rtt);

    /**
     * Speed plus total and completed size of the current download, for the float panel.
     */
    void showDownloadInfo(int speed, long totalSize, long completeSize);

    void showDownloadState(boolean isPaused);

    void showDownloadProgress(float progress);

    void showDownloadComplete();

    void showResComplete();

    void showInstalled();

    void hideFloatButton();

    void onDownloadFinished(String patchPath);

    void showQueueText(String text);

    void showRenderView();
}

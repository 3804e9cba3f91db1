/*
 * Callback contract through which download progress, speed, state changes, failures, completion
 * and panel refreshes are reported, with extra data passed as plain values or Bundles.
 */
package com.telderex.interfaces;

import android.os.Bundle;

public interface DownloadEvent {
    void onDownloadInfo(int state, long total);

    void onVerifyWeakConnect();

    void onProgress(float progress);

    void onStart();

    void onResumed();

    void onPaused();

    void onCanceled();

    void onFailed(int type, String message);

    void onFinished(Bundle bundle);

    void onFloatPanelRefreshUI(int action, Bundle data);

    void  onSpeedUpdate(Bundle data);
}

/*
 * Callbacks the float menu and the presenter invoke on the game fragment for video level, network,
 * download and install events.
 */
package com.telderex.micro.game;

/** What the float menu and the presenter ask of the game fragment. */
public interface FloatListener {
    void onVideoLevelChanged(int level);

    void onNetStateChanged(boolean connected);

    void onDownloadComplete(String apkUrl, int option, int queueState, int delay);

    void onRequestInstall();

    void onInstalledLocally(String packageName);

    void onRequestLocalApk();

    void showAlert(String declaration);
}

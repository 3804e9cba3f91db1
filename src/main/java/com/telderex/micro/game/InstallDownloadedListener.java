/*
 * Handles the install button of the exit dialog shown after the real game finished downloading,
 * choosing between a restart of the app and a system APK install.
 */
package com.telderex.micro.game;

import android.content.DialogInterface;

import com.telderex.config.YiKeConfig;
import com.telderex.micro.core.MicroContextHolder;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.launch.GameFragment;

/** Exit dialog after the download: restarts into the local game (res pack / patch) or installs the APK. */
public class InstallDownloadedListener implements DialogInterface.OnClickListener {
    private final GameFragment fragment;
    private final String downloadPath;

    public InstallDownloadedListener(GameFragment fragment, String downloadPath) {
        this.fragment = fragment;
        this.downloadPath = downloadPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // In one-time or Tinker install mode the game activity quits and restartApp is called with
        // 150; in every other mode the file at downloadPath is handed to the APK installer.
        if (YiKeConfig.isOneOrTinkerInstall()) {
            ((GameActivity) fragment.getActivity()).quitApp(true);
            MicroContextHolder.restartApp(150);
        } else {
            GameFragment.installApk(fragment.getActivity(), downloadPath);
        }
    }
}

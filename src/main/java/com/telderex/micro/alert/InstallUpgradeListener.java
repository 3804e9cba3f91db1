/*
 * Dialog button handler that passes the fragment's activity and the stored APK path to
 * VersionUpgradeManager.toUpgradeAPK.
 */
package com.telderex.micro.alert;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.upgrade.VersionUpgradeManager;

/** Upgrade dialog: install the downloaded micro APK. */
public class InstallUpgradeListener implements DialogInterface.OnClickListener {
    private final GameFragment fragment;
    private final String apkPath;

    public InstallUpgradeListener(GameFragment fragment, String apkPath) {
        this.fragment = fragment;
        this.apkPath = apkPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity is read at click time, not at construction, and the dialog is not dismissed
        // here.
        VersionUpgradeManager.toUpgradeAPK(fragment.getActivity(), apkPath);
    }
}

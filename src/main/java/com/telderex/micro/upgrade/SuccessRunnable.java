/*
 * Runs on the main thread once the upgrade APK download succeeds, posted by
 * DownloadListener.onSuccess, and turns that result into dialog state. It reads the listener's
 * callback and APK path, and does nothing when the callback is null or the presenter's activity is
 * no longer available. When the presenter's upgrade manager reports a forced upgrade, it arms the
 * existing forced-upgrade dialog for install. Otherwise it builds and shows a dialog that offers
 * to continue the game or install.
 */
package com.telderex.micro.upgrade;

import android.app.Activity;

import com.vrviu.common.dialog.VrAlertDialog;
import com.telderex.micro.R;
import com.telderex.micro.alert.ContinueGameListener;
import com.telderex.micro.alert.InstallUpgradeListener;
import com.telderex.micro.dialog.ForceUpgradeDialog;
import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.launch.GamePresenterImpl;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.LogUtil;

public class SuccessRunnable implements Runnable {

    public final VersionUpgradeManager.DownloadListener outer;

    public SuccessRunnable(VersionUpgradeManager.DownloadListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        VersionUpgradeManager.DownloadListener listener = outer;
        VersionUpgradeManager.UpgradeCallback callback = listener.callback;
        if (callback != null) {
            String apkPath = listener.apkPath;
            // Any non-null callback must be a GamePresenterImpl.UpgradeCallbackImpl, and its
            // presenter's context must be an Activity on the next line; any other type throws
            // ClassCastException.
            GamePresenterImpl.UpgradeCallbackImpl upgradeCallback = (GamePresenterImpl.UpgradeCallbackImpl) callback;
            if (ActivityUtils.isActivityAvailable((Activity) upgradeCallback.outer.context)) {
                LogUtil.d("GamePresenter", "UpgradeCallback:onVersionReady");
                // Whether the upgrade is forced is decided now, not when the download started, by
                // re-reading the config and the installed version code.
                boolean needForceUpgrade = upgradeCallback.outer.upgradeManager.isNeedForceUpgrade();
                GamePresenterImpl presenter = upgradeCallback.outer;
                if (needForceUpgrade) {
                    ForceUpgradeDialog forceDialog = presenter.forceUpgradeDialog;
                    // If no forced dialog exists, the result is dropped; nothing falls back to the
                    // optional dialog.
                    if (forceDialog != null) {
                        // apkReady and apkUrl are set together, so the enabled button always
                        // has a path to install.
                        forceDialog.apkReady = true;
                        forceDialog.firstButton.setEnabled(true);
                        forceDialog.apkUrl = apkPath;
                        forceDialog.firstButton.setText(R.string.dialog_btn_force_install);
                    }
                } else {
                    // In the non-forced case the user chooses between continuing the game and
                    // installing. view must be a GameFragment.
                    GameFragment fragment = (GameFragment) presenter.view;
                    VrAlertDialog dialog = new VrAlertDialog(fragment.getActivity());
                    dialog.message = fragment.getString(R.string.alert_version_upgrade);
                    String continueText = fragment.getString(R.string.alert_btn_continue_game);
                    // The negative button runs ContinueGameListener and the positive one passes
                    // apkPath to InstallUpgradeListener; every field is set before show().
                    dialog.negativeListener = new ContinueGameListener(fragment);
                    dialog.negativeText = continueText;
                    String upgradeText = fragment.getString(R.string.alert_btn_upgrade);
                    dialog.positiveListener = new InstallUpgradeListener(fragment, apkPath);
                    dialog.positiveText = upgradeText;
                    dialog.show();
                }
            }
        }
    }

}

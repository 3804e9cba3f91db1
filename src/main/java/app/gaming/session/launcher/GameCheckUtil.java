/*
 * Builds and shows MessageDialog prompts for the launcher through one shared instance. Each method
 * wires the caller's Runnables to the dialog's buttons and shows the dialog at once.
 */
package app.gaming.session.launcher;

import android.app.Activity;

import com.netease.android.cloudgame.commonui.R;

import app.ui.dialog.MessageDialog;

/** The launcher's choice dialogs: which region to queue in, and whether to leave the game already playing or queued. */
public final class GameCheckUtil {

    public static final GameCheckUtil instance = new GameCheckUtil();

    private GameCheckUtil() {
    }

    /** Two regions to pick from; closing the dialog without a pick runs onClose. */
    public void showRegionDialog(Activity activity, String firstName, Runnable onFirst, String secondName, Runnable onSecond,
                                 Runnable onClose) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.messageText = "当前游玩人数较多，请选择排队区域";
        // Sure is the first region and cancel the second, so each button runs its own region's
        // Runnable.
        dialog.sureText = firstName;
        dialog.cancelText = secondName;
        dialog.sureListener = v -> onFirst.run();
        dialog.cancelListener3 = v -> onSecond.run();
        // Fires when the dialog itself is cancelled, for example by the back key, not through the
        // two region buttons.
        dialog.setOnCancelListener(d -> onClose.run());
        dialog.show();
    }

    /** Confirming runs onConfirm; cancelling leaves things as they are. */
    public void showChangeGameDialog(Activity activity, CharSequence message, Runnable onConfirm) {
        // A null activity shows nothing, and onConfirm never runs.
        if (activity == null) return;
        MessageDialog dialog = new MessageDialog(activity);
        dialog.messageText = message;
        // Only a confirm button is set, so closing the dialog any other way runs nothing.
        dialog.setSureButton(R.string.common_ok, v -> onConfirm.run());
        dialog.show();
    }
}

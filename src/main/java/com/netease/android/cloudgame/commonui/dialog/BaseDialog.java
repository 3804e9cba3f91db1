/*
 * Subclasses pass their activity and theme, choose a WindowMode before showing, and override
 * onDismiss with a call to super. The constructor routes the Dialog's single dismiss listener to
 * onDismiss, which forwards to dismissListener.
 */
package com.netease.android.cloudgame.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

/** Base of the app's dialogs: a Dialog owned by its activity, with a window size mode applied on start. */
public class BaseDialog extends Dialog {
    public enum WindowMode { WRAP, FULL_SCREEN }

    protected final Activity activity;
    public WindowMode windowMode = WindowMode.WRAP;
    /** Hears the dismiss. */
    public DialogInterface.OnDismissListener dismissListener;

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        // A later setOnDismissListener call on this dialog replaces this route, after which
        // neither onDismiss nor dismissListener runs.
        setOnDismissListener(this::onDismiss);
    }

    /** Runs on every dismiss; subclasses calling super keep dismissListener informed. */
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    public void setWindowMode(WindowMode mode) {
        windowMode = mode;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // The mode is read on every start, so a mode set while the dialog is showing applies at
        // the next start; WRAP leaves the theme's layout as it is.
        if (window != null && windowMode == WindowMode.FULL_SCREEN) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }
}

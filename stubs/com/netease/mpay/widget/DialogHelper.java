// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogHelper {
    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void showAlert(String message, String ok, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(ok, okListener).setCancelable(false).show();
    }

    public void showConfirm(String message, String ok, DialogInterface.OnClickListener okListener, String cancel,
            DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(ok, okListener)
                .setNegativeButton(cancel, cancelListener).setCancelable(cancelable).show();
    }
}

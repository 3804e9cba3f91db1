/*
 * Dialog button handler that only dismisses the dialog, so the game keeps running and the fragment
 * is left untouched.
 */
package com.telderex.micro.alert;

import android.content.DialogInterface;

import com.telderex.micro.launch.GameFragment;

/** Upgrade dialog: keep playing, the upgrade waits. */
public class ContinueGameListener implements DialogInterface.OnClickListener {
    public final GameFragment fragment;

    public ContinueGameListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

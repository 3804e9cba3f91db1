/*
 * Dialog button handler for the scan-code login flow. When pressed, it sends a back-to-login
 * result through the owning flow's activity.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;

import com.netease.mpay.intent.BackToLoginResult;

public class ScanCodeCancelListener implements DialogInterface.OnClickListener {
    public final ScanCodeLogin owner;

    public ScanCodeCancelListener(ScanCodeLogin owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BackToLoginResult().sendResult(owner.activity);
    }
}

/*
 * Confirm-button handler of the logout dialog. It retries the scan-code login with the flow's
 * stored user.
 */
package com.netease.mpay.codescanner;

import android.content.DialogInterface;

public class ScanCodeOkListener implements DialogInterface.OnClickListener {
    public final ScanCodeLogin owner;

    public ScanCodeOkListener(ScanCodeLogin owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.retryLogin(owner.user);
    }
}

/*
 * Click handler shared by the remember-login row and its tip text. It flips the checkbox, then
 * shows or hides the remember tip to match the new checked state.
 */
package com.netease.mpay.codescanner;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

public class ScanCodeCheckboxClickListener extends SafeClickListener {
    public final ScanCodeLogin scanLogin;

    public ScanCodeCheckboxClickListener(ScanCodeLogin scanLogin) {
        this.scanLogin = scanLogin;
    }

    @Override
    public void onSafeClick(View v) {
        scanLogin.rememberCheckBox.setChecked(!scanLogin.rememberCheckBox.isChecked());
        scanLogin.showRememberTip(scanLogin.rememberCheckBox.isChecked());
    }
}

/*
 * Forwards each remember-checkbox toggle to the owning flow, which shows the tip when the box
 * turns on and hides it when it turns off.
 */
package com.netease.mpay.codescanner;

import com.netease.mpay.view.widget.RememberCheckBox;

public class ScanCodeToggleListener implements RememberCheckBox.OnToggleListener {
    public final ScanCodeLogin owner;

    public ScanCodeToggleListener(ScanCodeLogin owner) {
        this.owner = owner;
    }

    @Override
    public void onToggle(boolean isOpen) {
        owner.showRememberTip(isOpen);
    }
}

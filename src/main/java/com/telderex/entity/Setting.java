/*
 * Holds seven show-or-hide flags for the float menu items. Each starts false, and they are read
 * through plain getters only.
 */
package com.telderex.entity;

/** Which float-menu items are shown. */
public class Setting {
    private boolean netState;
    private boolean onHook;
    private boolean qualitySelection;
    private boolean downloadProgress;
    private boolean restart;
    private boolean smallWindow;
    private boolean multiClient;

    public boolean getNetState() {
        return netState;
    }

    public boolean getOnHook() {
        return onHook;
    }

    public boolean getQualitySelection() {
        return qualitySelection;
    }

    public boolean getDownloadProgress() {
        return downloadProgress;
    }

    public boolean getRestart() {
        return restart;
    }

    public boolean getSmallWindow() {
        return smallWindow;
    }

    public boolean getMultiClient() {
        return multiClient;
    }
}

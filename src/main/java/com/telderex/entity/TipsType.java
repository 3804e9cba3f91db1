/*
 * Carries the download-end behaviour as plain values read through getters.
 */
package com.telderex.entity;

/**
 * What happens when the background download ends: playDownloaded 1 dialog, 2 toast, 3 nothing,
 * 4 float tips, 5 install at once; install 2 = only the install/restart button; changeMin = delay
 * in minutes; autoChange = restart by itself.
 */
public class TipsType {
    private boolean autoChange;
    /**
     * playDownloaded and install start at 1, so an absent value means the dialog and the default
     * install choice. changeMin starts at 0 and autoChange at false.
     */
    private int playDownloaded = 1;
    private int install = 1;
    private int changeMin;

    public boolean isAutoChange() {
        return autoChange;
    }

    public int getPlayDownloaded() {
        return playDownloaded;
    }

    public int getInstall() {
        return install;
    }

    public int getChangeMin() {
        return changeMin;
    }
}

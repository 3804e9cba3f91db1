/*
 * Static hand-off point that carries patch result codes to a single listener.
 */
package com.telderex.micro.patch;

/**
 * The one place patch report codes go: YiKePatchReflectApplication sets the listener, the Tinker
 * reporters send their codes to it.
 */
public class PatchReportHolder {
    /**
     * One slot: setting it replaces any earlier listener, and it is null until set.
     */
    public static PatchReportListener listener;

    public interface PatchReportListener {
        void onPatchResult(int result);
    }
}

/*
 * Process-wide single instance that relays Tinker patch events to the listener the host
 * registered, or drops them while none is set.
 */
package com.telderex.micro.hotupdate;

import com.telderex.interfaces.MicroHotUpdateListener;

/** Forwards hot-patch progress to the host's MicroHotUpdateListener (MicroManager.setMicroHotUpdateListener). */
public class MicroHotUpdateHolder {
    private static final MicroHotUpdateHolder INSTANCE = new MicroHotUpdateHolder();
    /**
     * Public and unsynchronised; every relay method checks it for null, so events raised before
     * registration are lost.
     */
    public MicroHotUpdateListener listener;

    public static MicroHotUpdateHolder getInstance() {
        return INSTANCE;
    }

    /** Tinker started applying a patch. */
    public void onTryLoad() {
        if (listener != null) listener.onApplyPatchStart();
    }

    /** The patch is applied and loads on the next start. */
    public void onLoadReady() {
        if (listener != null) listener.onPatchSuccess();
    }

    public void onPatchFailed(String reason) {
        if (listener != null) listener.onPatchFailed(reason);
    }
}

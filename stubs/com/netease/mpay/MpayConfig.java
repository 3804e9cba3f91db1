// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

public class MpayConfig {
    /** 1 portrait, 3 landscape. */
    public int screenOrientation = 1;

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
    }
}

// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.tracker;

import com.netease.mpay.Logger;

/** Order reports for scanned codes; the stand-in only logs them. */
public class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void reportScanOrder(String traceId, String orderId, String status) {
        Logger.log("scan order " + traceId + " " + orderId + " " + status);
    }

    public void reportScanCancel(String traceId) {
        Logger.log("scan order cancelled " + traceId);
    }
}

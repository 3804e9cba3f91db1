/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.quicklogin.monitor;

import java.util.ArrayList;
import java.util.List;

/** Collects failure records of the login steps; upload() sends (here: clears) the pending ones. */
public final class QuickLoginMonitor {
    private static final QuickLoginMonitor INSTANCE = new QuickLoginMonitor();
    public final MonitorInfo monitorInfo = new MonitorInfo();
    public final List<Object[]> records = new ArrayList<>();
    public int uploaded;

    public enum Type {
        MONITOR_GET_TOKEN
    }

    /** Request details of the failing step. */
    public static class MonitorInfo {
        public String url;
    }

    public static QuickLoginMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void record(Type type, int stage, String callbackId, int operatorType, int networkStatus,
                                    int code, String errMsg, long time) {
        records.add(new Object[]{type, stage, callbackId, operatorType, networkStatus, code, errMsg, time});
    }

    public synchronized void upload() {
        uploaded += records.size();
        records.clear();
    }
}

// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

import android.util.Log;

import java.util.Arrays;

public class Logger {
    public static void log(String msg) {
        Log.d("mpay", msg);
    }

    public static void logArgs(String msg, Object[] args) {
        log(msg + " " + Arrays.toString(args));
    }

    public static void logException(Throwable e) {
        Log.w("mpay", e);
    }
}

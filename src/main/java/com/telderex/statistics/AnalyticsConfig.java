/*
 * A static front for the YiKeAnalytics library: each public call forwards to it only when isEnable
 * says the library class could be resolved, and otherwise does nothing. isEnable checks once and
 * caches the answer in sAnalyticsInt, so the library is probed on the first call only. initialize
 * sets the library up and then turns data collection off, so collection stays off until
 * enableDataCollect is called.
 */
package com.telderex.statistics;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.telderex.analytics.YiKeAnalytics;

import com.telderex.micro.tools.LogUtil;

public class AnalyticsConfig {
    private static final String TAG = "AnalyticsConfig";
    /**
     * Probe state: 0 means not checked yet, 1 means the library is usable, 2 means resolving it
     * failed; once it is nonzero it is never re-checked.
     */
    private static int sAnalyticsInt;

    public static void disableDataCollect() {
        if (isEnable()) {
            YiKeAnalytics.disableDataCollect();
        }
    }

    public static void enableDataCollect() {
        if (isEnable()) {
            YiKeAnalytics.enableDataCollect();
        }
    }

    public static void initialize(Application application) {
        if (isEnable()) {
            YiKeAnalytics.init(application);
        }
        // Runs after init, so a freshly initialized library starts with collection off.
        disableDataCollect();
    }

    public static boolean isEnable() {
        if (sAnalyticsInt == 0) {
            // Referencing the class literal is the probe: any Throwable thrown while resolving it,
            // such as a class missing at run time, ends in the catch.
            try {
                Class<YiKeAnalytics> clazz = YiKeAnalytics.class;
                LogUtil.d(TAG, "clazz:" + clazz);
                sAnalyticsInt = 1;
            } catch (Throwable e) {
                Log.e(TAG, "YiKeAnalytics is not exist", e);
                // The failure is cached, so every later call returns false without logging again.
                sAnalyticsInt = 2;
            }
        }
        return sAnalyticsInt == 1;
    }

    public static void markLaunchApp() {
        if (isEnable()) {
            YiKeAnalytics.markLaunchApp();
        }
    }

    public static void setClientAreaInfo(String country, String province, String city, String district, String address) {
        if (isEnable()) {
            YiKeAnalytics.setClientAreaInfo(country, province, city, district, address);
        }
    }

    public static void setDebugMode(boolean debug) {
        if (isEnable()) {
            YiKeAnalytics.setDebugMode(debug);
        }
    }

    public static void setUserProperties(String key, Object value) {
        if (isEnable()) {
            YiKeAnalytics.setUserProperties(key, value);
        }
    }

    public static void setUserVariable(String key, Object value) {
        if (isEnable()) {
            YiKeAnalytics.setUserVariable(key, value);
        }
    }

    public static void track(String name, Bundle params) {
        if (isEnable()) {
            YiKeAnalytics.track(name, params);
        }
    }
}

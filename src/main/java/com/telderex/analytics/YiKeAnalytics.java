/*
 * Keeps analytics state in static fields shared by the whole process. The enable and disable calls
 * flip the switch that track obeys, and the setters record user properties, variables, launch time
 * and client area. track keeps events only while collecting, and debug mode logs each change.
 */
package com.telderex.analytics;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics store behind AnalyticsConfig: user properties and variables, launch mark, collection
 * switch, and the events collected while collection is on.
 */
public class YiKeAnalytics {
    /** Collected events: "event" holds the name, the other keys its parameters. */
    public static final List<Bundle> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * A repeated key replaces the earlier value. HashMap also accepts a null key or a null value.
     */
    public static final Map<String, Object> userProperties = new HashMap<>();
    public static final Map<String, Object> userVariables = new HashMap<>();
    public static boolean collecting;
    public static boolean debug;
    public static long launchTime;
    public static String clientArea;
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void enableDataCollect() {
        collecting = true;
    }

    public static void disableDataCollect() {
        collecting = false;
    }

    public static void markLaunchApp() {
        launchTime = System.currentTimeMillis();
    }

    public static void setClientAreaInfo(String country, String province, String city, String district, String address) {
        // Joins the five parts with slashes, so a, b, c, d, e gives a/b/c/d/e. A null part is
        // written as the text null.
        clientArea = country + "/" + province + "/" + city + "/" + district + "/" + address;
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void setUserProperties(String key, Object value) {
        userProperties.put(key, value);
        if (debug) Log.d("YiKeAnalytics", "property " + key + "=" + value);
    }

    public static void setUserVariable(String key, Object value) {
        userVariables.put(key, value);
        if (debug) Log.d("YiKeAnalytics", "variable " + key + "=" + value);
    }

    public static void track(String name, Bundle params) {
        // Events tracked while collection is off are dropped, not queued for later.
        if (!collecting) return;
        // The caller's bundle is copied, so adding the event key never changes it. A null bundle
        // gives an event that holds only its name.
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("event", name);
        events.add(event);
        if (debug) Log.d("YiKeAnalytics", "event " + name + " " + params);
    }
}

package com.telderex.sdk;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.telderex.statistics.StatisticsConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Event reporting of the SDK. Events are kept only while data collection is enabled (user consent,
 * MicroManager.enableDataCollect); the user properties go to StatisticsConfiguration.
 */
public class EventTrack {
    private static boolean collect;
    private static boolean debug;
    /** Events recorded since start, as "name" or "name:bundle". */
    public static final List<String> events = new ArrayList<>();

    public static void initialize(Application app, String channelId, String channel) {
        StatisticsConfiguration.initialize(app, channelId, channel);
    }

    public static void setMicroType(int microType) {
        StatisticsConfiguration.setMicroType(microType);
    }

    public static void initUserVariable(String bizType, String customer) {
        StatisticsConfiguration.setCustomer(bizType, customer);
    }

    public static void enableDataCollect() {
        collect = true;
        StatisticsConfiguration.enableDataCollect();
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
        StatisticsConfiguration.setDebugMode(enable);
    }

    public static void setNetworkType(String networkType) {
        StatisticsConfiguration.setNetworkType(networkType);
    }

    public static void event(String name) {
        event(name, null);
    }

    public static synchronized void event(String name, Bundle params) {
        if (!collect) return;
        String line = params == null ? name : name + ":" + params;
        events.add(line);
        if (debug) Log.d("EventTrack", line);
    }
}

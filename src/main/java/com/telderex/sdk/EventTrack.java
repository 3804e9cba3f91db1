/*
 * A static façade for the statistics library: the setup calls and setters forward unchanged to
 * StatisticsConfiguration, and events go to AnalyticsConfig.track. It keeps no state of its own,
 * so any order or threading rule of these calls is that of the two classes behind it.
 */
package com.telderex.sdk;

import android.app.Application;
import android.os.Bundle;

import com.telderex.statistics.AnalyticsConfig;
import com.telderex.statistics.StatisticsConfiguration;

/**
 * Event reporting of the SDK: events go to the analytics library (AnalyticsConfig), which keeps
 * them only while data collection is enabled (user consent, MicroManager.enableDataCollect); the
 * user properties go through StatisticsConfiguration.
 */
public class EventTrack {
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
        StatisticsConfiguration.enableDataCollect();
    }

    public static void setDebugMode(boolean enable) {
        StatisticsConfiguration.setDebugMode(enable);
    }

    public static void setNetworkType(String networkType) {
        StatisticsConfiguration.setNetworkType(networkType);
    }

    /**
     * The one-argument form reports the event with a null Bundle, that is, without parameters;
     * EventParamBuilder builds the Bundle for the other form.
     */
    public static void event(String name) {
        event(name, null);
    }

    public static void event(String name, Bundle params) {
        AnalyticsConfig.track(name, params);
    }
}

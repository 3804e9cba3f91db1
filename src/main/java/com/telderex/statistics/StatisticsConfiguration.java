/*
 * The statistics entry point for app code, built entirely on AnalyticsConfig, so every call does
 * nothing when the analytics library is absent. initialize must come first: it sets up the
 * library, sets channel and package properties, and leaves collection off until enableDataCollect
 * is called. The setters pass app values to the library under fixed key names as either user
 * properties or user variables, and most of them log the value first. setUserId also stores the id
 * in shared preferences.
 */
package com.telderex.statistics;

import android.app.Application;
import android.text.TextUtils;

import com.telderex.base.YiKeApp;
import com.telderex.micro.tools.SharePrefsUtil;

import com.telderex.micro.tools.LogUtil;

public class StatisticsConfiguration {
    private static final String KEY_LEGAL_CHECK = "yike_legal_check";
    private static final String TAG = "Statistics";

    public static void enableDataCollect() {
        AnalyticsConfig.enableDataCollect();
    }

    public static void initialize(Application application, String channelId, String channel) {
        AnalyticsConfig.initialize(application);
        // Channel properties are set only as a pair; if either value is null or empty, neither is
        // set.
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(channel)) {
            AnalyticsConfig.setUserProperties("channel_id", channelId);
            AnalyticsConfig.setUserProperties("channel", channel);
        }
        AnalyticsConfig.setUserProperties("package_name", application.getPackageName());
    }

    public static void markLaunchApp() {
        AnalyticsConfig.markLaunchApp();
    }

    public static void setAreaType(int type) {
        LogUtil.d(TAG, "setAreaType: " + type);
        // The int is boxed to an Integer for the Object parameter.
        AnalyticsConfig.setUserVariable("area_type", type);
    }

    public static void setClientAreaInfo(String country, String province, String city, String district, String address) {
        AnalyticsConfig.setClientAreaInfo(country, province, city, district, address);
    }

    public static void setCustomer(String biz, String customer) {
        // biz and customer are set as given.
        AnalyticsConfig.setUserProperties("biz", biz);
        AnalyticsConfig.setUserProperties("customer", customer);
    }

    public static void setDebugMode(boolean debug) {
        LogUtil.d(TAG, "setDebugMode: " + debug);
        AnalyticsConfig.setDebugMode(debug);
    }

    public static void setFlowId(String flowId) {
        LogUtil.d(TAG, "setFlowId: " + flowId);
        AnalyticsConfig.setUserVariable("flow_id", flowId);
    }

    public static void setGameName(String name) {
        LogUtil.d(TAG, "setGameName: " + name);
        AnalyticsConfig.setUserProperties("game_name", name);
    }

    public static void setGid(String gid) {
        LogUtil.d(TAG, "setGid: " + gid);
        // The gid is sent under the key "ugid".
        AnalyticsConfig.setUserProperties("ugid", gid);
    }

    public static void setGioBizId(String bizId) {
        LogUtil.d(TAG, "setGioBizId: " + bizId);
    }

    public static void setGioCustomer(String customer) {
        LogUtil.d(TAG, "setGioCustomer: " + customer);
    }

    public static void setGioGid(String gid) {
        LogUtil.d(TAG, "setGioGid: " + gid);
    }

    public static void setMicroType(int microType) {
        AnalyticsConfig.setUserProperties("micro_type", microType);
    }

    public static void setNetworkType(String networkType) {
        // Needs a non-null value; the case-sensitive match maps "wifi" to 1 and anything else,
        // such as "WIFI" or "4g", to 2.
        AnalyticsConfig.setUserVariable("net_type", networkType.contains("wifi") ? 1 : 2);
    }

    public static void setSDKFlowId(String flowId) {
        LogUtil.d(TAG, "setSDKFlowId: " + flowId);
        AnalyticsConfig.setUserVariable("sdk_flow_id", flowId);
    }

    public static void setSDKVersion(String version) {
        AnalyticsConfig.setUserProperties("sdk_version", version);
        // sdk_type is set to "Android" every time a version is set.
        AnalyticsConfig.setUserProperties("sdk_type", "Android");
    }

    public static void setUserGroup(int userGroup) {
        AnalyticsConfig.setUserVariable("user_group", userGroup);
    }

    public static void setUserId(String userId) {
        LogUtil.d(TAG, "setUserId: " + userId);
        AnalyticsConfig.setUserVariable("uuid", userId);
        // Needs YiKeApp.sContext set; apply writes the uuid to preferences asynchronously.
        SharePrefsUtil.getSharedPreferences(YiKeApp.sContext).edit().putString("uuid", userId).apply();
    }
}

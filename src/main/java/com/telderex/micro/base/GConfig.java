/*
 * Process-wide static holder: MicroManager.init writes the values through the setters and any code
 * reads them back. Nothing is synchronized or persisted, so every string is null and every switch
 * false until its setter runs.
 */
package com.telderex.micro.base;

/** Values MicroManager.init collected (ids, keys, config url, orientation) and debug switches. */
public class GConfig {
    /**
     * Plain statics with no volatile or locks.
     */
    private static String appId, bizId, accessKey, accessKeySecret, gid, appConfigUrl, orientation, configContent;
    private static boolean debug, grayEnable, eventTrackDebug;

    public static String getAppId() { return appId; }
    public static void setAppId(String v) { appId = v; }
    public static String getBizId() { return bizId; }
    public static void setBizId(String v) { bizId = v; }
    public static String getAccessKey() { return accessKey; }
    public static void setAccessKey(String v) { accessKey = v; }
    public static String getAccessKeySecret() { return accessKeySecret; }
    public static void setAccessKeySecret(String v) { accessKeySecret = v; }
    public static String getGID() { return gid; }
    public static void setGID(String v) { gid = v; }
    public static String getAppConfigUrl() { return appConfigUrl; }
    public static void setAppConfigUrl(String v) { appConfigUrl = v; }
    public static String getOrientation() { return orientation; }
    public static void setOrientation(String v) { orientation = v; }
    /** Channel read from the APK (MicroManager.readAndReportChannel). */
    public static String getConfigContent() { return configContent; }
    public static void setConfigContent(String v) { configContent = v; }
    public static boolean isDebug() { return debug; }
    public static void setDebug(boolean v) { debug = v; }
    public static boolean isGrayEnable() { return grayEnable; }
    public static void setGrayEnable(boolean v) { grayEnable = v; }
    /**
     * One-way switch: no setter turns it back off for the rest of the process.
     */
    public static void eventTrackDebug() { eventTrackDebug = true; }
    public static boolean isEventTrackDebug() { return eventTrackDebug; }
}

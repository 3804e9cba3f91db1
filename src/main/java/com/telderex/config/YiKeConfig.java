/*
 * Holds the client's micro type in one static int that the predicates test.
 */
package com.telderex.config;

/**
 * Micro type of the running client: 1 one-time install (res pack), 2 plain APK download,
 * 4 Tinker patch (set by YiKePatchReflectApplication), 0 not chosen.
 */
public class YiKeConfig {
    /**
     * Starts at 0 until setMicroType is called.
     */
    private static int microType;

    public static int getMicroType() {
        return microType;
    }

    public static void setMicroType(int type) {
        microType = type;
    }

    public static boolean isSupportOneInstall() {
        return microType == 1;
    }

    public static boolean isSupportTinkerInstall() {
        return microType == 4;
    }

    /**
     * True for types 1 and 4; types 2 and an unset 0 give false.
     */
    public static boolean isOneOrTinkerInstall() {
        return isSupportOneInstall() || isSupportTinkerInstall();
    }
}

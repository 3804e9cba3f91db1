/*
 * Holds two static state flags and declares two native entry points for initialization and
 * hooking.
 */
package com.telderex.micro.hotsdk.hook;

public class NativeHook {
    public static boolean initialized = false;
    public static boolean hookInstalled = false;

    public static native void nativeInit(boolean openlog);
    public static native void nativeHook(String[] modules, String funcEnum, String hookevent, String char1, String char2);
}

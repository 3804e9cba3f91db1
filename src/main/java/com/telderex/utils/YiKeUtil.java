package com.telderex.utils;

/** Process-wide flags of the game screen. */
public class YiKeUtil {
    /** The user went to the system settings to free space. */
    public static boolean isGoClear;
    /** The user pressed Back to leave. */
    public static boolean isBackstage;
    /** The whole game is downloaded in one go (no progressive download). */
    public static boolean isFullDownload;
}

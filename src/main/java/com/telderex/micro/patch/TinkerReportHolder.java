/*
 * Static fields shared across the process; they stay null and false until something assigns them.
 */
package com.telderex.micro.patch;

import com.tencent.tinker.entry.ApplicationLike;
import com.telderex.micro.crash.CrashHandler;

/** Tinker state of this process: the ApplicationLike, whether Tinker is installed, the crash handler. */
public class TinkerReportHolder {
    public static ApplicationLike applicationLike;
    public static boolean installed;
    public static CrashHandler crashHandler;
}

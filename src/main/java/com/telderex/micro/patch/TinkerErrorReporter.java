/*
 * Logs a load exception with its stack trace under a fixed tag through the installed TinkerLog
 * implementation.
 */
package com.telderex.micro.patch;

import com.tencent.tinker.lib.util.TinkerLog;

/** Records a Tinker load exception in the Tinker log. */
public class TinkerErrorReporter {
    public static void report(Throwable e) {
        TinkerLog.printErrStackTrace("Tinker.YiKeTinkerReport", e, "tinker load exception");
    }
}

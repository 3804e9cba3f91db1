/*
 * Routes Tinker's logging to android.util.Log and drops messages below the shared logLevel
 * threshold; error output and stack traces always print.
 */
package com.telderex.micro.log;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

/** Tinker log printed through android.util.Log from logLevel up (0 verbose ... 4 error). */
public class YiKeLogImp implements TinkerLog.TinkerLogImp {
    /**
     * Shared by every instance; e.g. 2 keeps i, w and e and drops v and d, and any value above 3
     * still lets e and printErrStackTrace through.
     */
    public static int logLevel = 0;

    private static String fmt(String msg, Object... args) {
        // With no args the text is printed as is, so a '%' in it is never read as a format
        // specifier.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        if (logLevel <= 0) Log.v(tag, fmt(msg, args));
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        if (logLevel <= 1) Log.d(tag, fmt(msg, args));
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        if (logLevel <= 2) Log.i(tag, fmt(msg, args));
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        if (logLevel <= 3) Log.w(tag, fmt(msg, args));
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        Log.e(tag, fmt(msg, args));
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        Log.e(tag, fmt(format, args), tr);
    }
}

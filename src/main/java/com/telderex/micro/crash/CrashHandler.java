/*
 * Reads TinkerReportHolder.applicationLike at crash time, so nothing is counted until that holder
 * is set. Whether or not a count is made, the crash always continues to the prior default handler.
 */
package com.telderex.micro.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.telderex.micro.patch.TinkerReportHolder;

/**
 * Uncaught-exception handler of a patched process: a crash soon after start while a patch is loaded
 * counts against that patch's md5 ("tinker_share_config"), which YiKePatchListener rejects from
 * three on; then the previous handler runs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Window in elapsed-realtime milliseconds since the application started.
     */
    private static final long QUICK_CRASH_ELAPSE = 10 * 1000;
    /**
     * Captured at construction, so build this before installing it as the default for it to chain
     * to the prior handler.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ApplicationLike like = TinkerReportHolder.applicationLike;
        if (like != null && TinkerApplicationHelper.isTinkerLoadSuccess(like)
                && SystemClock.elapsedRealtime() - like.getApplicationStartElapsedTime() < QUICK_CRASH_ELAPSE) {
            String md5 = TinkerApplicationHelper.getCurrentVersion(like);
            if (md5 != null) {
                SharedPreferences sp = like.getApplication().getSharedPreferences(ShareConstants.TINKER_SHARE_PREFERENCE_CONFIG, Context.MODE_MULTI_PROCESS);
                // commit() writes synchronously, so the count is on disk before the process dies;
                // for example, a stored 2 becomes 3.
                sp.edit().putInt(md5, sp.getInt(md5, 0) + 1).commit();
            }
        }
        if (previous != null) previous.uncaughtException(t, e);
    }
}

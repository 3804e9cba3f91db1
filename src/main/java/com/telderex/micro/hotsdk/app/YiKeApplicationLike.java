/*
 * Tinker application delegate that records itself statically when it is built and sets up crash
 * handling, patch retry and Tinker logging once the base context is attached. The static instance
 * and TinkerReportHolder.applicationLike both point at this object, and the retry setup reads the
 * holder, so the holder must be set first.
 */
package com.telderex.micro.hotsdk.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.telderex.micro.crash.CrashHandler;
import com.telderex.micro.log.YiKeLogImp;
import com.telderex.micro.patch.TinkerReportHolder;

public class YiKeApplicationLike extends DefaultApplicationLike {
    public static final String TAG = "Tinker.YiKeApplicationLike";
    /**
     * Set in the constructor, so it holds the most recently created instance.
     */
    private static ApplicationLike tinkerPatchApplicationLike;
    public static ApplicationLike getTinkerPatchApplicationLike() {
        return tinkerPatchApplicationLike;
    }

    private static void setTinkerPatchApplicationLike(ApplicationLike applicationLike) {
        tinkerPatchApplicationLike = applicationLike;
    }

    public YiKeApplicationLike(Application application, int tinkerFlags,
                               boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                               long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        setTinkerPatchApplicationLike(this);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);

        // Must be assigned before the UpgradePatchRetry call below, which reads the application
        // through this holder.
        TinkerReportHolder.applicationLike = this;
        // The null check installs the CrashHandler as the default uncaught-exception handler only
        // once, even if this method runs again.
        if (TinkerReportHolder.crashHandler == null) {
            TinkerReportHolder.crashHandler = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(TinkerReportHolder.crashHandler);
        }

        UpgradePatchRetry.getInstance(TinkerReportHolder.applicationLike.getApplication()).setRetryEnable(true);

        TinkerInstaller.setLogIml(new YiKeLogImp());
        // Sets the static level on YiKeLogImp directly after registering it with Tinker, and logs
        // the new level.
        YiKeLogImp.logLevel = 1;
        Log.w("Tinker.YiKeLogImp", "new log level: " + 1);
    }

}

/*
 * Counts live activities to see when the app as a whole starts and ends. The first creation calls
 * MicroAppUtils.conversionStatics, and the destroy that brings the count back to zero calls
 * MicroAppUtils.appExitStatics. A destroy caused by a configuration change sets a flag, so neither
 * that teardown nor the re-creation that follows is reported.
 */
package com.telderex.micro.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telderex.micro.core.MicroAppUtils;

/** Sends app_start when the first activity is created and app_exit when the last one is destroyed. */
public class MicroLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities created and not yet destroyed.
     */
    private int created;
    private boolean recreating;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (created++ == 0 && !recreating) MicroAppUtils.conversionStatics();
        recreating = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Set before the decrement so the zero check below already knows about a rotation; e.g.
        // the only activity rotating leaves created at 0 with recreating true, so neither event
        // fires and the next onActivityCreated clears the flag.
        recreating = activity.isChangingConfigurations();
        if (--created == 0 && !recreating) MicroAppUtils.appExitStatics();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

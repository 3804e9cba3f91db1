/*
 * Attaches view hooking to matching activities through lifecycle callbacks. The constructor
 * registers the handler in the ViewEventsHooker singleton under appKey and libTag; on resume, a
 * PageTrackable activity with the same keys that is not ignored gets a PageLayoutListener on its
 * decor view, and on pause that listener is removed. Only resume and pause have bodies.
 */
package app.hook;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import app.util.AppUtils;

import java.util.HashMap;

public class PageTracker implements Application.ActivityLifecycleCallbacks {

    public String appKey;
    public String libTag;

    /**
     * Keeps the exact listener instance added per activity so pause can unregister that same
     * object.
     */
    public HashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener> listenerMap;

    public PageTracker(String appKey, String libTag, ViewEventHandler handler) {
        this.appKey = appKey;
        this.libTag = libTag;
        this.listenerMap = new HashMap<>();
        ViewEventsHooker hooker = ViewEventsHooker.InstanceHolder.instance;
        hooker.handlersMap.put(AppUtils.buildKey(appKey, libTag), handler);
        // Primes the reflective lookups now; hookView retries them later if this attempt fails.
        hooker.initReflection();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof PageTrackable) {
            PageTrackable trackable = (PageTrackable) activity;
            // A tracker with a null appKey or libTag never matches, so it hooks nothing.
            if (appKey != null && appKey.equals(trackable.getAppKey())
                    && libTag != null && libTag.equals(trackable.getLibTag())
                    && !trackable.isIgnored()) {

                // The page name is only used for this log line.
                String pageName = trackable.getTrackName(activity);
                AppUtils.log(appKey, libTag, "onResume: pageName = " + pageName);

                //当页面中View发生变化时可以实时针对该变化进行处理
                View decorView = activity.getWindow().getDecorView();
                PageLayoutListener layoutListener = new PageLayoutListener(this, decorView);
                // A later resume of the same activity replaces the entry; pause normally removes
                // it in between.
                listenerMap.put(activity, layoutListener);
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = listenerMap.remove(activity);
        if (layoutListener != null) {
            try {
                // An exception here is ignored, leaving the listener registered but no longer
                // tracked in the map.
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}

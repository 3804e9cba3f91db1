/*
 * Static helpers the game screen uses to go full screen, add or replace fragments and check
 * whether an activity can still be used.
 */
package com.telderex.micro.tools;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;

/** Activity and fragment helpers of the game screen. */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /** Full screen, screen kept on, bars hidden (sticky immersive). */
    public static void initSystemUi(Activity activity) {
        // The window flags hide the status bar and keep the screen on; the decor flags also hide
        // the navigation bar, and sticky immersive lets a swipe show the bars briefly before they
        // hide again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void addFragmentToActivity(FragmentManager fm, Fragment fragment, int frameId) {
        // commitAllowingStateLoss lets the transaction run after onSaveInstanceState instead of
        // throwing, though it is then lost if the state is restored.
        fm.beginTransaction().add(frameId, fragment).commitAllowingStateLoss();
    }

    public static void replaceFragmentFromActivity(FragmentManager fm, Fragment fragment, int frameId) {
        // replace removes the fragments already added to frameId before adding this one.
        fm.beginTransaction().replace(frameId, fragment).commitAllowingStateLoss();
    }

    /** False for null, finishing or destroyed activities. */
    public static boolean isActivityAvailable(Activity activity) {
        // isFinishing catches an activity on its way out before isDestroyed becomes true.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}

/*
 * Lazily created singleton holding the application context and a reference to the current small
 * window.
 */
package com.telderex.micro.swindow;

import android.content.Context;

import java.lang.ref.Reference;

/** Holds the small window (weakly) across the game screen's restarts. */
public class GameFloatWindowManager {
    private static GameFloatWindowManager instance;
    public final Context context;
    /**
     * get() on a Reference can return null once it is cleared, so users must check.
     */
    public Reference<GameFloatWindow> windowRef;

    private GameFloatWindowManager(Context context) {
        this.context = context;
    }

    public static synchronized GameFloatWindowManager getInstance(Context context) {
        // Only the application context is stored, so an activity passed in is not held after it
        // ends.
        if (instance == null) instance = new GameFloatWindowManager(context.getApplicationContext());
        return instance;
    }
}

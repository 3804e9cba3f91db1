/*
 * Two static fields shared across threads. runningCloud is volatile, so other threads see a change
 * without locking, and forceQuitServer keeps the request and clears the flag.
 */
package com.telderex.sdk;

import android.content.Context;
import android.os.Bundle;

/** State of the cloud session this process runs (set by the game screen). */
public class YiKeManager {
    public static volatile boolean runningCloud;
    /** Last force-quit request sent to the server, for the session to act on. */
    public static Bundle lastQuitRequest;

    public static boolean isRunningCloud(Context context) {
        return runningCloud;
    }

    public static void forceQuitServer(Bundle request) {
        lastQuitRequest = request;
        runningCloud = false;
    }
}

/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.play.utils;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

/** SDK executors. */
public final class AppExecutors {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Executor mainThread() {
        return MAIN::post;
    }
}

/*
 * Two shared executors. One is a single background thread that runs disk tasks one at a time in
 * submission order. The other is a main-looper handler that posts work to the UI thread,
 * optionally after a delay.
 */
package com.telderex.micro.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Disk-IO worker and main-thread poster of the SDK. */
public class AppExecutors {
    /**
     * One thread, so disk tasks never overlap.
     */
    private static final ExecutorService diskIO = Executors.newSingleThreadExecutor();
    private static final MainThread mainThread = new MainThread();

    public static Executor diskIO() {
        return diskIO;
    }

    public static MainThread mainThread() {
        return mainThread;
    }

    public static class MainThread implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Always posted rather than run inline, even when called on the main thread.
            handler.post(command);
        }

        public void execute(Runnable command, long delayMs) {
            // delayMs counts from now; e.g. 500 runs the task half a second later, or later if the
            // main thread is busy.
            handler.postDelayed(command, delayMs);
        }
    }
}

/*
 * Defers tasks while the app is in the background. addTask runs a task at once on the caller's
 * thread when ActivityTracker reports the foreground; otherwise it stores it under its key and
 * registers the listener, which drains the store on APP_FOREGROUND.
 */
package com.netease.android.cloudgame.lifecycle;

import app.event.EventBusHolder;
import app.event.Subscribe;
import app.lifecycle.ActivityTracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a task that opens a screen at once while the app shows a screen in the foreground.
 * Otherwise the task waits, the latest one per key, until the app comes back to the foreground
 * (ActivityTracker's APP_FOREGROUND).
 */
public final class ForegroundTaskManager {
    /**
     * A second task under the same key replaces the first but keeps its place; example: a under
     * k1, b under k2, c under k1 runs c then b.
     */
    private static final Map<Object, Runnable> pending = new LinkedHashMap<>();

    private static final Object foregroundListener = new Object() {
        @Subscribe("app_foreground")
        public void on(LifecycleEvent event) {
            if (event.getType() == LifecycleEvent.EventType.APP_FOREGROUND) {
                runPending();
            }
        }
    };

    private ForegroundTaskManager() {
    }

    public static void addTask(Runnable task, Object key) {
        if (ActivityTracker.INSTANCE.isForeground()) {
            task.run();
            return;
        }
        synchronized (pending) {
            pending.put(key, task);
        }
        EventBusHolder.bus.register(foregroundListener);
    }

    private static void runPending() {
        List<Runnable> tasks;
        synchronized (pending) {
            // Copying and clearing under the lock, then running outside it, lets a task call
            // addTask into the emptied map, not the one being read.
            tasks = new ArrayList<>(pending.values());
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}

/*
 * State moves once from pending to resolved or rejected; steps and fail callbacks queue while the
 * task is pending and run when it settles. After a resolve, an added step runs at once, and a step
 * that throws turns the task rejected with the exception, so fail callbacks added after the
 * resolve can still fire.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A small promise, settled once. resolve (or complete) runs the steps in order, each getting the
 * previous step's result; reject (or fail), or a step that throws, runs the fail callbacks.
 * Steps and callbacks added after it settled run at once.
 */
public class BackgroundTask {

    public interface TaskStep {
        Object execute(Object value);
    }

    public interface TaskCallback {
        void onResult(Object value);
    }

    private final List<TaskStep> steps = new ArrayList<>();
    private final List<TaskCallback> failCallbacks = new ArrayList<>();
    private int state; // 0 pending, 1 resolved, 2 rejected
    private Object value;

    public BackgroundTask addStep(TaskStep step) {
        if (state == 1) {
            try {
                value = step.execute(value);
            } catch (RuntimeException e) {
                // Resets to pending so that reject's guard lets the rejection through.
                state = 0;
                reject(e);
            }
        } else steps.add(step);
        return this;
    }

    public BackgroundTask onFail(TaskCallback callback) {
        if (state == 2) callback.onResult(value); else failCallbacks.add(callback);
        return this;
    }

    /**
     * Returns a task that resolves with the step's result once this one resolves (with a task's
     * outcome, if the step returns a task); a rejection passes on to it.
     */
    public BackgroundTask then(final TaskStep step) {
        final BackgroundTask next = new BackgroundTask();
        addStep(v -> {
            Object r = step.execute(v);
            if (r instanceof BackgroundTask) {
                ((BackgroundTask) r).addStep(x -> { next.resolve(x); return x; }).onFail(next::reject);
            } else {
                next.resolve(r);
            }
            // Returns v so this task's own later steps still see its value: t.resolve(1) with step
            // v + 1 resolves next with 2 while t keeps 1.
            return v;
        });
        onFail(next::reject);
        return next;
    }

    public BackgroundTask catchError(TaskCallback callback) { return onFail(callback); }

    public void resolve(Object v) {
        if (state != 0) return;
        state = 1;
        value = v;
        try {
            // Each step gets the previous result; the first throw skips the remaining steps and
            // rejects with the exception.
            for (TaskStep step : steps) value = step.execute(value);
        } catch (RuntimeException e) {
            state = 0;
            reject(e);
        }
    }

    public void reject(Object v) {
        if (state != 0) return;
        state = 2;
        value = v;
        for (TaskCallback callback : failCallbacks) callback.onResult(v);
    }

    public void complete(Object v) { resolve(v); }

    public void fail(Object v) { reject(v); }

    /** A yes resolves with true, a no rejects with false. */
    public void confirm(boolean ok) {
        if (ok) resolve(true); else reject(false);
    }
}

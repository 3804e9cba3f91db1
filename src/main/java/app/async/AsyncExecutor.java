/*
 * Moves a Callable off the caller's thread onto ThreadPool and posts the outcome through CGApp's
 * handler; for each job, either onSuccess or onFailure is posted, never both.
 */
package app.async;

import java.util.concurrent.Callable;

import app.core.common.thread.ThreadPool;
import com.netease.android.cloudgame.application.CGApp;

/** Runs a job on the app's pool and hands its result, or what it threw, to a callback on the main thread. */
public final class AsyncExecutor {

    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Throwable error);
    }

    public static <T> void execute(final Callable<T> job, final Callback<T> callback) {
        ThreadPool.execute(() -> {
            // Catching Throwable means Errors thrown by the job are also reported as failures,
            // instead of escaping the pool task.
            try {
                final T result = job.call();
                CGApp.getHandler().post(() -> callback.onSuccess(result));
            } catch (Throwable e) {
                CGApp.getHandler().post(() -> callback.onFailure(e));
            }
        }, null);
    }
}

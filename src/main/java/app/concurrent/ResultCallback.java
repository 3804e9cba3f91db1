/*
 * A one-method callback for a result of any type.
 */
package app.concurrent;

/** Takes the result of work run off the main thread (ThreadPool.runAsync), on the main thread. */
public interface ResultCallback {
    /**
     * result is whatever the work returned, null included.
     */
    void onResult(Object result);
}

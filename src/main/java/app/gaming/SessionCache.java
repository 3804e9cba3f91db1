/*
 * One process-wide slot; volatile so any thread sees the latest write.
 */
package app.gaming;

/** Data held for the next game session; a new loading state drops it. */
public final class SessionCache {
    public static volatile Object pendingData;

    private SessionCache() {
    }
}

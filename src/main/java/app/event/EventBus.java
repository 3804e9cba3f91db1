/*
 * Subscribers join with register and leave with unregister; posting is added by EventBus2.
 */
package app.event;

/** A bus that objects with {@link Subscribe} methods join and leave. */
public interface EventBus {
    void register(Object subscriber);

    void unregister(Object subscriber);
}

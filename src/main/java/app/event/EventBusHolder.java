/*
 * Every field refers to the same EventBusImpl made at class load, so registering through one name
 * and posting through another reach the same subscribers.
 */
package app.event;

/** The app's one event bus, under every name the code reads it by. */
public final class EventBusHolder {
    public static final EventBus2 INSTANCE = new EventBusImpl();
    public static final EventBus2 instance = INSTANCE;
    public static final EventBus2 bus = INSTANCE;
    public static final EventBus2 eventBus = INSTANCE;
    public static final EventBus2 lifecycleBus = INSTANCE;
    public static final EventBus2 mainBus = INSTANCE;

    private EventBusHolder() {
    }
}

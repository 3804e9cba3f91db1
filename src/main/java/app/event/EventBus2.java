package app.event;

import java.util.List;

/** A bus that events can be posted on. */
public interface EventBus2 extends EventBus {
    /** Delivers the event to the matching subscribers and returns those subscribers. */
    List<Object> post(Object event);
}

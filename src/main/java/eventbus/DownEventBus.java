/*
 * Both getters return greenrobot's process-wide EventBus.getDefault(), so posts and registrations
 * made through either one meet.
 */
package eventbus;

import org.greenrobot.eventbus.EventBus;

/** The SDK's event bus: the one bus GameActivity subscribes on, so PatchResult and DownEvent reach it. */
public class DownEventBus {
    public static EventBus getDefault() {
        return EventBus.getDefault();
    }

    public static EventBus getInstance() {
        return getDefault();
    }
}

/*
 * Robolectric tests that the EventBusHolder fields reach one shared set of subscribers. The
 * listener records each LifecycleEvent and the looper it ran on, while its String method,
 * subscribed under another name, throws if ever called; tearDown unregisters it so tests do not
 * leak into each other.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.netease.android.cloudgame.lifecycle.LifecycleEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    /** Listens the way AppCore and PluginVA do: on the lifecycle bus, for LifecycleEvent. */
    public static class LifecycleListener {
        final List<LifecycleEvent> got = new ArrayList<>();
        Looper looper;

        @Subscribe("activity_lifecycle")
        public void on(LifecycleEvent event) {
            got.add(event);
            looper = Looper.myLooper();
        }

        @Subscribe("other")
        public void on(String other) {
            throw new AssertionError("wrong event type delivered");
        }
    }

    private final LifecycleListener listener = new LifecycleListener();

    @After
    public void tearDown() {
        EventBusHolder.lifecycleBus.unregister(listener);
    }

    @Test
    public void eventPostedOnOneHolderFieldReachesSubscriberOfAnother() {
        EventBusHolder.lifecycleBus.register(listener);
        EventBusHolder.lifecycleBus.register(listener); // a second register adds no second delivery
        LifecycleEvent event = new LifecycleEvent(LifecycleEvent.EventType.APP_BACKGROUND);

        // post returns the objects that received the event, so the test can count this listener
        // among them.
        List<Object> receivers = ((EventBus2) EventBusHolder.bus).post(event);

        assertEquals(1, listener.got.size());
        assertSame(event, listener.got.get(0));
        assertEquals(1, java.util.Collections.frequency(receivers, listener)); // others (PluginVA) may listen too
    }

    @Test
    public void unregisterStopsDeliveryAndPostReturnsNoReceiver() {
        EventBusHolder.eventBus.register(listener);
        EventBusHolder.INSTANCE.unregister(listener);

        // Posted from the main test thread, so any delivery would already have happened when post
        // returns.
        List<Object> receivers = EventBusHolder.mainBus.post(new LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND));

        assertTrue(!receivers.contains(listener));
        assertTrue(listener.got.isEmpty());
    }

    @Test
    public void postFromAnotherThreadIsDeliveredOnTheMainThread() throws Exception {
        EventBusHolder.lifecycleBus.register(listener);
        Thread worker = new Thread(() -> EventBusHolder.mainBus.post(new LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND)));
        worker.start();
        worker.join();
        // Right after the worker ends nothing is delivered yet: a post off the main thread is
        // queued for the main looper.
        assertTrue(listener.got.isEmpty());

        // Running the queued main-looper tasks performs the delivery.
        ShadowLooper.idleMainLooper();

        assertEquals(1, listener.got.size());
        // Looper.myLooper recorded in the handler shows it ran on the main thread, not the worker.
        assertSame(Looper.getMainLooper(), listener.looper);
    }
}

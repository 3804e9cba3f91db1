/*
 * register scans a subscriber's class and superclasses for one-parameter @Subscribe methods and
 * stores each as a Target; unregister removes all of an owner's targets. post picks the targets
 * whose parameter type accepts the event, returns their owners, and runs them on the main thread,
 * directly or through a Handler made on first need. Delivery skips targets unregistered since the
 * post and rethrows what a subscriber throws.
 */
package app.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls the {@link Subscribe} methods of registered objects whose parameter type matches a posted
 * event. Delivery happens on the main thread: at once when posted there, otherwise queued to it.
 */
public class EventBusImpl implements EventBus2 {

    /**
     * Pairs a subscriber with one of its methods; unregister and deliver compare owners by
     * identity and rely on the Target objects themselves.
     */
    private static final class Target {
        final Object owner;
        final Method method;

        Target(Object owner, Method method) {
            this.owner = owner;
            this.method = method;
        }
    }

    /**
     * Copy-on-write so post and deliver can iterate without the lock while the synchronized
     * register and unregister change the list.
     */
    private final List<Target> targets = new CopyOnWriteArrayList<>();
    private Handler mainHandler;

    @Override
    public synchronized void register(Object subscriber) {
        // Registering the same object twice does nothing, so its methods are not called twice per
        // event.
        for (Target t : targets) {
            if (t.owner == subscriber) {
                return;
            }
        }
        Set<String> seen = new HashSet<>();
        // Walks up to but not including Object, so inherited subscriber methods count as well.
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The seen key of method name plus parameter type name lets a subclass override
                // shadow the method it overrides: the subclass is scanned first, so only one
                // Target is stored for the pair.
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1
                        && seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                    // Lets private subscriber methods be invoked.
                    m.setAccessible(true);
                    targets.add(new Target(subscriber, m));
                }
            }
        }
    }

    @Override
    public synchronized void unregister(Object subscriber) {
        List<Target> gone = new ArrayList<>();
        for (Target t : targets) {
            if (t.owner == subscriber) {
                gone.add(t);
            }
        }
        targets.removeAll(gone);
    }

    @Override
    public List<Object> post(Object event) {
        List<Object> receivers = new ArrayList<>();
        // A null event reaches nobody and returns an empty list.
        if (event == null) {
            return receivers;
        }
        final List<Target> hits = new ArrayList<>();
        for (Target t : targets) {
            // isInstance matches subtypes too, so a method taking Object receives every event.
            if (t.method.getParameterTypes()[0].isInstance(event)) {
                hits.add(t);
                // An owner with two matching methods appears twice in the returned list.
                receivers.add(t.owner);
            }
        }
        // On the main thread subscribers run before post returns; from any other thread they run
        // later, after receivers has already been returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(hits, event);
        } else {
            synchronized (this) {
                // Created once under the lock, the first time a post comes from another thread.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(() -> deliver(hits, event));
        }
        return receivers;
    }

    private void deliver(List<Target> hits, Object event) {
        for (Target t : hits) {
            // Checks the live list, so an owner unregistered between a background post and its
            // delivery gets nothing.
            if (!targets.contains(t)) {
                continue; // unregistered since the post
            }
            try {
                t.method.invoke(t.owner, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // Unwraps the subscriber's own exception so it surfaces as thrown, wrapping
                // checked ones in RuntimeException; a throw stops delivery to the remaining hits.
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

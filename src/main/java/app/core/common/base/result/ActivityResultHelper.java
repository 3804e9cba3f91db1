/*
 * A single shared list of listeners that a screen's activity results are forwarded to, each
 * listener getting the same three values.
 */
package app.core.common.base.result;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a screen's activity results on to the SDKs that started another app's screen for a
 * result from it (a Weibo share); each listener skips results that are not its own.
 */
public final class ActivityResultHelper {
    public static final ActivityResultHelper INSTANCE = new ActivityResultHelper();

    public interface Listener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Copy-on-write, so a listener added while a result is being delivered does not disturb the
     * running loop; listeners are never removed, and one added twice is called twice.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ActivityResultHelper() {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every listener sees every result, in the order the listeners were added.
        for (Listener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Tracks the soft keyboard on each global layout by comparing the window's visible frame with the
 * root view's height. watch attaches at most one layout listener per caller listener, so adding
 * again replaces it; removeListener needs the same listener object to detach it.
 */
package app.ui.timer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.Map;
import java.util.WeakHashMap;

/** Soft keyboard helpers: show/hide, and keyboard height seen from the activity's visible frame. */
public final class ActivityCallbackUtils {
    public interface KeyboardListener {
        void onKeyboardHeightChanged(boolean keyboardActive, int keyBoardHeight);
    }

    /** keyboardRatio = keyboard height / root view height (0 when no keyboard). */
    public interface HeightRatioListener {
        void onHeightRatio(float keyboardRatio);
    }

    /**
     * Keys are the caller's listener objects, held weakly; values are the layout listeners
     * actually attached to the view tree.
     */
    private static final Map<Object, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new WeakHashMap<>();

    private ActivityCallbackUtils() {
    }

    public static void addListener(Activity activity, KeyboardListener listener) {
        if (activity == null || listener == null) return;
        View root = activity.getWindow().getDecorView();
        // Last reported height, starting at 0, so nothing is reported until the keyboard first
        // appears, and repeats of the same height are skipped.
        int[] last = {0};
        watch(root, listener, () -> {
            int[] h = heights(root);
            if (h[1] != last[0]) {
                last[0] = h[1];
                listener.onKeyboardHeightChanged(h[1] > 0, h[1]);
            }
        });
    }

    public static void listenKeyboardHeight(Activity activity, HeightRatioListener listener) {
        if (activity == null || listener == null) return;
        View root = activity.getWindow().getDecorView();
        watch(root, listener, () -> {
            int[] h = heights(root);
            // A root 2000 px high with its visible bottom at 1200 gives a keyboard of 800 and a
            // ratio of 0.4, reported on every layout even when unchanged.
            if (h[0] > 0) listener.onHeightRatio(h[1] / (float) h[0]);
        });
        // Also reported once now, so the caller gets the current ratio without waiting for a
        // layout.
        int[] h = heights(root);
        if (h[0] > 0) listener.onHeightRatio(h[1] / (float) h[0]);
    }

    public static void removeListener(Activity activity, Object listener) {
        ViewTreeObserver.OnGlobalLayoutListener l = LISTENERS.remove(listener);
        // The mapping is forgotten even when activity is null; only the detach needs the activity.
        if (activity != null && l != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(l);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) return;
        // Focus comes first, since the input method shows for the focused view.
        view.requestFocus();
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view != null) imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }

    private static void watch(View root, Object key, Runnable onLayout) {
        ViewTreeObserver.OnGlobalLayoutListener l = onLayout::run;
        ViewTreeObserver.OnGlobalLayoutListener old = LISTENERS.put(key, l);
        // Replacing a key detaches its previous layout listener from root before the new one is
        // attached.
        if (old != null) root.getViewTreeObserver().removeOnGlobalLayoutListener(old);
        root.getViewTreeObserver().addOnGlobalLayoutListener(l);
    }

    /** {root height, keyboard height}. */
    private static int[] heights(View root) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int total = root.getRootView().getHeight();
        // Clamped at 0 when the visible frame reaches past the root's height.
        return new int[]{total, Math.max(0, total - visible.bottom)};
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}

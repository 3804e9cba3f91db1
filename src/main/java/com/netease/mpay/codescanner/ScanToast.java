/*
 * Shows one custom toast at a time for scan-code screens and dismisses it after ten seconds. The
 * shared field currentToast holds the toast on screen. show replaces any earlier toast, and the
 * delayed task dismisses only if that same toast is still current.
 */
package com.netease.mpay.codescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.netease.mpay.widget.toast.CustomToast;

public class ScanToast {
    public static volatile Toast currentToast = null;

    public static void show(final Context context, String message, int xOffset, int yOffset) {
        // A null or empty message shows nothing and leaves any current toast in place.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (currentToast != null) {
            dismiss();
        }

        ScanToastView view = new ScanToastView(xOffset, yOffset, context, message);
        CustomToast toast = new CustomToast(context, false);
        int gravity;
        int _xOffset = view.getXOffset();
        int _yOffset = view.getYOffset();
        // The offsets choose the gravity. (0,0) centers the toast; (0,120) centers it horizontally
        // at the top, 120 pixels down; (30,0) centers it vertically on the left; two nonzero
        // offsets use no gravity.
        if (_yOffset == 0 && _xOffset == 0) {
            gravity = Gravity.CENTER;
        } else if (_xOffset == 0) {
            gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (_yOffset == 0) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        } else {
            gravity = Gravity.NO_GRAVITY;
        }
        toast.setGravity(gravity, view.getXOffset(), view.getYOffset());
        toast.setView(view.createView());

        toast.show();
        currentToast = toast;
        // The hash identifies this toast, so the timer does not close a newer toast shown in the
        // meantime.
        final int toastHash = currentToast.hashCode();

        // Dismiss after 10 seconds unless a newer toast has replaced this one
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    if (toastHash == currentToast.hashCode()) {
                        dismiss();
                    }
                }
            }
        }, 10 * 1000);
    }

    public static synchronized void dismiss() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }
}

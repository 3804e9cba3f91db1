/*
 * Builds a Toast from a string resource and shows it at once; Toast.makeText needs a thread with a
 * Looper, normally the main one.
 */
package com.telderex.micro.toast;

import android.content.Context;
import android.widget.Toast;

/** Short toasts of the micro SDK. */
public final class ToastUtil {
    private ToastUtil() {
    }

    /** duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}

// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.widget.toast;

import android.content.Context;
import android.widget.Toast;

/** A toast with a view of the caller's. */
public class CustomToast extends Toast {
    public CustomToast(Context context, boolean longDuration) {
        super(context);
        setDuration(longDuration ? LENGTH_LONG : LENGTH_SHORT);
    }
}

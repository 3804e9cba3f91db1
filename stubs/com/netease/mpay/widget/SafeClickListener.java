// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.widget;

import android.os.SystemClock;
import android.view.View;

/** Ignores a second click within 500 ms. */
public abstract class SafeClickListener implements View.OnClickListener {
    private long last = -1000;

    public abstract void onSafeClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - last >= 500) {
            last = now;
            onSafeClick(v);
        }
    }
}

// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.widget.toast;

import android.view.View;

public interface ToastContent {
    int getXOffset();

    int getYOffset();

    View createView();
}

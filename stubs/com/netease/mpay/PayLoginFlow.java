// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public abstract class PayLoginFlow extends Flow {
    public PayLoginFlow(FragmentActivity activity) {
        super(activity);
    }

    /** The stand-in has no pay screen of its own. */
    public View getContentView() {
        return null;
    }
}

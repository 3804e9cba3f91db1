// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import android.app.Activity;

public class PaySuccessResult extends ResultIntent {
    public PaySuccessResult() {
        super(null);
    }

    @Override
    public int resultCode() {
        return Activity.RESULT_OK;
    }
}

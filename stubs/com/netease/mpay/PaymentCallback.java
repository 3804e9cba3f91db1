// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

public interface PaymentCallback {
    /** 0 paid, 1 failed; any other code goes back to login. */
    void onFinish(int resultCode, PaymentResult result);
}

// Stand-in for the aggregate pay SDK (com.netease.nepaggregate), which no registry serves: every payment answers unpaid (cancelled) unless a test sets nextResult.
package com.netease.nepaggregate.sdk.open;

import android.app.Activity;

public class NEPAggregatePay {
    public interface PayCallback {
        void onResult(NEPAggregatePayResult result);
    }

    public static NEPAggregatePayResult.PayCode nextResult = NEPAggregatePayResult.PayCode.FAIL_CANCEL;
    public static String lastChannel;
    public static String lastPayload;

    public NEPAggregatePay(Activity activity) {
    }

    public void aliPay(String payload, PayCallback callback) {
        pay("aliPay", payload, callback);
    }

    public void wxPay(String payload, PayCallback callback) {
        pay("wxPay", payload, callback);
    }

    private void pay(String channel, String payload, PayCallback callback) {
        lastChannel = channel;
        lastPayload = payload;
        callback.onResult(new NEPAggregatePayResult(nextResult));
    }
}

// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.codescanner;

import android.content.Context;
import android.os.Bundle;

import com.netease.mpay.PaymentCallback;
import com.netease.mpay.PaymentResult;
import com.netease.mpay.SdkSettings;
import com.netease.mpay.data.config.UserInfo;

import androidx.fragment.app.FragmentActivity;

/** Pays a scanned order. No server: an order is unpaid (code 1) unless markPaid was called for it. */
public class ScanCodePayer {
    private final FragmentActivity activity;

    public ScanCodePayer(FragmentActivity activity, Bundle payParams, String gameId, SdkSettings config) {
        this.activity = activity;
    }

    public static void markPaid(Context context, String orderId) {
        context.getSharedPreferences("mpay_paid_orders", Context.MODE_PRIVATE).edit().putBoolean(orderId, true).apply();
    }

    public void pay(String orderId, String deviceId, UserInfo user, Bundle extras, PaymentCallback callback) {
        boolean paid = activity.getSharedPreferences("mpay_paid_orders", Context.MODE_PRIVATE).getBoolean(orderId, false);
        callback.onFinish(paid ? 0 : 1, new PaymentResult(orderId));
    }
}

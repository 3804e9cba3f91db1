// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.server.response.ScanCodeInfo;

/** Pay from a scanned code: an order payload when the code names an order, else a simple payload. */
public class ScanCodePayRequest extends RequestIntent {
    public final Payload payload;
    private final Bundle extras;

    public ScanCodePayRequest(Intent intent) {
        super(intent);
        extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        ScanCodeInfo info = ScanCodeInfo.from(intent);
        if (!TextUtils.isEmpty(info.orderId)) {
            payload = new OrderPayload(info);
        } else if (!TextUtils.isEmpty(info.userId)) {
            payload = new SimplePayload(info.userId);
        } else {
            payload = null;
        }
    }

    public Bundle getPayParams() {
        return extras;
    }

    public abstract static class Payload {
        public abstract String getUserId();

        public boolean isValid() {
            return !TextUtils.isEmpty(getUserId());
        }
    }

    public static class OrderPayload extends Payload {
        public final ScanCodeInfo info;

        public OrderPayload(ScanCodeInfo info) {
            this.info = info;
        }

        @Override
        public String getUserId() {
            return info.userId;
        }
    }

    public static class SimplePayload extends Payload {
        public final String userId;

        public SimplePayload(String userId) {
            this.userId = userId;
        }

        @Override
        public String getUserId() {
            return userId;
        }
    }
}

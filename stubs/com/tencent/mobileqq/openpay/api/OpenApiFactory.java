// Stand-in for the QQ wallet open API (jar-only SDK): QQ is not installed unless a test sets it, so nothing is paid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    public static boolean qqInstalled = false;
    public static PayApi lastPay;

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            public boolean isMobileQQInstalled() {
                return qqInstalled;
            }

            public boolean isMobileQQSupportApi(String api) {
                return qqInstalled && "pay".equals(api);
            }

            public boolean execApi(PayApi api) {
                lastPay = api;
                return true;
            }

            /** A result intent carries "retCode"; without it the intent is not the wallet's. */
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("retCode")) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = intent.getIntExtra("retCode", -1);
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}

/*
 * Routes a payment, chosen by a type string, to Alipay or WeChat through NEPAggregatePay, or to QQ
 * wallet through the QQ open API. Every outcome, including parameter and channel errors, reaches
 * one PayCallback as an int code plus a description. Only a QQ payment that actually launches QQ
 * stores the callback in the static QQPaymentImpl.payCallback instead of answering at once.
 */
package app.enhance.payment;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.android.cloudgame.enhance.payment.QQPaymentImpl;
import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * callback must be non-null, because every branch calls it, including validation failures.
     * Type matching is exact and case-sensitive, so "alipay" falls through to ERROR_CHANNEL.
     */
    public void pay(Activity activity, String type, String payload, PayCallback callback) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(type) || TextUtils.isEmpty(payload)) {
            callback.onResult(NEPAggregatePayResult.PayCode.ERROR_PARAMETER.getPayCode(), NEPAggregatePayResult.PayCode.ERROR_PARAMETER.getPayDesc());
            return;
        }

        if ("aliPay".equals(type)) {
            new NEPAggregatePay(activity).aliPay(payload, r -> callback.onResult(r.code.getPayCode(), r.code.getPayDesc()));
        } else if ("wxPay".equals(type)) {
            new NEPAggregatePay(activity).wxPay(payload, r -> callback.onResult(r.code.getPayCode(), r.code.getPayDesc()));
        } else if ("qqPay".equals(type)) {
            // Cleared first, so that a callback stored by an earlier QQ attempt does not stay in
            // place when this attempt fails before launching QQ.
            QQPaymentImpl.payCallback = null;

            PayApi payApi = new PayApi();
            try {
                JSONObject jsonObject = new JSONObject(payload);
                payApi.appId = jsonObject.optString("appId", "");
                // Missing fields fall back to defaults: serialNumber to the current milliseconds
                // and timeStamp to the current seconds. For example, at 1234567 ms serialNumber is
                // "1234567" and timeStamp is 1234.
                payApi.serialNumber = jsonObject.optString("serialNumber", String.valueOf(System.currentTimeMillis()));
                payApi.callbackScheme = jsonObject.optString("callbackScheme", "qwalletYOUR_QQ_APP_ID");
                payApi.tokenId = jsonObject.optString("tokenId", "");
                payApi.pubAcc = jsonObject.optString("pubAcc", "");
                payApi.pubAccHint = jsonObject.optString("pubAccHint", "");
                payApi.nonce = jsonObject.optString("nonce", "");
                payApi.timeStamp = jsonObject.optLong("timeStamp", System.currentTimeMillis() / 1000);
                payApi.bargainorId = jsonObject.optString("bargainorId", "");
                payApi.sig = jsonObject.optString("sig", "");
                payApi.sigType = jsonObject.optString("sigType", "");
            } catch (JSONException e) {
                // A malformed payload, such as text that is not a JSON object, answers ERROR_JSON
                // without contacting QQ.
                callback.onResult(QQPaymentImpl.PayCode.ERROR_JSON.getPayCode(), QQPaymentImpl.PayCode.ERROR_JSON.getPayDesc());
                return;
            }

            if (!payApi.checkParams()) {
                callback.onResult(QQPaymentImpl.PayCode.ERROR_PARAMETER.getPayCode(), QQPaymentImpl.PayCode.ERROR_PARAMETER.getPayDesc());
            } else {
                IOpenApi api = OpenApiFactory.getInstance(activity, "YOUR_QQ_APP_ID");
                // The checks run in order: first that QQ is installed, then that it supports
                // "pay". Each failure answers with its own QQPaymentImpl code.
                if (api.isMobileQQInstalled()) {
                    if (api.isMobileQQSupportApi("pay")) {
                        // Stored just before execApi, so only a launched payment leaves a callback
                        // in the static field.
                        QQPaymentImpl.payCallback = callback;
                        api.execApi(payApi);
                    } else {
                        callback.onResult(QQPaymentImpl.PayCode.ERROR_QQ_NOT_SUPPORT_PAY.getPayCode(), QQPaymentImpl.PayCode.ERROR_QQ_NOT_SUPPORT_PAY.getPayDesc());
                    }
                } else {
                    callback.onResult(QQPaymentImpl.PayCode.ERROR_QQ_NOT_INSTALL.getPayCode(), QQPaymentImpl.PayCode.ERROR_QQ_NOT_INSTALL.getPayDesc());
                }
            }
        } else {
            callback.onResult(NEPAggregatePayResult.PayCode.ERROR_CHANNEL.getPayCode(), NEPAggregatePayResult.PayCode.ERROR_CHANNEL.getPayDesc());
        }
    }

    public interface PayCallback {
        void onResult(int result, String desc);
    }
}

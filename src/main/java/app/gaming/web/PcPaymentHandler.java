/*
 * Runs a payment order string through PayTask.payV2 on an AsyncTask and turns the returned
 * resultStatus into a numeric code. The code is sent to a PayResultCallback as base64 of the JSON
 * object {"code":n}. Mapping: 9000 gives 0, 8000 gives 10, 6001 gives 12, and anything else gives
 * 11.
 */
package app.gaming.web;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import app.log.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PC 端收银台支付请求
 */
public final class PcPaymentHandler {
    /**
     * Cleared on every reportResult call.
     */
    public String lastResult = null;

    public AsyncTask<Object, Object, Map<String, String>> payTask;

    @SuppressLint("StaticFieldLeak")
    public final class PayTaskRunner extends AsyncTask<Object, Object, Map<String, String>> {
        public PayResultCallback resultCallback;
        public PayTaskRunner(PayResultCallback resultCallback) {
            this.resultCallback = resultCallback;
        }

        @Override
        public Map<String, String> doInBackground(Object... payload) {
            // A payload that is not a PayTask followed by a String yields an empty map; its null
            // resultStatus then reports code 11.
            if (payload.length < 2 ||
                    !(payload[0] instanceof PayTask) || !(payload[1] instanceof String)) {
                return new HashMap<>();
            }
            return ((PayTask)payload[0]).payV2((String) payload[1], true);
        }

        @Override
        public void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            // A cancelled task, a missing callback or a null map reports nothing at all.
            if (isCancelled() || resultCallback == null ||
                    result == null ) {
                return;
            }
            String resultStatus = result.get("resultStatus");
            if ("9000".equals(resultStatus)) {
                // 支付成功
                reportResult(resultCallback, 0);
            } else if ("8000".equals(resultStatus)) {
                // 支付结果未知
                reportResult(resultCallback, 10);
            } else if ("6001".equals(resultStatus)) {
                // 付款过程中取消
                reportResult(resultCallback, 12);
            } else if ("4000".equals(resultStatus)) {
                // 支付失败
                reportResult(resultCallback, 11);
            } else {
                // 其他支付错误
                reportResult(resultCallback, 11);
            }
        }
    }

    public PcPaymentHandler() {
    }

    public void reportPending(PayResultCallback resultCallback) {
        // Reports 10, the same code as an unknown outcome.
        reportResult(resultCallback, 10);
    }

    /**
     * Example: code 0 becomes {"code":0}, which is sent as "eyJjb2RlIjowfQ==". If encoding fails,
     * an empty string is sent instead.
     */
    public final void reportResult(PayResultCallback resultCallback, int code) {
        lastResult = null;
        Logger2.debugArgs("HandlePcPayment", "onResult", code);

        String mailyResult;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("code", code);
            mailyResult = jsonObj.toString();
            byte[] base64 = Base64.encode(mailyResult.getBytes("utf-8"), Base64.NO_WRAP);
            mailyResult = new String(base64, "utf-8");
        } catch (Exception e) {
            Logger2.error("HandlePcPayment", e);
            mailyResult = "";
        }

        if (resultCallback != null) {
            resultCallback.onPayResult(mailyResult);
        }
    }

    public interface PayResultCallback {
        void onPayResult(String result);
    }
}

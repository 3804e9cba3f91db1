/*
 * Carries QQ wallet payment results back to one pending PayManager.PayCallback held in a static
 * field. QQPayResultActivity takes the result intent in onCreate or onNewIntent and passes it to
 * the QQ open API, which can call onOpenResponse. There the response is mapped to a PayCode and
 * reported. After each intent the callback is cleared and the activity finishes, so a result that
 * arrives later finds no callback and is dropped.
 */
package com.netease.android.cloudgame.enhance.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import app.enhance.payment.PayManager;

public class QQPaymentImpl {

    /**
     * Shared by all activity instances; onOpenResponse does nothing while it is null, and
     * handlePayIntent clears it after every intent.
     */
    public static volatile PayManager.PayCallback payCallback;

    public static class QQPayResultActivity extends Activity implements IOpenApiListener {
        public IOpenApi openApi;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            String appId = "YOUR_QQ_APP_ID";
            openApi = OpenApiFactory.getInstance(this, appId);
            handlePayIntent(getIntent());
        }

        /**
         * A running activity can receive a later result; setIntent keeps getIntent in step with
         * the intent being handled.
         */
        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            setIntent(intent);
            handlePayIntent(intent);
        }

        public final void handlePayIntent(Intent intent) {
            // Creates the API again if it is missing, so handleIntent is never called on null.
            if (openApi == null) {
                String appId = "YOUR_QQ_APP_ID";
                openApi = OpenApiFactory.getInstance(this, appId);
            }

            boolean handleResult = openApi.handleIntent(intent, this);
            // When the SDK does not accept the intent, the waiting callback still receives UNKNOWN
            // rather than no answer at all.
            if (!handleResult && payCallback != null) {
                payCallback.onResult(PayCode.UNKNOWN.getPayCode(), PayCode.UNKNOWN.getPayDesc());
            }
            // Cleared after every intent, handled or not, so one callback never receives results
            // from two intents.
            payCallback = null;

            finish();
        }

        // IOpenApiListener
        @Override
        public void onOpenResponse(BaseResponse response) {

            // SDK支付动作的反馈
            if (payCallback == null) {
                return;
            }

            // 支付响应
            if (response instanceof PayResponse) {
                PayResponse payResp = (PayResponse) response;

                if (payResp.isSuccess()) {
                    // 支付成功
                    payCallback.onResult(PayCode.SUCCESS.getPayCode(), PayCode.SUCCESS.getPayDesc());
                    return;
                }

                // Maps the return code: -1 becomes FAIL_CANCEL, -2 to -6 and -100 become
                // ERROR_FAIL, -101 becomes ERROR_PARAMETER, and any other code becomes UNKNOWN.
                // For example, retCode -4 breaks out here and reports 4005.
                int retCode = payResp.retCode;
                switch (retCode) {
                    case -1: {
                        // 取消支付
                        payCallback.onResult(PayCode.FAIL_CANCEL.getPayCode(), PayCode.FAIL_CANCEL.getPayDesc());
                        return;
                    }
                    case -2:
                    case -3:
                    case -4:
                    case -5:
                    case -6: {
                        // These codes leave the switch and share the ERROR_FAIL report below it.
                        break;
                    }
                    case -100: {
                        payCallback.onResult(PayCode.ERROR_FAIL.getPayCode(), PayCode.ERROR_FAIL.getPayDesc());
                        return;
                    }
                    case -101: {
                        payCallback.onResult(PayCode.ERROR_PARAMETER.getPayCode(), PayCode.ERROR_PARAMETER.getPayDesc());
                        return;
                    }
                    default: {
                        payCallback.onResult(PayCode.UNKNOWN.getPayCode(), PayCode.UNKNOWN.getPayDesc());
                        return;
                    }
                }

                payCallback.onResult(PayCode.ERROR_FAIL.getPayCode(), PayCode.ERROR_FAIL.getPayDesc());
                return;
            }

            payCallback.onResult(PayCode.UNKNOWN.getPayCode(), PayCode.UNKNOWN.getPayDesc());
        }
    }

    /**
     * Each constant pairs the numeric code and the description given to PayCallback.onResult; this
     * file produces only SUCCESS, FAIL_CANCEL, ERROR_FAIL, ERROR_PARAMETER and UNKNOWN.
     */
    public enum PayCode {
        /**
         * 支付成功
         */
        SUCCESS(2000, "支付成功"),
        /**
         * json数据解析失败
         */
        ERROR_JSON(4001, "json数据解析失败"),
        /**
         * 参数错误
         */
        ERROR_PARAMETER(4002, "参数错误"),
        /**
         * 错误支付方式
         */
        ERROR_CHANNEL(4003, "错误支付方式"),
        /**
         * 取消支付
         */
        FAIL_CANCEL(4004, "取消支付"),
        /**
         * 支付失败
         */
        ERROR_FAIL(4005, "支付失败"),
        /**
         * 微信未安装
         */
        ERROR_WX_NOT_INSTALL(4006, "微信未安装"),
        /**
         * 微信版本不支持
         */
        ERROR_WX_NOT_SUPPORT_PAY(4007, "微信版本不支持"),
        /**
         * 结果未知
         */
        UNKNOWN(4008,"结果未知"),
        /**
         * QQ未安装
         */
        ERROR_QQ_NOT_INSTALL(5001, "QQ未安装"),
        /**
         * QQ版本不支持
         */
        ERROR_QQ_NOT_SUPPORT_PAY(5002, "QQ版本不支持");

        /**
         * Public and mutable, and returned as they are by the getters below.
         */
        public int payCode;
        public String payDesc;

        PayCode(int payCode, String payDesc) {
            this.payCode = payCode;
            this.payDesc = payDesc;
        }

        public int getPayCode() {
            return payCode;
        }

        public String getPayDesc() {
            return payDesc;
        }
    }
}

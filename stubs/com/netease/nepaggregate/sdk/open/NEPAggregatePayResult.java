// Stand-in for the aggregate pay SDK (com.netease.nepaggregate), which no registry serves: every payment answers unpaid (cancelled) unless a test sets nextResult.
package com.netease.nepaggregate.sdk.open;

public class NEPAggregatePayResult {
    public enum PayCode {
        SUCCESS(2000, "支付成功"),
        ERROR_JSON(4001, "json数据解析失败"),
        ERROR_PARAMETER(4002, "参数错误"),
        ERROR_CHANNEL(4003, "错误支付方式"),
        FAIL_CANCEL(4004, "取消支付"),
        ERROR_FAIL(4005, "支付失败");

        public final int payCode;
        public final String payDesc;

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

    public final PayCode code;

    public NEPAggregatePayResult(PayCode code) {
        this.code = code;
    }
}

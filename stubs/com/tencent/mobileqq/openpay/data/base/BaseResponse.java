// Stand-in for the QQ wallet open API (jar-only SDK): QQ is not installed unless a test sets it, so nothing is paid.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode = -9999999;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}

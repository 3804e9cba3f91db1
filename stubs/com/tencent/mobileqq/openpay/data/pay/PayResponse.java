// Stand-in for the QQ wallet open API (jar-only SDK): QQ is not installed unless a test sets it, so nothing is paid.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
}

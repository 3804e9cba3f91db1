// Stand-in for the QQ wallet open API (jar-only SDK): QQ is not installed unless a test sets it, so nothing is paid.
package com.tencent.mobileqq.openpay.data.pay;

import android.text.TextUtils;

public class PayApi {
    public String appId, serialNumber, callbackScheme, tokenId, pubAcc, pubAccHint, nonce, bargainorId, sig, sigType;
    public long timeStamp;

    /** The fields a wallet order needs. */
    public boolean checkParams() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(bargainorId) && !TextUtils.isEmpty(sig) && timeStamp > 0;
    }
}

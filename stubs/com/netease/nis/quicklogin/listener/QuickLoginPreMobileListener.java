/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.quicklogin.listener;

/** Result of prefetching the masked phone number; aid identifies the request. */
public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String aid, String mobileNumber);

    void onGetMobileNumberError(String aid, String msg);
}

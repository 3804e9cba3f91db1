/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.quicklogin.listener;

/** Result of a token request; aid identifies the request. */
public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String aid, String token);

    void onGetTokenError(String aid, String msg);
}

/* Stand-in for the China Mobile SSO SDK (one-key login), written from its callers. */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import org.json.JSONObject;

/**
 * Carrier authentication. With no carrier network here, every call answers a failure
 * (resultCode "-1", desc "no carrier network") unless a test sets {@link #nextResult}.
 * The last appId/appKey passed are kept for inspection.
 */
public class AuthnHelper {
    private static AuthnHelper instance;
    public JSONObject nextResult;
    public String lastAppId;
    public String lastAppKey;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        answer(appId, appKey, listener);
    }

    public void mobileAuth(String appId, String appKey, TokenListener listener) {
        answer(appId, appKey, listener);
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        answer(appId, appKey, listener);
    }

    private void answer(String appId, String appKey, TokenListener listener) {
        lastAppId = appId;
        lastAppKey = appKey;
        JSONObject json = nextResult;
        if (json == null) {
            json = new JSONObject();
            try {
                json.put("resultCode", "-1").put("desc", "no carrier network");
            } catch (Exception ignored) {
            }
        }
        listener.onGetTokenComplete(json);
    }
}

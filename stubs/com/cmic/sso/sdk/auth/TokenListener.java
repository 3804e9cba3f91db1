/* Stand-in for the China Mobile SSO SDK (one-key login), written from its callers. */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/** Result of an AuthnHelper call as the SDK's JSON (resultCode, token, desc, securityphone). */
public interface TokenListener {
    void onGetTokenComplete(JSONObject json);
}

/*
 * Both direct calls fail at once through the listener and pass the aid back, while the two HTTP
 * callbacks turn the request outcome into a token success or error. The four fields are set once
 * in the constructor and exposed as public finals.
 */
package carrier.auth;

import android.content.Context;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import org.json.JSONObject;

/**
 * Token fetcher of the carriers without an SDK here: the token comes from the base HTTP request
 * (an answer with a "token" field); prefetching a masked number and the login token are not offered.
 */
public class AltAuthHelper extends BaseTokenFetcher {
    public final Context context;
    public final String appKey;
    public final String appId;
    public final boolean debugEnabled;

    public AltAuthHelper(Context context, String appKey, String appId, boolean debugEnabled) {
        this.context = context;
        this.appKey = appKey;
        this.appId = appId;
        this.debugEnabled = debugEnabled;
    }

    @Override
    public void prefetchMobileNumber(String aid, QuickLoginPreMobileListener listener) {
        listener.onGetMobileNumberError(aid, "prefetch not supported by this carrier");
    }

    @Override
    public void fetchLoginToken(String aid, QuickLoginTokenListener listener) {
        listener.onGetTokenError(aid, "login token not supported by this carrier");
    }

    /**
     * A response that is not JSON, lacks "token" or holds an empty one is reported as an error
     * whose message is the raw response; {"token":"abc"} succeeds with abc.
     */
    @Override
    public void onRequestSuccess(String response, String aid, QuickLoginTokenListener callback) {
        String token = null;
        try {
            token = new JSONObject(response).optString("token", null);
        } catch (Exception ignored) {
        }
        if (token == null || token.isEmpty()) {
            callback.onGetTokenError(aid, response);
        } else {
            callback.onGetTokenSuccess(aid, token);
        }
    }

    /**
     * The error message joins code and text, so 500 and "timeout" give "500:timeout".
     */
    @Override
    public void onRequestError(int i, String errorMsg, String aid, QuickLoginTokenListener callback) {
        callback.onGetTokenError(aid, i + ":" + errorMsg);
    }
}

/*
 * Builds the auth socket message. The constructor keeps the user id, token and platform, and
 * computes apkInfo by passing the token and the app context to SignUtils.sign. toString writes id
 * and op plus a data object holding these four values.
 */
package app.push.model;

import app.EnhanceSdk;
import app.base.service.export.data.SocketRequest;
import app.base.util.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends SocketRequest {
    public String userId;
    public String token;
    public int platform;

    public String apkInfo;

    public AuthRequest(String userId, String token, int platform) {
        super("auth");
        this.token = token;
        this.userId = userId;
        this.platform = platform;
        this.apkInfo = SignUtils.sign(EnhanceSdk.getContext(), token);
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        // If any put throws JSONException, filling stops and the fields set so far are still
        // returned.
        try {
            obj.put("id", id);
            obj.put("op", op);
            data.put("user_id", userId);
            data.put("token", token);
            data.put("platform", platform);
            data.put("apk", apkInfo);
            obj.put("data", data);
        } catch (JSONException e) {
        }
        return obj.toString();
    }
}

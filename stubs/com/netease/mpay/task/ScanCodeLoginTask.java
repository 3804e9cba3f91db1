// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.SdkSettings;
import com.netease.mpay.data.DataManager;
import com.netease.mpay.data.config.UserInfo;
import com.netease.mpay.server.response.ScanCodeInfo;
import com.netease.mpay.task.base.error.ErrorType;

/**
 * Confirms a scanned login. With no server, it decides from its inputs: a code that is not 16 to 64
 * letters or digits is rejected; a token that is not the stored user's (with a session) is logged out.
 */
public class ScanCodeLoginTask {
    public interface Callback {
        void onLoginSuccess(String message, UserInfo user);

        void onVerifyRequired(ErrorType status, String message);
    }

    private final Activity activity;
    private final String gameId;
    private final String token;
    private final String code;
    private final Callback callback;

    public ScanCodeLoginTask(Activity activity, String gameId, SdkSettings config, String token, ScanCodeInfo info,
            String code, boolean remember, Callback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.token = token;
        this.code = code;
        this.callback = callback;
    }

    public void start() {
        UserInfo user = new DataManager(activity, gameId).userStore().getLastUser();
        if (code == null || !code.matches("[A-Za-z0-9]{16,64}")) {
            callback.onVerifyRequired(ErrorType.ERR_SCAN_CODE, "invalid scan code");
        } else if (user == null || TextUtils.isEmpty(user.session) || !TextUtils.equals(token, user.token)) {
            callback.onVerifyRequired(ErrorType.ERR_LOGOUT, "session expired, please log in again");
        } else {
            callback.onLoginSuccess("scan code login confirmed", user);
        }
    }
}

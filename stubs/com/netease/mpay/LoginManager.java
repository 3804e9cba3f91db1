// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.data.DataManager;
import com.netease.mpay.intent.LoginRequest;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.RequestIntent;
import com.netease.mpay.intent.ResultIntent;
import com.netease.mpay.task.base.error.ErrorType;

public class LoginManager {
    /** Action of the SDK's own login screen, which this stand-in does not have. */
    public static final String ACTION_LOGIN = "com.netease.mpay.LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();
    private LoginRequest pendingParams;
    private AuthenticationCallback pendingCallback;
    private Integer pendingRequestCode;

    public interface ResultCallback {
        void onResult();
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to verify without a server: the error is handed straight back. */
    public void handleError(Activity activity, LoginRequest params, ErrorType status, User user, String message,
            Integer requestCode, ResultCallback callback) {
        callback.onResult();
    }

    /**
     * Opens the login screen for a result; its answer comes back through the host's onActivityResult
     * (Flow.onActivityResult), and a success goes on to callback.
     */
    public void login(Activity activity, LoginRequest params, LoginRequest.LoginType type, User user, String account,
            AuthenticationCallback callback, Integer requestCode) {
        pendingParams = params;
        pendingCallback = callback;
        pendingRequestCode = requestCode;
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra(RequestIntent.EXTRA_GAME_ID, params.gameId)
                .putExtra("login_type", type.name()), requestCode);
    }

    /** The login screen's answer: a logged-in user is stored as the game's last user and handed to the callback. */
    public void onLoginResult(Activity activity, int requestCode, ResultIntent result) {
        if (pendingRequestCode == null || pendingRequestCode != requestCode) return;
        AuthenticationCallback callback = pendingCallback;
        LoginRequest params = pendingParams;
        pendingCallback = null;
        pendingParams = null;
        pendingRequestCode = null;
        if (result instanceof LoginSuccessResult && ((LoginSuccessResult) result).user != null && callback != null) {
            new DataManager(activity, params.gameId).userStore().putUser(((LoginSuccessResult) result).user);
            callback.onLoginSuccess(new User(((LoginSuccessResult) result).user));
        }
    }
}

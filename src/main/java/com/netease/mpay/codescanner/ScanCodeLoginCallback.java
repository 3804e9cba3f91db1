/*
 * Receives the outcome of the scan-code login task for a ScanCodeLogin flow. On success it shows a
 * welcome view for the returned user, with a message naming the game, and then sends a
 * login-success result. When verification is required, it hands the error to the login manager
 * along with a ScanCodeLogoutCallback that finishes once that handling reports back.
 */
package com.netease.mpay.codescanner;

import com.netease.mpay.LoginManager;
import com.netease.mpay.R;
import com.netease.mpay.data.config.UserInfo;
import com.netease.mpay.intent.LoginSuccessResult;
import com.netease.mpay.intent.ScanCodeRequest;
import com.netease.mpay.task.ScanCodeLoginTask;
import com.netease.mpay.task.base.error.ErrorType;
import com.netease.mpay.view.widget.LoginWelcomeView;

public class ScanCodeLoginCallback implements ScanCodeLoginTask.Callback {
    public final ScanCodeLogin owner;

    public ScanCodeLoginCallback(ScanCodeLogin owner) {
        this.owner = owner;
    }

    @Override
    public void onLoginSuccess(String message, UserInfo user) {
        String welcome = owner.activity.getString(R.string.netease_mpay__login_scancode_login_success_welcome_back_template,
                ((ScanCodeRequest) owner.request).info.gameName);
        new LoginWelcomeView(owner.activity, ((ScanCodeRequest) owner.request).getGameId(), user.uid, user.account,
                ((ScanCodeRequest) owner.request).getConfig()).show(user.loginType, user.displayName, welcome);
        new LoginSuccessResult(message, user).sendResult(owner.activity);
    }

    @Override
    public void onVerifyRequired(ErrorType status, String message) {
        // Passes the flow's login parameters and stored user. The status and message are carried
        // into the logout callback so it can choose what to show.
        LoginManager.getInstance().handleError(owner.activity, ((ScanCodeRequest) owner.request).getLoginParams(), status,
                owner.user, null, Integer.valueOf(6), new ScanCodeLogoutCallback(owner, status, message));
    }
}

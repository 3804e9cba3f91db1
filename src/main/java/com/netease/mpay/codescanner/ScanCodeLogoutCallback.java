/*
 * Runs after the login manager has handled a verification error from scan-code login. For a logout
 * error it clears the user's session, then either ends with an error result for a guest or asks
 * the user to retry or go back to login. Any other error only shows its message.
 */
package com.netease.mpay.codescanner;

import com.netease.mpay.LoginManager;
import com.netease.mpay.R;
import com.netease.mpay.intent.ErrorResult;
import com.netease.mpay.task.base.error.ErrorType;

public class ScanCodeLogoutCallback implements LoginManager.ResultCallback {
    public final ScanCodeLogin owner;
    public final ErrorType status;
    public final String message;

    public ScanCodeLogoutCallback(ScanCodeLogin owner, ErrorType status, String message) {
        this.owner = owner;
        this.status = status;
        this.message = message;
    }

    @Override
    public void onResult() {
        if (ErrorType.ERR_LOGOUT == status) {
            // The session is cleared in both the guest and the non-guest branch, before either
            // result is chosen.
            owner.user.session = null;
            if (owner.guest) {
                new ErrorResult(owner.resources.getString(R.string.netease_mpay__scancode_err_login_no_user), false).sendResult(owner.activity);
            } else {
                owner.uiHelper.showConfirm(message, owner.resources.getString(R.string.netease_mpay__ok), new ScanCodeOkListener(owner),
                        owner.resources.getString(R.string.netease_mpay__cancel), new ScanCodeCancelListener(owner), false);
            }
        } else {
            owner.uiHelper.showMessage(message);
        }
    }
}

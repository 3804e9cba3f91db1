// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import android.app.Activity;

import com.netease.mpay.data.config.UserInfo;

public class LoginSuccessResult extends ResultIntent {
    public final UserInfo user;

    public LoginSuccessResult(String message, UserInfo user) {
        super(message);
        this.user = user;
    }

    @Override
    public int resultCode() {
        return Activity.RESULT_OK;
    }
}

// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import com.netease.mpay.data.config.UserInfo;

public class LoginSuccessResult extends ResultIntent {
    public static final String EXTRA_USER = "mpay_user";
    public final UserInfo user;

    public LoginSuccessResult(String message, UserInfo user) {
        super(message);
        this.user = user;
    }

    @Override
    public int resultCode() {
        return Activity.RESULT_OK;
    }

    @Override
    public Intent toIntent() {
        Intent intent = super.toIntent();
        return user == null ? intent : intent.putExtra(EXTRA_USER, new Gson().toJson(user));
    }
}

// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.netease.mpay.data.config.UserInfo;

/** A flow's outcome: set as the host screen's activity result, which then closes. */
public class ResultIntent {
    public static final String EXTRA_RESULT = "mpay_result";
    public static final String EXTRA_MESSAGE = "mpay_message";
    public final String message;

    public ResultIntent(String message) {
        this.message = message;
    }

    public int resultCode() {
        return Activity.RESULT_CANCELED;
    }

    public void sendResult(Activity activity) {
        activity.setResult(resultCode(), toIntent());
        activity.finish();
    }

    /** The result as the data of an activity result. */
    public Intent toIntent() {
        return new Intent().putExtra(EXTRA_RESULT, getClass().getSimpleName()).putExtra(EXTRA_MESSAGE, message);
    }

    /** Reads back a result that another SDK screen sent. */
    public static ResultIntent from(Intent data) {
        String kind = data != null ? data.getStringExtra(EXTRA_RESULT) : null;
        String msg = data != null ? data.getStringExtra(EXTRA_MESSAGE) : null;
        if ("LoginSuccessResult".equals(kind)) {
            String user = data.getStringExtra(LoginSuccessResult.EXTRA_USER);
            return new LoginSuccessResult(msg, user == null ? null : new Gson().fromJson(user, UserInfo.class));
        }
        return new CancelResult();
    }
}

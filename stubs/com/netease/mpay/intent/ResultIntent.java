// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;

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
        activity.setResult(resultCode(), new Intent().putExtra(EXTRA_RESULT, getClass().getSimpleName())
                .putExtra(EXTRA_MESSAGE, message));
        activity.finish();
    }

    /** Reads back a result that another SDK screen sent. */
    public static ResultIntent from(Intent data) {
        String kind = data != null ? data.getStringExtra(EXTRA_RESULT) : null;
        String msg = data != null ? data.getStringExtra(EXTRA_MESSAGE) : null;
        if ("LoginSuccessResult".equals(kind)) return new LoginSuccessResult(msg, null);
        return new CancelResult();
    }
}

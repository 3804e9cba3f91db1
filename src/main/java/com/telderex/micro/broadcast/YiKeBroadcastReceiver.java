/*
 * Receiver keyed by the intent action that turns logging on or off for both LogUtil and the SDK's
 * DebugSetting at once, and any other action is ignored.
 */
package com.telderex.micro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telderex.micro.tools.LogUtil;
import com.telderex.sdk.DebugSetting;

/** adb switch for the SDK log: yike.intent.action.open.log / close.log. */
public class YiKeBroadcastReceiver extends BroadcastReceiver {
    public static YiKeBroadcastReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both switches always change together, so the two logs stay in step.
        if ("yike.intent.action.open.log".equals(action)) {
            LogUtil.enable(true);
            DebugSetting.logEnable(true);
        } else if ("yike.intent.action.close.log".equals(action)) {
            LogUtil.enable(false);
            DebugSetting.logEnable(false);
        }
    }
}

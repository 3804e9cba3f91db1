// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.server.response;

import android.content.Intent;

/** What a scanned code names; the stand-in reads it from the host intent instead of asking the server. */
public class ScanCodeInfo {
    public static final String EXTRA_DEVICE_NAME = "mpay_device_name";
    public static final String EXTRA_GAME_NAME = "mpay_game_name";
    public static final String EXTRA_REMEMBER_MODE = "mpay_remember_mode";
    public static final String EXTRA_ORDER_ID = "mpay_order_id";
    public static final String EXTRA_TRACE_ID = "mpay_trace_id";
    public static final String EXTRA_USER_ID = "mpay_user_id";
    public static final String EXTRA_ACCOUNT_TYPE = "mpay_account_type";

    public static class Account {
        public int type;
    }

    public String deviceName;
    public String gameName;
    public int rememberMode;
    public String orderId;
    public String traceId;
    public String userId;
    public final Account account = new Account();

    public static ScanCodeInfo from(Intent intent) {
        ScanCodeInfo info = new ScanCodeInfo();
        info.deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
        info.gameName = intent.getStringExtra(EXTRA_GAME_NAME);
        info.rememberMode = intent.getIntExtra(EXTRA_REMEMBER_MODE, 0);
        info.orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        info.traceId = intent.getStringExtra(EXTRA_TRACE_ID);
        info.userId = intent.getStringExtra(EXTRA_USER_ID);
        info.account.type = intent.getIntExtra(EXTRA_ACCOUNT_TYPE, 0);
        return info;
    }
}

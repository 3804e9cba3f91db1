// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.server.response.ScanCodeInfo;

/** Log in on another device: the scanned code and what the code names (device, game, remember mode). */
public class ScanCodeRequest extends RequestIntent {
    public static final String EXTRA_CODE = "mpay_scan_code";
    public final String code;
    public final ScanCodeInfo info;

    public ScanCodeRequest(Intent intent) {
        super(intent);
        code = intent.getStringExtra(EXTRA_CODE);
        info = ScanCodeInfo.from(intent);
    }
}

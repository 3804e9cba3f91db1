// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import com.netease.mpay.SdkSettings;

public class LoginRequest {
    public enum LoginType {
        SCAN_CODE_LOGIN,
        SCAN_CODE_OTHER_LOGIN
    }

    public final String gameId;
    public final SdkSettings config;

    public LoginRequest(String gameId, SdkSettings config) {
        this.gameId = gameId;
        this.config = config;
    }
}

// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.SdkSettings;

/** A flow's request, read from the extras of the intent that opened the host screen. */
public class RequestIntent {
    public static final String EXTRA_GAME_ID = "mpay_game_id";
    public static final String EXTRA_CHANNEL = "mpay_channel";
    public final String gameId;
    public final SdkSettings config;

    public RequestIntent(Intent intent) {
        gameId = intent.getStringExtra(EXTRA_GAME_ID);
        config = new SdkSettings(intent.getStringExtra(EXTRA_CHANNEL));
    }

    public String getGameId() {
        return gameId;
    }

    public SdkSettings getConfig() {
        return config;
    }

    public LoginRequest getLoginParams() {
        return new LoginRequest(gameId, config);
    }
}

/*
 * Collects every game status the SDK reports into statuses. The listener is registered after
 * super.onCreate, so the base application has already started.
 */
package com.telderex.example;

import android.os.Bundle;

import com.telderex.micro.core.MicroManager;
import com.telderex.micro.hotsdk.app.YiKePatchReflectApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The game app that embeds the micro SDK. It is the SDK's Tinker application, so the SDK starts with
 * it (init from its manifest meta-data, the patch listener); it keeps the game statuses the SDK reports.
 */
public class ExampleApp extends YiKePatchReflectApplication {
    /**
     * Statuses are appended in the order they are reported, and duplicates are kept.
     */
    public final List<Integer> statuses = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        MicroManager.setOnGameStatusListener((status, data) -> statuses.add(status));
    }

    /** Settings the host passes again later (empty values come from meta-data). */
    public void initMicro(Bundle settings) {
        // Passes the settings to MicroManager.init together with this application.
        MicroManager.init(this, settings);
    }
}

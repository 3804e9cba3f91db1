package com.telderex.example;

import android.app.Application;
import android.os.Bundle;

import com.telderex.micro.core.MicroManager;

import java.util.ArrayList;
import java.util.List;

/** The game app that embeds the micro SDK: it keeps the game statuses the SDK reports. */
public class ExampleApp extends Application {
    public final List<Integer> statuses = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        MicroManager.setOnGameStatusListener((status, data) -> statuses.add(status));
    }

    /** What the host does at start: the SDK settings it ships (empty values come from meta-data). */
    public void initMicro(Bundle settings) {
        MicroManager.init(this, settings);
    }
}

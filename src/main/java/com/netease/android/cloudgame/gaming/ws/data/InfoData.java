/*
 * Parses the info message into info, read back through getInfo; only a present key changes it, so
 * info stays null for a null object or a message without that key.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

/**
 * op "info": server details the sessions keep as the trace id / server info; null when absent.
 */
public class InfoData extends Data {
    public String info;

    public InfoData(String id) {
        super(id);
    }

    @Override
    public InfoData fromJsonData(JSONObject object) {
        if (object != null && object.has("info")) {
            info = object.optString("info");
        }
        return this;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String getOperate() {
        return "info";
    }
}

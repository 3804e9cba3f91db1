/*
 * Parses the gateway's close message: fromJsonData reads code, which stays 0 when the object is
 * null or the key is missing, and returns this for chaining.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

/**
 * op "close": the gateway ends the session; code is the quit code the notice view shows (0 = plain finish).
 */
public class CloseData extends Data {
    public int code;

    @Override
    public CloseData fromJsonData(JSONObject object) {
        if (object != null) {
            code = object.optInt("code", 0);
        }
        return this;
    }

    @Override
    public String getOperate() {
        return "close";
    }
}

/*
 * Parses an error reply: code and msg start as 0 and an empty string, so a null object or missing
 * keys leave those defaults in place; fromJsonData returns this for chaining.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

/**
 * op "error": a request failed on the gateway; code is the quit code the notice view shows.
 */
public class ErrorData extends Data {
    public int code;
    public String msg = "";

    public ErrorData(String id) {
        super(id);
    }

    @Override
    public ErrorData fromJsonData(JSONObject object) {
        if (object != null) {
            code = object.optInt("code", 0);
            msg = object.optString("msg", "");
        }
        return this;
    }

    @Override
    public String getOperate() {
        return "error";
    }
}

/*
 * Incoming "result" message that keeps the encoder name and a comma-joined summary string.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

public class ResultData extends Data {
    public String encoder;
    public String info;

    public ResultData(String id) {
        super(id);
    }

    @Override
    public ResultData fromJsonData(JSONObject dataObject) {
        if (dataObject == null) {
            return this;
        }

        encoder = dataObject.optString("encoder", "");
        // For container "c1", encoder "e1" and host "h1", info is "c1,e1,h1". A missing container
        // becomes an empty first part, and a missing host adds nothing.
        info = dataObject.optString("container") + "," + encoder;
        if (dataObject.has("host")) {
            info += "," + dataObject.optString("host");
        }
        return this;
    }

    @Override
    public String getOperate() {
        return "result";
    }
}

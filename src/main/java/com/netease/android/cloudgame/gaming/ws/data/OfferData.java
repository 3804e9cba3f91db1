/*
 * Incoming "offer" message holding the remote SDP. It has helpers that read the session name line,
 * the first IPv4-looking candidate address and whether the SDP contains "sendrecv".
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import app.log.Logger2;

import org.json.JSONObject;

public class OfferData extends Data {
    public String sdp;

    public OfferData(String id) {
        super(id);
    }

    @Override
    public OfferData fromJsonData(JSONObject dataObject) {
        if (dataObject != null) {
            // A missing key gives "", while a null data object leaves sdp null, which the getters
            // treat as empty.
            sdp = dataObject.optString("sdp", "");
        }
        return this;
    }

    @Override
    public String getOperate() {
        return "offer";
    }

    /**
     * Returns the text after the first "s=" line that is longer than two characters; for example,
     * "s=abc" gives "abc". Lines are split on \n only, so a trailing \r stays in the result.
     */
    public String getRtcSession() {
        if (sdp == null) {
            return "";
        }
        String[] lines = sdp.split("\\n");
        for (String line : lines) {
            if (line.startsWith("s=") && line.length() > 2) {
                return line.substring(2);
            }
        }
        return "";
    }

    public String getOfferIp() {
        if (sdp == null) {
            return "";
        }
        String[] lines = sdp.split("\\n");
        for (String line : lines) {
            if (line.startsWith("a=candidate:")) {
                String[] items = line.split(" ");
                for (String item : items) {
                    try {
                        if (item.matches("\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}\\.\\d{0,3}")) {
                            return item;
                        }
                    } catch (Exception e) {
                        Logger2.logException(e);
                    }
                }
            }
        }
        return "";
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(sdp);
    }

    /**
     * True when "sendrecv" appears anywhere in the SDP text.
     */
    public boolean supportMic() {
        return sdp != null && sdp.contains("sendrecv");
    }
}

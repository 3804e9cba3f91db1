/*
 * Wraps one gateway input message: the constructor reads type and payload once, the is* checks
 * compare type with fixed strings, and syncMouseStatus copies the optional mouse flag into a
 * static field shared by every instance.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import org.json.JSONObject;

/**
 * op "input" sent by the gateway: data.type is "input_connect", "input_disconnect", "keyboard" (show
 * the on-screen keyboard) or "pay" (data.data is the payment request); data.mouse, when present,
 * says whether the remote cursor is shown.
 */
public class ServerInputData extends Data {
    /** The remote cursor state last synced; read by the mouse views. */
    public static boolean remoteCursorVisible = true;

    public final String type;
    public final String payload;
    public final JSONObject object;

    public ServerInputData(JSONObject object) {
        this.object = object;
        // A null object gives an empty type and payload, so every is* check returns false and
        // getPayRequest returns an empty string.
        type = object == null ? "" : object.optString("type", "");
        payload = object == null ? "" : object.optString("data", "");
    }

    public boolean isInputConnect() {
        return "input_connect".equals(type);
    }

    public boolean isInputDisconnect() {
        return "input_disconnect".equals(type);
    }

    public boolean isShowKeyboardInput() {
        return "keyboard".equals(type);
    }

    public boolean isPayInput() {
        return "pay".equals(type);
    }

    /**
     * Returns payload whatever the type is, so it only holds a payment request when isPayInput is
     * true.
     */
    public String getPayRequest() {
        return payload;
    }

    public void syncMouseStatus() {
        if (object != null && object.has("mouse")) {
            // Runs only when the key exists, so a message without mouse keeps the last state; a
            // value that can't be read as a boolean sets true.
            remoteCursorVisible = object.optBoolean("mouse", true);
        }
    }

    @Override
    public String getOperate() {
        return "input";
    }
}

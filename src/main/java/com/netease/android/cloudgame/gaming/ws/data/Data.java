/*
 * Base type for signaling messages. fromJson parses an incoming JSON text, picks a subclass by its
 * "op" field and lets that subclass read the "data" object. Outgoing subclasses supply getOperate,
 * and getObject builds the {id, op[, data]} envelope they serialize.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import app.log.Logger2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Data implements Serializable {
    public String id = null;

    public Data() {
    }

    public Data(String val) {
        id = val;
    }

    /**
     * Returns null for empty text, text not starting with '{', unparsable JSON, "pong" (only
     * logged) and any unknown op.
     */
    public static Data fromJson(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        if ('{' != str.charAt(0)) {
            return null;
        }
        JSONObject object;
        try {
            object = new JSONObject(str);
        } catch (JSONException exp) {
            Logger2.logError(exp);
            return null;
        }

        String op = object.optString("op", "");
        String id = object.optString("id", "");
        // May be null when "data" is absent or not an object; each fromJsonData then returns the
        // object without filled fields.
        JSONObject dataObject = object.optJSONObject("data");
        switch (op) {
            case "pong":
                Logger2.logDebug(str);
                break;
            case "offer":
                return new OfferData(id).fromJsonData(dataObject);
            case "input":
                // "input" passes the data object to the constructor and does not use the message
                // id; "close" ignores the id too.
                return new ServerInputData(dataObject);
            case "result":
                return new ResultData(id).fromJsonData(dataObject);
            case "error":
                return new ErrorData(id).fromJsonData(dataObject);
            case "close":
                return new CloseData().fromJsonData(dataObject);
            case "info":
                return new InfoData(id).fromJsonData(dataObject);
        }
        return null;
    }

    /**
     * The base version reads nothing; subclasses override it to fill their fields.
     */
    public Data fromJsonData(JSONObject object) {
        return this;
    }

    public String getId() {
        return id;
    }

    public abstract String getOperate();

    public JSONObject getObject() {
        JSONObject object = new JSONObject();
        try {
            // The id key is omitted when the id is null or empty, as for messages built with the
            // no-arg constructor.
            if (!TextUtils.isEmpty(getId())) {
                object.put("id", getId());
            }
            object.put("op", getOperate());
        } catch (JSONException ignore) {
        }
        return object;
    }

    /**
     * Wraps a single key/value pair as the "data" object of the standard envelope.
     */
    public JSONObject getObject(String key, String val) {
        JSONObject object = this.getObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put(key, val);
            object.put("data", dataObject);
        } catch (JSONException ignore) {
        }
        return object;
    }

    @Override
    public String toString() {
        return getObject().toString();
    }
}

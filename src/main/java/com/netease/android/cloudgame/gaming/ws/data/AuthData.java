/*
 * Builds the outgoing "auth" message for a streaming session: user, token, game code, size,
 * quality, codec, an optional live ticket and a frame rate. isValid lets callers check the
 * required fields before sending, and toString produces the JSON that is sent.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import com.netease.android.cloudgame.utils.DevicesUtils;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthData extends Data {

    public final String userId;
    public final String token;
    public final String gameCode;
    public final int width;
    public final int height;
    public final String quality;
    public final String codec;
    public final String liveTicket;
    public final int fps;

    public AuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec) {
        // The message id is the current time in milliseconds, so each instance gets a time-based
        // id.
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        // An empty live ticket is left out of the JSON, and the frame rate defaults to 30.
        this.liveTicket = "";
        this.fps = 30;
    }

    public AuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec, String liveTicket, int fps) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.fps = fps;
    }

    @Override
    public String getOperate() {
        return "auth";
    }

    public String getGameCode() {
        return gameCode;
    }

    /**
     * Requires non-empty user, token, game code and quality, and positive width and height; codec
     * and live ticket are not checked.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(quality) || width <= 0 || height <= 0);
    }

    @Override
    public String toString() {
        JSONObject jsonObject = getObject();
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("user_id", userId);
            dataObject.put("token", token);
            dataObject.put("game_code", gameCode);
            dataObject.put("w", width);
            dataObject.put("h", height);
            dataObject.put("quality", quality);
            // platform is always 3 and draw_mouse always 1 here.
            dataObject.put("platform", 3);
            dataObject.put("draw_mouse", 1);  //是否画光标
            dataObject.put("fps", fps);
            dataObject.put("version", AppUtils.getVersion());
            if (!TextUtils.isEmpty(liveTicket)) {
                dataObject.put("live_ticket", liveTicket);
            }
            dataObject.put("codec", codec);
            // Built from substrings of codec, with hevc always listed before h264; for example,
            // "h264,hevc" gives ["hevc","h264"], and a null codec gives an empty array.
            JSONArray decoder = new JSONArray();
            if (codec != null && codec.contains("hevc")) {
                decoder.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                decoder.put("h264");
            }
            dataObject.put("codecs", decoder);
            dataObject.put("apk_decoder", DevicesUtils.getApkDecoder());
            jsonObject.put("data", dataObject);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }
}

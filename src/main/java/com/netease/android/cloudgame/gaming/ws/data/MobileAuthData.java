/*
 * Builds the outgoing "auth" message with the same core fields as AuthData. It also adds an
 * optional preferred network operator, the frame rate as a string, RTC feature flags taken from
 * RenderManager.sdpFeatures() and the current network type. quality is the one mutable field, so
 * callers can change it with setQuality before toString serializes the message.
 */
package com.netease.android.cloudgame.gaming.ws.data;

import android.text.TextUtils;

import com.netease.android.cloudgame.utils.DevicesUtils;

import gaming.touch.ActivityUtils;
import app.webrtc.client.RenderManager;
import app.webrtc.client.SdpFeatures;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtcncg.Logging;

public class MobileAuthData extends Data {

    public final String userId;
    public final String token;
    public final String gameCode;
    public final int width;
    public final int height;
    public String quality;
    public final String codec;
    public final String liveTicket;
    public final int preferNetworkOperator;
    /**
     * Kept as a string and written to JSON as a string; the short constructor uses "30".
     */
    public final String fps;

    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec) {
        // The id is the current time in milliseconds.
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = "";
        // -1 means no preference, and values below zero are left out of the JSON.
        this.preferNetworkOperator = -1;
        this.fps = "30";
    }

    public MobileAuthData(String userId, String token, String gameCode, int width, int height, String quality, String codec, String liveTicket, int preferNetworkOperator, String fps) {
        super(String.valueOf(System.currentTimeMillis()));
        this.userId = userId;
        this.token = token;
        this.gameCode = gameCode;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.codec = codec;
        this.liveTicket = liveTicket;
        this.preferNetworkOperator = preferNetworkOperator;
        this.fps = fps;
    }

    @Override
    public String getOperate() {
        return "auth";
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getQuality() {
        return quality;
    }

    /**
     * Same required fields as AuthData: non-empty user, token, game code and quality, and positive
     * width and height.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(quality) || width <= 0 || height <= 0);
    }

    public void setQuality(String quality) {
        this.quality = quality;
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
            // Unlike AuthData, no draw_mouse flag is sent.
            dataObject.put("platform", 3);
            dataObject.put("fps", fps);
            dataObject.put("version", AppUtils.getVersion());
            if (!TextUtils.isEmpty(liveTicket)) {
                dataObject.put("live_ticket", liveTicket);
            }
            dataObject.put("codec", codec);
            JSONArray decoder = new JSONArray();
            // For example, codec "hevc" gives ["hevc"]; both names can appear, with hevc first,
            // and a null codec gives an empty array.
            if (codec != null && codec.contains("hevc")) {
                decoder.put("hevc");
            }
            if (codec != null && codec.contains("h264")) {
                decoder.put("h264");
            }
            dataObject.put("codecs", decoder);
            dataObject.put("apk_decoder", DevicesUtils.getApkDecoder());
            if (preferNetworkOperator >= 0) {
                dataObject.put("prefer_network_operator", preferNetworkOperator);
            }
            // The three feature fields are added only when the features are enabled. Their own
            // catch logs an error and lets the remaining fields still be written.
            SdpFeatures sdpFeatures = RenderManager.sdpFeatures();
            if (sdpFeatures.enabled) {
                try {
                    dataObject.put("support_rtc_disable_encryption", sdpFeatures.disableEncryption);
                    dataObject.put("support_rtc_generic_frame_descriptor_00", sdpFeatures.genericFrameDescriptor);
                    dataObject.put("support_rsfec_version", sdpFeatures.rsfecVersion);
                } catch (JSONException e) {
                    Logging.e("NCGRTCConfig", "json error", e);
                }
            }
            dataObject.put("network_type", ActivityUtils.getNetworkType());

            jsonObject.put("data", dataObject);
        } catch (JSONException ignore) {
        }
        return jsonObject.toString();
    }
}

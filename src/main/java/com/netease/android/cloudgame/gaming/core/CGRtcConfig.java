/*
 * Decides, per device, whether the RTC video path may use H.265 and EGL rendering, and sets up the
 * shared RenderManager. Below Android M, applyConfig looks up the CPU and GPU model once and
 * matches them against comma-separated lists in configData. fetchBlacklist downloads those lists,
 * caches the raw JSON in shared preferences and, on the main thread, stores the parsed data and
 * runs applyConfig again. RenderManager reads the resulting flags through the RtcLogger overrides,
 * and configRtcApi registers this singleton as its logger and applies bitrate limits from
 * customize settings.
 */
package com.netease.android.cloudgame.gaming.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.config.CustomizeSettings;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.netease.android.cloudgame.utils.DevicesUtils;

import com.netease.android.cloudgame.network.SimpleHttp.HttpMethod;
import app.log.Logger2;
import app.webrtc.client.RenderManager;
import app.webrtc.client.RtcLogger;
import app.util.CustomizeConfig;
import app.util.RecentGames;
import app.push.PushSettings;
import app.EnhanceSdk;
import common.text.MessageBuilder;
import gaming.touch.LayoutUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import app.log.Logger2;

public final class CGRtcConfig extends RtcLogger {

    /**
     * The single shared instance; the flags below are its state, and addLayoutListener always
     * applies config through it.
     */
    public static final CGRtcConfig INSTANCE = new CGRtcConfig();

    private static final String TAG = "CGRtcConfig";

    /**
     * Stays null until a fetched blacklist parses; while it is null, applyConfig leaves the four
     * flags at their initial values.
     */
    public CGRtcConfigData configData = null;
    /**
     * Both models are looked up lazily in applyConfig and kept, so each device query repeats only
     * while its result is null.
     */
    public String cpuModel = null;
    public String gpuModel = null;
    public boolean disableH265 = false;
    public boolean useEglH264 = true;
    public boolean useEglH265 = true;
    public boolean enableEgl2Cpu = false;

    /**
     * Exact, case-sensitive match with no trimming, so the list "a, b" holds " b" and does not
     * match "b"; a null item never matches.
     */
    public final boolean containsItem(String[] itemArray, String item) {
        for (String arrayItem : itemArray) {
            if (arrayItem.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAndroidMOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Copies the view's latest bounds into the static LayoutUtils fields, e.g. left=100 and
     * right=1380 give width 1280.
     */
    public static final class ViewPositionListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            LayoutUtils.left = left;
            LayoutUtils.top = top;
            LayoutUtils.width = right - left;
            LayoutUtils.height = bottom - top;
        }
    }

    /**
     * Applies the current config with isFetch true, which also starts a blacklist fetch, before
     * attaching the layout tracker.
     */
    public final void addLayoutListener(View view) {
        CGRtcConfig.INSTANCE.applyConfig(true);
        view.addOnLayoutChangeListener(new ViewPositionListener());
    }

    /**
     * Does nothing from Android M upward. The body is a JSON object whose "val" field is itself a
     * JSON string; a missing or empty "val", or a failure in either parse, ends here with nothing
     * stored.
     */
    public final void fetchBlacklist() {
        if (isAndroidMOrAbove()) {
            return;
        }
        SimpleHttp.Request<SimpleHttp.Response> request = new SimpleHttp.Request<SimpleHttp.Response>(EnhanceSdk.getConfig().buildUrl("/api/v2/customize-settings/gaming_rtc_android/blacklist")) {
            {
                method = HttpMethod.DEFAULT;
                rawCallback = this::onResponse;
            }

            public void onResponse(String response) {
                String json;
                try {
                    json = new JSONObject(response).optString("val");
                } catch (JSONException e) {
                    Logger2.exception(e);
                    return;
                }
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                final CGRtcConfigData data;
                try {
                    data = new Gson().fromJson(json, CGRtcConfigData.class);
                } catch (JsonParseException e) {
                    Logger2.error(TAG, e);
                    return;
                }
                // Only a payload that Gson parsed is cached.
                EnhanceSdk.getContext().getSharedPreferences("VideoSinkAdapter", Context.MODE_PRIVATE).edit().putString("val", json).apply();
                // Fields change on the main handler; passing false stops applyConfig from starting
                // a new fetch, which would otherwise repeat without end.
                SimpleHttp.INSTANCE.mainHandler.post(() -> {
                    configData = data;
                    applyConfig(false);
                });
            }
        };
        SimpleHttp.INSTANCE.enqueue(request);
    }

    public final void applyConfig(boolean isFetch) {
        if (isAndroidMOrAbove()) {
            return;
        }
        if (gpuModel == null) {
            gpuModel = DevicesUtils.getGpuModel(EnhanceSdk.getContext());
        }
        if (cpuModel == null) {
            cpuModel = DevicesUtils.getCpuModel(EnhanceSdk.getContext());
        }
        Logger2.debug(TAG, gpuModel, cpuModel);
        if (configData != null) {
            // Only the last character of the uid is compared, e.g. uid "10234" becomes "4" and
            // matches a disableUid list "4,9".
            String uid = PushSettings.getInstance().getUid();
            if (!TextUtils.isEmpty(uid)) {
                uid = uid.substring(uid.length() - 1);
            }
            // A listed channel or uid suffix opts out of the blacklist: every flag goes back to
            // its initial value.
            if (containsItem(configData.getDisableChannel(), "wjdlglr_minimkt") || containsItem(configData.getDisableUid(), uid)) {
                disableH265 = false;
                enableEgl2Cpu = false;
                useEglH264 = true;
                useEglH265 = true;
            } else {
                // Otherwise each flag comes from one list, e.g. a cpuModel in disableH265Cpu turns
                // H.265 off, while a gpuModel in disableH265EglGpu turns off EGL for H.265 only.
                disableH265 = containsItem(configData.getDisableH265Cpu(), cpuModel);
                enableEgl2Cpu = containsItem(configData.getEnableEgl2Cpu(), cpuModel);
                useEglH265 = !containsItem(configData.getDisableH265EglGpu(), gpuModel);
                useEglH264 = !containsItem(configData.getDisableH264EglGpu(), gpuModel);
            }
            DevicesUtils.setDisableH265(disableH265);
            Logger2.debug(TAG,
                    "cpu:" + cpuModel + ",gpu:" + gpuModel + ",disableH265:" + disableH265 + ",enableEgl2Cpu:" + enableEgl2Cpu +
                            ",useEglH264:" + useEglH264 + ",useEglH265:" + useEglH265 + ",uid:" + uid, "wjdlglr_minimkt");
        }
        if (isFetch) {
            fetchBlacklist();
        }
    }

    /**
     * Joins the arguments with Arrays.toString, e.g. "[a, b]".
     */
    @Override
    public void log(String tag, Object... msg) {
        Logger2.info(tag, Arrays.toString(msg));
    }

    @Override
    public final boolean isEgl2CpuEnabled() {
        return enableEgl2Cpu;
    }

    /**
     * Android M and later, or Egl2Cpu mode, always allow EGL; otherwise svc true picks the H.265
     * flag and false the H.264 flag.
     */
    @Override
    public final boolean isEglEnabled(boolean svc) {
        if (isAndroidMOrAbove()) {
            return true;
        }
        if (enableEgl2Cpu) {
            return true;
        }
        return svc ? this.useEglH265 : this.useEglH264;
    }

    public final void configRtcApi() {
        RenderManager.instance().rtcLogger = this;
        RenderManager.instance().apiEnabled = false;
        RenderManager.instance().secondaryApiEnabled = false;
        MessageBuilder.appendAndLog(new StringBuilder("getIsIgnoreHasPendingTexture "), RecentGames.ignoreHasPendingTexture, "P1080Util");
        RenderManager.instance().ignoreHasPendingTexture = RecentGames.ignoreHasPendingTexture;
        // Only the exact value "1" disables decoder low latency; a missing setting yields "" and
        // leaves it on.
        RenderManager.instance().disableDecoderLowLatency = "1".equals(CustomizeConfig.INSTANCE.getCustomConfig("hardware", "disable_decoder_low_latency", ""));
        RenderManager.instance().renderType = CGRenderType.DEFAULT_RENDER;
        RenderManager.sdpFeatures().enabled = true;
        RenderManager.sdpFeatures().extraTrial = "WebRTC-ZeroPlayoutDelay/min_pacing:10ms,max_decode_queue_size:1/";
        // Expected as "min,start,max" in bps, e.g. "500000,2000000,8000000".
        String config = CustomizeSettings.INSTANCE.getStringOrDefault("gaming_rtc_android", "bitrate_array", "");
        Logger2.info(TAG, "bitrateConfig: " + config);
        if (!TextUtils.isEmpty(config)) {
            try {
                String[] split = config.split(",");
                int configMinBitrate = Integer.parseInt(split[0]);
                int configCurrentBitrate = Integer.parseInt(split[1]);
                int configMaxBitrate = Integer.parseInt(split[2]);
                Logger2.info(TAG, "configBitrate min:" + configMinBitrate + "bps, current:" + configCurrentBitrate + "bps, max:" + configMaxBitrate);
                RenderManager.instance().minBitrate = configMinBitrate;
                RenderManager.instance().startBitrate = configCurrentBitrate;
                RenderManager.instance().maxBitrate = configMaxBitrate;
            } catch (Exception e) {
                Logger2.error(TAG, e);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("configRtcApi:");
        sb.append(RenderManager.instance().apiEnabled);
        sb.append(true);
        sb.append(RenderManager.instance().renderType);
        Logger2.debug(sb.toString());
    }

    /**
     * Blacklist payload that Gson builds from the "val" string; each field is a comma-separated
     * list, and each getter returns it split and never null.
     */
    public static final class CGRtcConfigData extends SimpleHttp.Response {

        @SerializedName("disableH265Cpu")
        public String disableH265Cpu;

        @SerializedName("disableChannel")
        public String disableChannel;

        @SerializedName("disableUid")
        public String disableUid;

        @SerializedName("disableH264EglGpu")
        public String disableH264EglGpu;

        @SerializedName("disableH265EglGpu")
        public String disableH265EglGpu;

        @SerializedName("enableEgl2Cpu")
        public String enableEgl2Cpu;

        public String[] getDisableH265Cpu() {
            return splitItems(disableH265Cpu);
        }

        public String[] getDisableChannel() {
            return splitItems(disableChannel);
        }

        public String[] getDisableUid() {
            return splitItems(disableUid);
        }

        public String[] getDisableH264EglGpu() {
            return splitItems(disableH264EglGpu);
        }

        public String[] getDisableH265EglGpu() {
            return splitItems(disableH265EglGpu);
        }

        public String[] getEnableEgl2Cpu() {
            return splitItems(enableEgl2Cpu);
        }

        /**
         * Null and empty both give an empty array, so containsItem on a missing list returns
         * false.
         */
        public final String[] splitItems(String item) {
            if (item == null || TextUtils.isEmpty(item)) {
                return new String[0];
            }
            return item.split(",");
        }
    }
}

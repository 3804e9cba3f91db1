package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;

/** Where to test the bandwidth and what the game needs; bps is the measured bandwidth. */
public class SpeedResponse {

    @SerializedName("speed_url")
    public String speedUrl;
    /** Bits per second needed for 720p and for 1080p. */
    @SerializedName("min_bandwidth")
    public long minBandwidth;
    @SerializedName("bandwidth_1080")
    public long bandwidth1080;
    @SerializedName("min_bandwidth_limit_switch")
    public boolean minBandwidthLimitSwitch;

    public long bps;

    public boolean isNetworkQualitySupportGaming() {
        return bps > 0 && bps >= minBandwidth;
    }

    public boolean isNetworkQualitySupportGaming(String resolutionType) {
        return resolutionType != null && resolutionType.contains("1080") ? getQuality1080() : isNetworkQualitySupportGaming();
    }

    public long getBytePreSeconds() {
        return bps / 8;
    }

    public boolean getQuality720() {
        return isNetworkQualitySupportGaming();
    }

    public boolean getQuality1080() {
        return bps > 0 && bps >= bandwidth1080;
    }

    public boolean getQuality1081() {
        return getQuality1080() && bps >= bandwidth1080 * 3 / 2;
    }

    /** "bluray" where 1080p fits, "high" where 720p does, else "low". */
    public String getQuality(String resolutionType) {
        if (getQuality1080() && resolutionType != null && resolutionType.contains("1080")) return "bluray";
        return isNetworkQualitySupportGaming() ? "high" : "low";
    }
}

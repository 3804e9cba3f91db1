/*
 * Outgoing "game_set_quality" message sending one quality value as data {quality}, with a
 * time-based id.
 */
package com.netease.android.cloudgame.gaming.ws.data;

public class QualityData extends Data {
    /**
     * Quality names callers can pass; the constructor accepts any string.
     */
    public static final String QUALITY_LOW = "low";
    public static final String QUALITY_MIDDLE = "middle";
    public static final String QUALITY_HIGH = "high";
    public static final String QUALITY_BLURAY = "bluray";
    public static final String QUALITY_AUTO = "auto";

    public final String quality;

    public QualityData(String quality) {
        super(String.valueOf(System.currentTimeMillis()));
        this.quality = quality;
    }

    @Override
    public String getOperate() {
        return "game_set_quality";
    }

    @Override
    public String toString() {
        return super.getObject("quality", quality).toString();
    }
}

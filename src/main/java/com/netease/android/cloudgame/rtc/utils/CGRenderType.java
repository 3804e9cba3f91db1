/*
 * Lists the stream drawing modes; since their ordinals are read, keep the constants in this order.
 */
package com.netease.android.cloudgame.rtc.utils;

/** How the stream is drawn; RtcClient.attachView picks the view by ordinal. */
public enum CGRenderType {
    DEFAULT_RENDER,
    DIRECT_SURFACE,
    SR_CODEC,
    TEXTURE_CODEC
}

/*
 * Mutable bag of per-launch values, with one instance per process handed out by
 * MicroContextHolder.getLaunchStats.
 */
package com.telderex.micro.core;

/** Values of this launch that the statistics events carry. */
public class LaunchStats {
    public long firstStage;
    public long secondStage;
    public long thirdStage;
    /**
     * Starts at -1 until something sets a count.
     */
    public int launchCount = -1;
    /** Game id and user id that the go-install and go-play events carry (set by init and the game screen). */
    public String eventKey;
    public String eventValue;
    public String gameId;
    public String userId;
    public String appVersion;
    public String channel;
}

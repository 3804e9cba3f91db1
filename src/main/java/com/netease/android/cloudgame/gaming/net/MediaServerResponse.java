/*
 * Holds the region fields the server sends, each with its pass threshold, and latencyMs,
 * packetLoss and score hold the test results. Every check treats a negative latency as a failure.
 * pass() chooses one test: a server with a UDP ip and port must reach minScore, any other must be
 * within maxLatency. The static helpers work on a whole list: the no-region checks read only its
 * first entry, and getRegion turns the list into the region names to request.
 */
package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A media server region the game can run in, with the addresses its latency is tested against. */
public class MediaServerResponse {

    public String region;
    @SerializedName("region_name")
    public String regionName;
    @SerializedName("ping_url")
    public String pingUrl;
    @SerializedName("udp_ip")
    public String[] udpIp;
    @SerializedName("udp_port")
    public String udpPort;
    @SerializedName("resolution_type")
    public String resolutionType;
    @SerializedName("is_1080")
    public boolean is1080;
    /**
     * These defaults stay when the server omits the field: 100 ms latency, 5% packet loss, score
     * 60.
     */
    @SerializedName("max_latency")
    public int maxLatency = 100;
    @SerializedName("max_packet_loss")
    public double maxPacketLoss = 0.05;
    @SerializedName("min_score")
    public double minScore = 60;
    @SerializedName("no_cg_region")
    public boolean noCgRegion;
    @SerializedName("no_speed_test")
    public boolean noSpeedTest;
    @SerializedName("prefer_operator")
    public int preferOperator = -1;

    public boolean bandwidthSupport1080;
    /** Measured: round trip in ms (-1 untested or unreachable), packet loss 0..1, UDP score. */
    public long latencyMs = -1;
    public double packetLoss;
    public double score;
    public String rawData;

    /**
     * UDP testing needs at least one ip and a non-blank port; a port of spaces only counts as
     * missing.
     */
    public boolean isUdpTest() {
        return udpIp != null && udpIp.length > 0 && udpPort != null && !udpPort.trim().isEmpty();
    }

    public boolean isDelayPass() {
        // Example: with maxLatency 100, latencyMs 80 passes and 120 fails, while -1 fails even
        // though it is below the limit.
        return latencyMs >= 0 && latencyMs <= maxLatency;
    }

    public boolean latencyPass() {
        return isDelayPass();
    }

    public boolean pckLossPass() {
        // Loss alone is not enough: a server with latency -1 fails even with packetLoss 0.
        return latencyMs >= 0 && packetLoss <= maxPacketLoss;
    }

    public boolean isScorePass() {
        return latencyMs >= 0 && score >= minScore;
    }

    public boolean pass() {
        // For a UDP server latency is ignored, and packet loss is never consulted here.
        return isUdpTest() ? isScorePass() : isDelayPass();
    }

    public double getScores() {
        return score;
    }

    public String getRawData() {
        return rawData;
    }

    public boolean isHmyRegion() {
        return region != null && region.startsWith("hmy");
    }

    public boolean isHszRegion() {
        return region != null && region.startsWith("hsz");
    }

    public boolean isAliRegion() {
        return region != null && region.startsWith("ali");
    }

    /** True when the list is one server standing for "no cloud-game region": no latency test. */
    public static boolean isNoCGRegion(Object list) {
        // Accepts any object. Only a non-empty List whose first element is a MediaServerResponse
        // flagged noCgRegion qualifies; the rest of the list is not read.
        return list instanceof List && !((List<?>) list).isEmpty()
                && ((List<?>) list).get(0) instanceof MediaServerResponse && ((MediaServerResponse) ((List<?>) list).get(0)).noCgRegion;
    }

    public static boolean isNoTestBandwidthRegion(Object list) {
        // The casts are reached only after isNoCGRegion has confirmed the type of the first
        // element.
        return isNoCGRegion(list) && ((MediaServerResponse) ((List<?>) list).get(0)).noSpeedTest;
    }

    public static String getResolutionType(List<MediaServerResponse> list, String region) {
        if (list != null) {
            for (MediaServerResponse server : list) {
                // The first match wins; null comes back when the list is null or no region equals
                // the given one.
                if (server.region != null && server.region.equals(region)) return server.resolutionType;
            }
        }
        return null;
    }

    /** The regions to ask a ticket for: those that passed, in order; all of them when none did. */
    public static List<String> getRegion(List<MediaServerResponse> list) {
        List<String> passed = new ArrayList<>();
        List<String> all = new ArrayList<>();
        if (list != null) {
            for (MediaServerResponse server : list) {
                // Entries without a region are left out of both lists. Example: regions a (passes)
                // and b (fails) give [a]; if both fail, [a, b]; a null or empty list gives an
                // empty list.
                if (server.region == null) continue;
                all.add(server.region);
                if (server.pass()) passed.add(server.region);
            }
        }
        return passed.isEmpty() ? all : passed;
    }

    public static class MediaServerResponses extends ArrayList<MediaServerResponse> {
    }
}

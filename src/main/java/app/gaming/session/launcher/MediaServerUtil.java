/*
 * Static helpers the launcher uses between a latency test and choosing a server. They pick udp or
 * ping, copy measured results onto each MediaServerResponse, skip a retest when a cache covers
 * every endpoint, and sort. Udp results are keyed by ip, a colon and the port, and ping results by
 * ping url. Servers are changed in place.
 */
package app.gaming.session.launcher;

import com.netease.android.cloudgame.gaming.net.MediaServerResponse;

import app.speedtest.LatencyResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Latency bookkeeping over the media server list: which test to run, writing results back, ordering. */
public final class MediaServerUtil {

    private MediaServerUtil() {
    }

    /**
     * True as soon as any server asks for a udp test; a null or empty list gives false.
     */
    public static boolean isUdpPreferred(List<MediaServerResponse> list) {
        if (list != null) {
            for (MediaServerResponse server : list) if (server.isUdpTest()) return true;
        }
        return false;
    }

    public static boolean hasUdpTest(List<MediaServerResponse> list) {
        return isUdpPreferred(list);
    }

    public static String getTestMethod(List<MediaServerResponse> list) {
        // One udp server switches the whole list to udp.
        return isUdpPreferred(list) ? "udp" : "ping";
    }

    /** Each server takes the best of its endpoints' results. */
    public static void applyUdpLatency(List<MediaServerResponse> list, Map<String, LatencyResult> results) {
        if (list == null || results == null) return;
        for (MediaServerResponse server : list) {
            if (!server.isUdpTest()) continue;
            LatencyResult best = null;
            for (String ip : server.udpIp) {
                LatencyResult r = results.get(ip + ":" + server.udpPort);
                // The higher score wins and endpoints without a result are skipped. A server with
                // no measured endpoint keeps its old values.
                if (r != null && (best == null || r.score > best.score)) best = r;
            }
            if (best != null) {
                server.latencyMs = best.latencyMs;
                server.packetLoss = best.packetLoss;
                server.score = best.score;
                // rawData keeps the winning result's toString text.
                server.rawData = best.toString();
            }
        }
    }

    public static void applyPingLatency(List<MediaServerResponse> list, Map<String, Long> results, Map<String, Long> cache) {
        // The cache is filled even when list is null, so later needPingRetest calls can reuse the
        // results.
        if (results != null && cache != null) cache.putAll(results);
        if (list == null || results == null) return;
        for (MediaServerResponse server : list) {
            Long ms = server.pingUrl == null ? null : results.get(server.pingUrl);
            // Servers without a ping url, or without a result for it, keep their latency.
            if (ms != null) server.latencyMs = ms;
        }
    }

    public static boolean hasUsableServer(List<MediaServerResponse> list) {
        if (list != null) {
            for (MediaServerResponse server : list) if (server.pass()) return true;
        }
        return false;
    }

    public static boolean isAlreadyPassed(List<MediaServerResponse> list) {
        return hasUsableServer(list);
    }

    /** False (and the cached results applied) when every endpoint was measured before. */
    public static boolean needUdpRetest(List<MediaServerResponse> list, Map<String, LatencyResult> cache) {
        // Unlike the apply methods, this needs non-null list and cache.
        for (MediaServerResponse server : list) {
            if (!server.isUdpTest()) continue;
            // One endpoint missing from the cache forces a full retest.
            for (String ip : server.udpIp) if (!cache.containsKey(ip + ":" + server.udpPort)) return true;
        }
        // Every endpoint is cached, so the results are applied at once, as if the test had run.
        applyUdpLatency(list, cache);
        return false;
    }

    public static boolean needPingRetest(List<MediaServerResponse> list, Map<String, Long> cache, Object unused) {
        for (MediaServerResponse server : list) {
            if (server.pingUrl != null && !cache.containsKey(server.pingUrl)) return true;
        }
        // Passing null as cache applies the cached results without copying them back into the
        // cache.
        applyPingLatency(list, cache, null);
        return false;
    }

    /** Passing servers first, then by latency (unmeasured last). */
    public static void sortServers(List<MediaServerResponse> list) {
        if (list == null) return;
        Collections.sort(list, (a, b) -> {
            // A passing server at 80 ms sorts before a failing one at 10 ms.
            if (a.pass() != b.pass()) return a.pass() ? -1 : 1;
            // A negative latency means unmeasured and sorts as the largest value.
            long la = a.latencyMs < 0 ? Long.MAX_VALUE : a.latencyMs;
            long lb = b.latencyMs < 0 ? Long.MAX_VALUE : b.latencyMs;
            return Long.compare(la, lb);
        });
    }

    public static int getPreferOperator(List<MediaServerResponse> list, String region) {
        if (list != null) {
            for (MediaServerResponse server : list) {
                // The first server in list order whose region matches wins. If none matches or
                // region is null, the result is -1.
                if (server.region != null && server.region.equals(region)) return server.preferOperator;
            }
        }
        return -1;
    }
}

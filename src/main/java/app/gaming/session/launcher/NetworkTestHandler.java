/*
 * Measures latency to a list of media servers and reports the list back, together with whether any
 * server is usable. detectLatency chooses UDP probes or HTTPS pings, builds a target set without
 * repeats from the server entries, and, in the tester's callback, writes the results onto the same
 * list before calling the listener. UDP results are also merged into latencyResults, and the HTTPS
 * path passes latencyCache to applyPingLatency; both maps live as long as the handler.
 */
package app.gaming.session.launcher;

import android.util.Log;

import com.netease.android.cloudgame.gaming.net.MediaServerResponse;

import app.core.common.thread.ThreadPool;
import app.log.Logger;
import app.speedtest.LatencyResult;
import app.speedtest.LatencyTester;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkTestHandler {

    public final HashMap<String, Long> latencyCache = new HashMap<>();

    public final Map<String, LatencyResult> latencyResults = new HashMap<>();

    ///////////////////////////////////////////////////////////////////////////
    // common
    ///////////////////////////////////////////////////////////////////////////

    public static void runOnThread(final Runnable runnable, final String alias) {
        ThreadPool.execute(alias, runnable, null);
    }

    /**
     * Only ERROR, INFO and VERBOSE are logged; any other level, such as Log.DEBUG or Log.WARN, is
     * dropped without output.
     */
    public static void logByLevel(int level, Object[] values) {
        if (level == Log.ERROR) {
            Logger.logError(values);
        } else if (level == Log.INFO) {
            Logger.logInfo(values);
        } else if (level == Log.VERBOSE) {
            Logger.logVerbose(values);
        }
    }

    public void detectLatency(final List<MediaServerResponse> list, final LatencyListener listener) {
        if (MediaServerUtil.isUdpPreferred(list)) {
            // udp likely
            Logger.info("NetworkTestHandler", "start udp latency detect");
            // A LinkedHashSet drops repeats and keeps list order, so two servers listing the same
            // ip and port are probed once.
            final Set<String> ips = new LinkedHashSet<>();
            // A null or empty list still starts a probe with an empty target set, and the listener
            // receives that same list.
            if (list != null && !list.isEmpty()) {
                for (final MediaServerResponse it : list) {
                    if (it.udpIp == null || it.udpIp.length == 0) {
                        continue;
                    }
                    for (final String ip : it.udpIp) {
                        if (ip == null || ip.length() == 0) {
                            continue;
                        }
                        // Without a port, no ip:port target can be formed, so all of that server's
                        // ips are skipped.
                        if (it.udpPort == null || StringsKt.isBlank(it.udpPort)) {
                            continue;
                        }
                        ips.add(ip + ":" + it.udpPort);
                    }
                }
            }
            LatencyTester.detectUdp(ips, (rs, ok) -> {
                Logger.info("NetworkTestHandler", "start latency detect end");
                MediaServerUtil.applyUdpLatency(list, rs);
                latencyResults.putAll(rs);
                listener.onLatencyResult(list, MediaServerUtil.hasUsableServer(list));
            });
        } else {
            // tcp likely
            Logger.info("NetworkTestHandler", "start https latency detect");
            // Each distinct ping URL is probed once; entries with no ping URL are left out.
            final Set<String> urls = new LinkedHashSet<>();
            if (list != null && !list.isEmpty()) {
                for (final MediaServerResponse response : list) {
                    if (response.pingUrl != null && !response.pingUrl.isEmpty()) {
                        urls.add(response.pingUrl);
                    }
                }
            }
            LatencyTester.detectHttps(urls, rs -> {
                Logger.info("NetworkTestHandler", "start latency detect end");
                // Unlike the UDP path, these raw results are not merged into latencyResults.
                MediaServerUtil.applyPingLatency(list, rs, latencyCache);
                listener.onLatencyResult(list, MediaServerUtil.hasUsableServer(list));
            });
        }
    }

    public interface LatencyListener {
        void onLatencyResult(final List<MediaServerResponse> list, final boolean ok);
    }
}

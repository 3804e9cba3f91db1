/*
 * Measures latency to a set of endpoints off the main thread, then posts the whole result map back
 * to it. detectUdp and detectHttps hand a task to run, which probes every entry in turn with
 * probeUdp or probeHttp. Each probe makes PROBES attempts bounded by TIMEOUT_MS, so an endpoint
 * that never answers holds up the rest for about three seconds.
 */
package app.speedtest;

import android.os.Handler;
import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Latency probes: UDP echo to "ip:port" endpoints, or timed HTTP(S) requests to ping URLs. Results come on the main thread. */
public final class LatencyTester {

    public interface UdpCallback {
        void onResult(Map<String, LatencyResult> results, boolean ok);
    }

    public interface HttpsCallback {
        void onResult(Map<String, Long> results);
    }

    static final int PROBES = 3;
    static final int TIMEOUT_MS = 1000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LatencyTester() {
    }

    private static void run(String name, Runnable r) {
        // getExecutor is the Kotlin getter of SpeedTester.callbacks.executor; with none set, each
        // call starts its own named thread.
        if (SpeedTester.callbacks.getExecutor() != null) SpeedTester.callbacks.getExecutor().invoke(r, name);
        else new Thread(r, name).start();
    }

    public static void detectUdp(Set<String> endpoints, UdpCallback callback) {
        run("udp-latency", () -> {
            Map<String, LatencyResult> results = new HashMap<>();
            boolean ok = false;
            for (String endpoint : endpoints) {
                LatencyResult r = probeUdp(endpoint);
                results.put(endpoint, r);
                // ok becomes true once any endpoint has had at least one reply; an empty set posts
                // an empty map and false.
                ok |= r.latencyMs >= 0;
            }
            // A final copy, so the posted lambda can capture it.
            boolean pass = ok;
            MAIN.post(() -> callback.onResult(results, pass));
        });
    }

    static LatencyResult probeUdp(String endpoint) {
        int colon = endpoint.lastIndexOf(':');
        long total = 0;
        int received = 0;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            // Host is everything before the last colon and port everything after; an endpoint with
            // no colon or a non-numeric port throws here and gets -1 with full loss.
            InetSocketAddress address = new InetSocketAddress(endpoint.substring(0, colon), Integer.parseInt(endpoint.substring(colon + 1)));
            for (int i = 0; i < PROBES; i++) {
                byte[] payload = ("ping" + i).getBytes();
                long start = System.nanoTime();
                socket.send(new DatagramPacket(payload, payload.length, address));
                try {
                    // A timeout loses only this probe; any other failure leaves the whole endpoint
                    // at -1 with loss 1.
                    socket.receive(new DatagramPacket(new byte[64], 64));
                    total += (System.nanoTime() - start) / 1_000_000;
                    received++;
                } catch (java.net.SocketTimeoutException ignored) {
                }
            }
        } catch (Exception e) {
            return new LatencyResult(-1, 1);
        }
        // Replies in 12 and 15 ms plus one timeout give latency 27/2=13 (integer division) and
        // loss 1/3.
        return new LatencyResult(received == 0 ? -1 : total / received, (PROBES - received) / (double) PROBES);
    }

    public static void detectHttps(Set<String> urls, HttpsCallback callback) {
        run("https-latency", () -> {
            Map<String, Long> results = new HashMap<>();
            for (String url : urls) results.put(url, probeHttp(url));
            MAIN.post(() -> callback.onResult(results));
        });
    }

    /** The best of a few round trips in ms; -1 when the URL never answered. */
    static long probeHttp(String url) {
        long best = -1;
        for (int i = 0; i < PROBES; i++) {
            try {
                long start = System.nanoTime();
                // The timed span covers opening a fresh uncached connection and waiting for the
                // response status.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setUseCaches(false);
                int code = conn.getResponseCode();
                conn.disconnect();
                long ms = (System.nanoTime() - start) / 1_000_000;
                // Any status below 500, such as 404, counts as an answer, and the fastest such
                // probe is kept: 120, 80 and a timeout give 80.
                if (code < 500 && (best < 0 || ms < best)) best = ms;
            } catch (Exception ignored) {
            }
        }
        return best;
    }
}

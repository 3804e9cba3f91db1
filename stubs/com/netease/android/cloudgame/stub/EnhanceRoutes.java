// Stand-in server paths for the self-upgrade: the version check and the APK download (with Range).
package com.netease.android.cloudgame.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public final class EnhanceRoutes {
    public final byte[] apk;
    public final HttpServer files;
    /** Range headers the download server was asked with, in order (null when none). */
    public final java.util.List<String> ranges = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** When above 0, the next download answer stalls for half a second after this many bytes. */
    public final AtomicInteger cutFirstAfter = new AtomicInteger();

    private EnhanceRoutes(byte[] apk, HttpServer files) {
        this.apk = apk;
        this.files = files;
    }

    /**
     * The check answers one version above the version_code sent, for the package_name sent, with
     * the APK on a local file server.
     */
    public static EnhanceRoutes install(ApiServer api, int apkSize, boolean force) {
        try {
            byte[] apk = new byte[apkSize];
            Arrays.fill(apk, (byte) 7);
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            EnhanceRoutes r = new EnhanceRoutes(apk, http);
            http.createContext("/NCGUpgrade.apk", ex -> {
                if ("HEAD".equals(ex.getRequestMethod())) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(apk.length));
                    ex.sendResponseHeaders(200, -1);
                    ex.close();
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                r.ranges.add(range);
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                int end = apk.length;
                int cut = r.cutFirstAfter.getAndSet(0);
                if (range != null) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
                }
                ex.sendResponseHeaders(range == null ? 200 : 206, end - from);
                try (OutputStream out = ex.getResponseBody()) {
                    if (cut > 0) {
                        out.write(apk, from, cut);
                        out.flush();
                        Thread.sleep(500);
                        from += cut;
                    }
                    out.write(apk, from, end - from);
                } catch (Exception ignored) {
                }
                ex.close();
            });
            http.start();
            String url = "http://localhost:" + http.getAddress().getPort() + "/NCGUpgrade.apk";
            api.route("/api/v2/micro_versions/@current", (call, server) -> {
                String query = call.query == null ? "" : call.query;
                int version = Integer.parseInt(param(query, "version_code", "0"));
                JsonObject json = new JsonObject();
                json.addProperty("errcode", 0);
                json.addProperty("version", version + 1);
                json.addProperty("tips", "");
                json.addProperty("size", apk.length);
                json.addProperty("download_url", url);
                json.addProperty("md5", md5(apk));
                json.addProperty("force_update", force);
                json.addProperty("package_name", param(query, "package_name", ""));
                return ApiServer.Reply.ok(json);
            });
            return r;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String param(String query, String name, String def) {
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) return java.net.URLDecoder.decode(kv.substring(name.length() + 1));
        }
        return def;
    }

    /** The md5 of the APK as served now, in hex. */
    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

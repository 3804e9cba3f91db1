// Stand-in server path for the full game's APK download: /downloads/<name>?size=N answers N bytes
// made from the name, honouring "Range: bytes=from-".
package com.netease.android.cloudgame.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;

public final class DownloadRoutes {
    /** When set, an answer stops after its first 64 KB until a test counts this down. */
    public static volatile java.util.concurrent.CountDownLatch hold;

    private DownloadRoutes() {
    }

    static void register(ApiServer api, HttpServer http) {
        http.createContext("/downloads/", ex -> serve(api, ex));
    }

    /** The bytes served for a file name and size. */
    public static byte[] content(String name, int size) {
        byte[] bytes = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) bytes[i] = (byte) (seed + i * 31 + (i >> 8));
        return bytes;
    }

    private static void serve(ApiServer api, HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            api.calls.add(new ApiServer.Call(ex.getRequestMethod(), path, query, "", ex.getRequestHeaders()));
            int size = 0;
            for (String kv : query == null ? new String[0] : query.split("&")) {
                if (kv.startsWith("size=")) size = Integer.parseInt(kv.substring(5));
            }
            byte[] bytes = content(path.substring(path.lastIndexOf('/') + 1), size);
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (size == 0 || from >= size) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(size == 0 ? 404 : 416, -1);
                return;
            }
            if (range != null) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            }
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            boolean head = "HEAD".equals(ex.getRequestMethod());
            if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(size - from));
            ex.sendResponseHeaders(range == null ? 200 : 206, head ? -1 : size - from);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    java.util.concurrent.CountDownLatch latch = hold;
                    if (latch != null && size - from > 65536) {
                        out.write(bytes, from, 65536);
                        out.flush();
                        latch.await(10, java.util.concurrent.TimeUnit.SECONDS);
                        from += 65536;
                    }
                    out.write(bytes, from, size - from);
                }
            }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }
}

/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.basesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests on a worker thread, answered on the main thread. The mobile-data variant uses the
 * default network here.
 */
public final class HttpUtil {
    public interface ResponseCallBack {
        void onSuccess(String response);

        void onError(int code, String msg);
    }

    public static void doGetRequestByMobileNet(Context context, String url, ResponseCallBack cb) {
        get(url, "application/x-www-form-urlencoded", cb);
    }

    public static void doGetRequestByForm(String url, ResponseCallBack cb) {
        get(url, "application/x-www-form-urlencoded", cb);
    }

    public static void doGetRequestByJson(String url, ResponseCallBack cb) {
        get(url, "application/json", cb);
    }

    private static void get(String url, String type, ResponseCallBack cb) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code = -1;
            String body;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                c.setRequestProperty("Content-Type", type);
                code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                body = out.toString("UTF-8");
            } catch (Exception e) {
                body = String.valueOf(e);
            }
            final int status = code;
            final String text = body;
            main.post(() -> {
                if (status == 200) cb.onSuccess(text);
                else cb.onError(status, text);
            });
        }, "HttpUtil").start();
    }
}

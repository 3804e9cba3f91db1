/*
 * Fetches the config JSON over HTTP on a background executor, parses it with Gson and delivers the
 * config or an error on the main thread, keeping the last config for the getters.
 */
package com.telderex.micro.launch;

import com.google.gson.Gson;
import com.telderex.entity.TipsType;
import com.telderex.micro.tools.AppExecutors;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads the app config with a GET on the disk executor; answers on the main thread. */
public class GameModelImpl implements GameModel {
    /**
     * Written only on the main thread, just before onConfig, so the callback already sees it; null
     * until a load succeeds.
     */
    public AppConfig appConfig;

    @Override
    public void loadConfig(String url, ConfigCallback callback) {
        AppExecutors.diskIO().execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // Both timeouts are 10 seconds; any status other than 200 becomes an error.
                if (conn.getResponseCode() != 200) throw new IllegalStateException("config http " + conn.getResponseCode());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                AppConfig config = new Gson().fromJson(out.toString("UTF-8"), AppConfig.class);
                // Gson returns null for an empty body, which is reported as an error rather than
                // passed on.
                if (config == null) throw new IllegalStateException("empty config");
                AppExecutors.mainThread().execute(() -> {
                    appConfig = config;
                    callback.onConfig(config);
                });
            } catch (Exception e) {
                // Network, status and parse failures all end here; String.valueOf turns a null
                // message into the text null.
                AppExecutors.mainThread().execute(() -> callback.onError(String.valueOf(e.getMessage())));
            }
        });
    }

    public TipsType getTipsType() {
        return appConfig == null ? null : appConfig.getTipsType();
    }

    public String getPackageName() {
        return appConfig == null ? null : appConfig.getPackageName();
    }
}

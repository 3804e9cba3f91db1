/*
 * Parses a per-key tracking asset into nested maps (page, then event type, then the raw JSON array
 * of entries) for lookup by page.
 */
package app.track;

import com.netease.android.cloudgame.application.CGApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.util.AppUtils;

/**
 * Tracking config of one appKey and channel, read from the asset "track/<key>.json":
 * {"pageName": {"click": [{"viewPath": "...", "clickName": "..."}]}}. No asset gives no tracks.
 */
public class TrackConfig {
    /** page name -> event type ("click") -> entries. */
    public final Map<String, Map<String, JSONArray>> tracks = new HashMap<>();

    public static TrackConfig load(String appKey, String channel) {
        TrackConfig config = new TrackConfig();
        String name = "track/" + AppUtils.safeName(AppUtils.joinKey(appKey, channel)) + ".json";
        try (InputStream in = CGApp.getContext().getAssets().open(name)) {
            JSONObject root = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            for (Iterator<String> pages = root.keys(); pages.hasNext(); ) {
                String page = pages.next();
                // A page whose value is not an object, or a type whose value is not an array,
                // throws and ends parsing.
                JSONObject types = root.getJSONObject(page);
                Map<String, JSONArray> byType = new HashMap<>();
                for (Iterator<String> it = types.keys(); it.hasNext(); ) {
                    String type = it.next();
                    byType.put(type, types.getJSONArray(type));
                }
                // Pages are added as each one finishes, so a failure part way through keeps the
                // earlier pages and drops the rest.
                config.tracks.put(page, byType);
            }
        } catch (Exception e) {
            // Any failure, from a missing asset to bad JSON, is logged, and the config is still
            // returned, never null.
            AppUtils.log(appKey, channel, "TrackConfig: no config " + name + ": " + e);
        }
        return config;
    }
}

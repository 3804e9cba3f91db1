/*
 * Each click becomes one stored event. onViewClicked stamps the time, then builds the event
 * through CGApp.Companion.execute, gathering the carrier, network type, VPN flag and install time
 * from system services at that point.
 */
package app.track;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.netease.android.cloudgame.application.CGApp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.hook.PageTracker;
import app.track.store.EventDatabase;
import app.util.AppUtils;

/**
 * The app's click tracking: a PageTracker whose ViewClickTracker hands each named click to this
 * recorder, which queues it as a "click" event in the EventDatabase of APP_KEY and LIB_TAG.
 * Screens take part by implementing PageTrackable with these two keys.
 */
public class ClickRecorder implements ClickCallback {
    public static final String APP_KEY = "cloudgame";
    public static final String LIB_TAG = "click";
    public static final String EV_CLICK = "click";

    private final Context context;

    public ClickRecorder(Context context) {
        this.context = context;
    }

    /**
     * The Application becomes the recorder's context, so it outlives any single activity; the
     * caller keeps the returned tracker.
     */
    public static PageTracker register(Application app) {
        ViewClickTracker clickTracker = new ViewClickTracker(APP_KEY, LIB_TAG);
        clickTracker.listener = new ClickRecorder(app);
        PageTracker pageTracker = new PageTracker(APP_KEY, LIB_TAG, clickTracker);
        app.registerActivityLifecycleCallbacks(pageTracker);
        return pageTracker;
    }

    @Override
    public void onViewClicked(String pageName, String clickName, Map<String, Object> pageProperties) {
        // Taken before the hand-off, so the event carries the click's time rather than the time
        // the task ran.
        long now = System.currentTimeMillis();
        CGApp.Companion.execute(() -> {
            try {
                // Copies the page's properties, or none when null; page and click then overwrite
                // any properties with the same names.
                JSONObject seg = new JSONObject(pageProperties == null ? new HashMap<>() : pageProperties);
                seg.put("page", pageName).put("click", clickName);
                EventDatabase.getInstance(context, APP_KEY, LIB_TAG).insertEvent(new TrackEvent(
                        null, EV_CLICK, now, carrier(), networkType(), vpn(), installTime(), seg));
            } catch (Exception e) {
                // Any failure here is only logged, and that click is lost.
                AppUtils.log(APP_KEY, LIB_TAG, "onViewClicked failed: " + e);
            }
        });
    }

    private String carrier() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    private NetworkCapabilities capabilities() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
    }

    private String networkType() {
        NetworkCapabilities caps = capabilities();
        if (caps == null) return "none";
        // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reads as
        // wifi.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
        return "other";
    }

    private String vpn() {
        NetworkCapabilities caps = capabilities();
        // 1 when the active network carries a VPN transport, else 0, which includes when there is
        // no network.
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? "1" : "0";
    }

    private long installTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // 0 stands for an unknown install time.
            return 0;
        }
    }
}

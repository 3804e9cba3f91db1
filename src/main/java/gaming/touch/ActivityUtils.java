package gaming.touch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import app.core.network.NetworkMonitor2;
import app.core.util.ProcessUtil;
import com.netease.android.cloudgame.application.CGApp;

/** Finding, checking and finishing activities, plus unit conversions used by the game screens. */
public final class ActivityUtils {

    public static final ActivityUtils instance = new ActivityUtils();

    private ActivityUtils() {
    }

    /** Walks the ContextWrapper chain to the activity, or null when there is none. */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(View view) {
        return view == null ? null : findActivity(view.getContext());
    }

    public static Activity getActivity(Context context) {
        return findActivity(context);
    }

    public static Activity getActivity(View view) {
        return findActivity(view);
    }

    public static Activity getActivityFromView(View view) {
        return findActivity(view);
    }

    public static Activity getActivityFromContext(Context context) {
        return findActivity(context);
    }

    public static Activity activityOf(View view) {
        return findActivity(view);
    }

    /** Not null, not finishing and not destroyed. */
    public boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Leaves the running game of the screen that holds view: the screen finishes. */
    public static void finishGame(View view) {
        finishActivity(findActivity(view));
    }

    public static void finishActivity(Activity activity) {
        if (instance.isAlive(activity)) {
            activity.finish();
        }
    }

    /** Activities whose touch layout was shown (after the agreement); weakly held. */
    private static final java.util.Set<Activity> touchShown =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** The touch layout is the root view the activity set as content; it counts as shown once showTouchLayout ran and while visible. */
    public static boolean isTouchShown(Activity activity) {
        View root = touchLayout(activity);
        return root != null && touchShown.contains(activity) && root.getVisibility() == View.VISIBLE;
    }

    public static void showTouchLayout(Activity activity) {
        View root = touchLayout(activity);
        if (activity != null) {
            touchShown.add(activity);
        }
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    private static View touchLayout(Activity activity) {
        ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    public static boolean isUiProcess(Context context) {
        return ProcessUtil.isMainProcess(context);
    }

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                CGApp.getAppResources().getDisplayMetrics());
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    /** sp to px, honouring the user's font scale. */
    public static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                CGApp.getAppResources().getDisplayMetrics());
    }

    public static void copyText(View view, String text) {
        ClipboardManager manager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
            // no browser installed
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** A large or bigger screen counts as a pad. */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** "WIFI", "MOBILE" and so on, or "NONE" when offline. */
    public static String getNetworkType() {
        NetworkInfo info = NetworkMonitor2.instance.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static SharedPreferences getPrefs() {
        return CGApp.getContext().getSharedPreferences("gaming_touch", Context.MODE_PRIVATE);
    }

    /** The peer-connection settings of a game stream: no ICE servers (the offer carries them). */
    public static org.webrtcncg.PeerConnection.RTCConfiguration rtcConfig(boolean useTurn) {
        return new org.webrtcncg.PeerConnection.RTCConfiguration(new java.util.ArrayList<>());
    }

    /** Constraints of the local microphone source. */
    public static org.webrtcncg.MediaConstraints mediaConstraints() {
        return new org.webrtcncg.MediaConstraints();
    }

    public static String statsToString(org.webrtcncg.RTCStatsReport report) {
        return report == null ? "null" : new org.json.JSONObject(report.getStatsMap()).toString();
    }

    public static String statsReportsToString(org.webrtcncg.StatsReport[] reports) {
        org.json.JSONArray array = new org.json.JSONArray();
        if (reports != null) {
            for (org.webrtcncg.StatsReport r : reports) array.put(r.id + ":" + r.type);
        }
        return array.toString();
    }

    /** The running game's session: the screen (activity) hands it out as a SessionProvider. */
    public static app.gaming.GameSession getGameSession(Context context) {
        Activity activity = findActivity(context);
        return activity instanceof app.gaming.GameSession.SessionProvider
                ? ((app.gaming.GameSession.SessionProvider) activity).get() : null;
    }

    /** The "hide floating ball" switch of the game screen. */
    public static boolean isHideFloatBall(Context context) {
        return context != null && context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
                .getBoolean("hide_floating_ball", false);
    }

    /** A joystick key: WASD pad (1), arrows joystick (7) or a gamepad stick (2, 3). */
    public static boolean isRocker(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        return item != null && item.oneOfType(1, 2, 3, 7);
    }
}

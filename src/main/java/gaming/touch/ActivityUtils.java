/*
 * A static toolbox for the game screens. It finds the Activity behind a Context or View and
 * finishes it while alive, tracks which activities showed their touch layout, converts dp and sp,
 * reads and writes flags in the "gaming_keyboard_shortcut" and "gaming_touch" preference files,
 * and builds the views for mapped keys. Three static fields are shared across screens: the
 * attached game session, a badge cache and the device facts. getGameSession falls back to the
 * attached session when the activity does not provide one.
 */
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

    /**
     * The single instance exists for isAlive, the one non-static method; finishActivity goes
     * through it.
     */
    public static final ActivityUtils instance = new ActivityUtils();

    private ActivityUtils() {
    }

    /** Walks the ContextWrapper chain to the activity, or null when there is none. */
    public static Activity findActivity(Context context) {
        // An Application or Service is a ContextWrapper whose base is not an Activity, so the walk
        // ends at the plain base context and returns null.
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

    /**
     * This getter and the ones below are aliases of the two findActivity overloads.
     */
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
        // isFinishing turns true once finish was called, and isDestroyed only after onDestroy;
        // either one excludes the activity.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Leaves the running game of the screen that holds view: the screen finishes. */
    public static void finishGame(View view) {
        // Does nothing when the view has no activity or the activity is already finishing or
        // destroyed.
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
        // All three must hold: a content root exists, showTouchLayout ran for this activity, and
        // the root is visible now.
        return root != null && touchShown.contains(activity) && root.getVisibility() == View.VISIBLE;
    }

    public static void showTouchLayout(Activity activity) {
        View root = touchLayout(activity);
        if (activity != null) {
            // The set holds activities by weak keys, so a destroyed activity can be collected and
            // its entry drops out. The activity is recorded even when it has no content root yet,
            // so a root set later counts once it is visible.
            touchShown.add(activity);
        }
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    private static View touchLayout(Activity activity) {
        ViewGroup content = activity == null ? null : activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the view passed to setContentView.
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    public static boolean isUiProcess(Context context) {
        return ProcessUtil.isMainProcess(context);
    }

    public static int dpToPx(float dp) {
        // Truncates the result: 2 dp at density 2.625 is 5.25 and gives 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                CGApp.getAppResources().getDisplayMetrics());
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    /** sp to px, honouring the user's font scale. */
    public static float spToPx(float sp) {
        // The float is not rounded: 14 sp at density 3 and font scale 1.15 is 48.3 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                CGApp.getAppResources().getDisplayMetrics());
    }

    public static void copyText(View view, String text) {
        ClipboardManager manager = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // The clip label is always "text"; with no clipboard service, nothing is copied.
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs a new task, otherwise
        // startActivity throws.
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
        // The size bits are compared as a number, so LARGE and XLARGE pass while NORMAL and SMALL
        // do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** A link as a page gives it, trimmed; one without a scheme ("//h5.example/a", "h5.example/a") gets https. */
    public static String normalizeUrl(String url) {
        String trimmed = url == null ? "" : url.trim();
        // A link that already has a scheme, such as "mailto:a", is only trimmed; null becomes "".
        if (trimmed.isEmpty() || Uri.parse(trimmed).getScheme() != null) {
            return trimmed;
        }
        return "https://" + trimmed.replaceFirst("^//", "");
    }

    /** A picked file's path: the uri's own path for file://, else the media store's data column. */
    public static String getRealPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Unlike UriUtils.getPathByUri, a failing query throws to the caller here. The cursor is
        // closed either way, and no row gives null.
        try (android.database.Cursor c = CGApp.getContext().getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** "WIFI", "MOBILE" and so on, or "NONE" when offline. */
    public static String getNetworkType() {
        NetworkInfo info = NetworkMonitor2.instance.getActiveNetworkInfo();
        // A network that is present but not connected also counts as "NONE".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static SharedPreferences getPrefs() {
        // A private file, separate from the "gaming_keyboard_shortcut" file that most flag getters
        // below use.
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
        // The stats map becomes one JSON object; a null report gives the string "null".
        return report == null ? "null" : new org.json.JSONObject(report.getStatsMap()).toString();
    }

    public static String statsReportsToString(org.webrtcncg.StatsReport[] reports) {
        org.json.JSONArray array = new org.json.JSONArray();
        if (reports != null) {
            // Each report becomes "id:type"; a null array gives "[]".
            for (org.webrtcncg.StatsReport r : reports) array.put(r.id + ":" + r.type);
        }
        return array.toString();
    }

    /** The session whose game answered last (auth result, input connected); a fragment screen's views find it here. */
    public static app.gaming.GameSession attachedSession;
    /** Cached "menu_new" flag of the floating menu's new badge; null until read. */
    public static Boolean menuNewCache;
    /** The device's facts, taken again as each game's stream stats start. */
    public static java.util.Map<String, String> deviceInfo;

    /** The settings page still shows its new badge. */
    public static boolean isSettingsNew(Context context) {
        // Defaults to true, so the badge shows until setSettingsNew(false) is stored.
        return context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("settings_new", true);
    }

    public static void setSettingsNew(Context context, boolean isNew) {
        context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("settings_new", isNew).apply();
    }

    /** The live entry was opened once: its hint is not shown again. */
    public static void markLiveClicked(Context context) {
        context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("live_clicked", true).apply();
    }

    /** The running game's session: the screen (activity) hands it out as a SessionProvider. */
    public static app.gaming.GameSession getGameSession(Context context) {
        Activity activity = findActivity(context);
        // When the activity does not provide a session, the attached session is returned, which
        // may be null.
        return activity instanceof app.gaming.GameSession.SessionProvider
                ? ((app.gaming.GameSession.SessionProvider) activity).get() : attachedSession;
    }

    /**
     * Posts the screen's start ("real start game"): a host that opens it in place marks it handled.
     * Otherwise starts the screen; true (logged) when it could not be started.
     */
    public static boolean launchFailed(Activity activity, Intent intent) {
        app.lib.sdk.core.gaming.session.launcher.StartGameEvent event = new app.lib.sdk.core.gaming.session.launcher.StartGameEvent(intent);
        // handled is read right after post returns, so only a subscriber that sets it during the
        // post keeps the screen from being started here.
        app.event.EventBusHolder.bus.post(event);
        if (event.handled) return false;
        try {
            activity.startActivity(intent);
            // false means the start was handed off or launched; only a thrown RuntimeException
            // gives true.
            return false;
        } catch (RuntimeException e) {
            app.log.Logger2.error(e);
            return true;
        }
    }

    public static void attachSession(app.gaming.GameSession session) {
        // Replaces any earlier session, so the last attach wins.
        attachedSession = session;
    }

    /** 8 or more cores and 4 GB or more memory: fit for 60 fps streams. */
    public static boolean isHighPerformance(Context context) {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // 4L << 30 is 4,294,967,296 bytes. The long literal matters, because the int shift 4 << 30
        // overflows to 0.
        return Runtime.getRuntime().availableProcessors() >= 8 && info.totalMem >= (4L << 30);
    }

    /** An override list ("hevc,h264_1920": a codec, or a codec at one width) names this codec at this width. */
    public static boolean isResolutionInList(String list, String format, int width) {
        if (list == null) return false;
        // Entries are trimmed, so "hevc, h264_1920" works too. With format "h264", that list
        // matches at width 1920 but not at 1280, while "hevc" matches at every width.
        for (String entry : list.split(",")) {
            entry = entry.trim();
            if (entry.equals(format) || entry.equals(format + "_" + width)) return true;
        }
        return false;
    }

    /** The "hide floating ball" switch of the game screen. */
    public static boolean isHideFloatBall(Context context) {
        // A null context reads as not hidden, and the switch is off until set.
        return context != null && context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
                .getBoolean("hide_floating_ball", false);
    }

    public static void setHideFloatBall(Context context, boolean hidden) {
        context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit()
                .putBoolean("hide_floating_ball", hidden).apply();
    }

    /** The user's "high frame rate" switch of the cloud-phone menu. */
    public static boolean isHighFpsSet(Context context) {
        return context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).getBoolean("high_fps", false);
    }

    public static void setHighFpsEnabled(Context context, boolean enabled) {
        context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE).edit().putBoolean("high_fps", enabled).apply();
    }

    /** The user once started the full-package download (the menu writes user_started). */
    public static boolean isDownloadStarted() {
        // Reads the "gaming_touch" file, not the shortcut file the flags above use.
        return getPrefs().getBoolean("user_started", false);
    }

    /** A joystick key: WASD pad (1), arrows joystick (7) or a gamepad stick (2, 3). */
    public static boolean isRocker(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        // Types 1 and 7 are also the ones createKeyView builds as a joypad.
        return item != null && item.oneOfType(1, 2, 3, 7);
    }

    // ---- Key views of the virtual key layouts (input, key mapping) ----

    /** A key name ("key_a", "button_lb") and the label shown for it ("A", "LB"). */
    public static final class ParsedKey {
        public final String name;
        public final String label;

        /**
         * Package-private: outside gaming.touch, instances come from parseKey.
         */
        ParsedKey(String name, String label) {
            this.name = name;
            this.label = label;
        }
    }

    public static ParsedKey parseKey(String name) {
        // Only one leading prefix is removed, and the rest is upper-cased with Locale.US so the
        // result does not depend on the device language. "space" gives "SPACE" and null gives "".
        String label = name == null ? "" : name.replaceFirst("^(key_|button_)", "").toUpperCase(java.util.Locale.US);
        return new ParsedKey(name, label);
    }

    /** The text a key shows: its display name, else the label of its key name. */
    public static String getKeyLabel(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        if (item == null) {
            return "";
        }
        // An empty or null display falls back to the parsed label; a null item gives "".
        return android.text.TextUtils.isEmpty(item.display) ? parseKey(item.name).label : item.display;
    }

    public static String getDisplayName(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        return getKeyLabel(item);
    }

    public static boolean isCombineKey(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        // isSlotKey and supportsSendInOrder below use this same test.
        return item != null && item.isCombine();
    }

    /** Keys numbered from the shared slots (combo keys, "组合键1".."组合键99"). */
    public static boolean isSlotKey(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        return isCombineKey(item);
    }

    public static boolean supportsSendInOrder(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        return isCombineKey(item);
    }

    /** Joysticks can be bound to the left or right half of the screen. */
    public static boolean supportsHalfScreen(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        // Uses the same test as isRocker.
        return isRocker(item);
    }

    public static boolean isHalfScreenKey(com.netease.android.cloudgame.gaming.net.KeyMappingItem item) {
        return supportsHalfScreen(item);
    }

    /** Scale 1..10 of a key view: 3 is the natural size. */
    public static void applyScale(View view, int scale) {
        // Out-of-range scales are clamped first. 3 gives 0.5 + 0.5 = 1.0, 1 gives about 0.67 and
        // 10 about 2.17. Scaling uses the view's pivot, which is its centre unless set.
        float factor = 0.5f + Math.max(1, Math.min(10, scale)) / 6f;
        view.setScaleX(factor);
        view.setScaleY(factor);
    }

    public static float scaledTextSize(float sp) {
        // An alias of spToPx.
        return spToPx(sp);
    }

    /** The string with characters start..end highlighted. */
    public static android.text.SpannableStringBuilder getStyledText(int resId, int start, int end) {
        android.text.SpannableStringBuilder text = new android.text.SpannableStringBuilder(CGApp.getContext().getString(resId));
        // An invalid range leaves the text plain instead of making setSpan throw.
        if (start >= 0 && end <= text.length() && start < end) {
            text.setSpan(new android.text.style.ForegroundColorSpan(HIGHLIGHT_COLOR), start, end,
                    android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * The default span colour of getStyledText and highlightText.
     */
    public static final int HIGHLIGHT_COLOR = 0xFF37C26A;

    /** Highlights the first occurrence of part in text, searching from index from (color 0: default). */
    public static void highlightText(int color, android.text.SpannableStringBuilder builder, String text, int from, String part) {
        // The index is found in text but applied to builder, so both must hold the same
        // characters. In "Pay 5 now, 5 later", searching "5" from 6 colours index 11 only.
        int start = text == null || part == null ? -1 : text.indexOf(part, from);
        if (start >= 0) {
            builder.setSpan(new android.text.style.ForegroundColorSpan(color == 0 ? HIGHLIGHT_COLOR : color), start,
                    start + part.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Creates the view for a mapped key in the layout (normal/combo key, WASD or arrows pad,
     * gamepad button, gamepad d-pad, key wheel), bound to the item.
     */
    public static app.gaming.keyview.KeyEditableView createKeyView(android.widget.FrameLayout parent,
            com.netease.android.cloudgame.gaming.net.KeyMappingItem item, boolean editMode, boolean nameVisible,
            app.gaming.keyview.HalfScreenProvider provider) {
        app.gaming.keyview.KeyEditableView view;
        // Types 1 and 7 share the joypad view, 10 is a gamepad button placed here, 12 a d-pad and
        // 16 the key wheel. Any other type, combo keys included, becomes a normal key.
        switch (item.type()) {
            case 1:
            case 7:
                view = app.gaming.keyview.DirectionPadView2.createJoyPad(parent, item);
                break;
            case 10: {
                // A null name is read as "" for the size lookups.
                String name = item.name == null ? "" : item.name;
                app.gaming.keyview.GamepadButtonView button = new app.gaming.keyview.GamepadButtonView(parent.getContext());
                int w = app.gaming.keyview.GamepadButtonView.getButtonWidth(name);
                int h = app.gaming.keyview.GamepadButtonView.getButtonHeight(name);
                android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(w, h);
                // The button is sized from its name and added to the parent here, with margins
                // that LayoutUtils computes from the item's x and y and the button size.
                lp.leftMargin = LayoutUtils.toLeftMargin(item.x, w);
                lp.topMargin = LayoutUtils.toTopMargin(item.y, h);
                parent.addView(button, lp);
                view = button;
                break;
            }
            case 12:
                view = app.gaming.keyview.DirectionPadView.create(parent, item);
                break;
            case 16:
                view = com.netease.android.cloudgame.gaming.Input.virtualview.WheelKeyView.create(parent, item, -1);
                break;
            default:
                view = app.gaming.keyview.NormalKeyView.create(parent, item);
                break;
        }
        // Binding runs for every type after creation; only views that implement
        // DisplayToggleListener get the name visibility.
        view.bind(item, editMode, provider);
        if (view instanceof app.gaming.keyview.DisplayToggleListener) {
            ((app.gaming.keyview.DisplayToggleListener) view).setTextShown(nameVisible);
        }
        return view;
    }

    /** A display of 60 Hz or more: the stream then targets 60 fps. */
    public static boolean isHighRefreshRate(Context context) {
        android.view.WindowManager wm = (android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The 59 Hz threshold lets panels that report 59.94 Hz count as 60 Hz.
        return wm != null && wm.getDefaultDisplay().getRefreshRate() >= 59f;
    }
}

/*
 * Static helpers built on CGApp's resources and main thread: dp conversion, toasts, HTML and
 * coloured spans, margins and immersive mode. The many toast and dp methods are aliases that all
 * end in dpToPx or the CharSequence showToastWithDuration, where empty text is filtered out and
 * the toast is posted to the main thread. It also holds the handler for a proxied notification
 * service.
 */
package common.util;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.netease.android.cloudgame.application.CGApp;

import java.lang.reflect.Method;

/** Dp conversion, toasts and small screen helpers shared by the whole app. */
public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp to px at the app's density, truncated: 3 dp at density 1.5 gives 4. */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                CGApp.getAppResources().getDisplayMetrics());
    }

    /**
     * An alias of dpToPx for int values, as is dpToPxInt.
     */
    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPxInt(int dp) {
        return dpToPx(dp);
    }

    /** Shows a toast on the main thread; null or empty text shows nothing. */
    public static void showToastWithDuration(CharSequence text, int duration) {
        // The check runs on the calling thread, before anything is posted.
        if (text == null || text.length() == 0) {
            return;
        }
        // Posting to the main thread lets any thread call this method.
        CGApp.runOnMainThread(() -> Toast.makeText(CGApp.getContext(), text, duration).show());
    }

    /** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void showToastWithDuration(int resId, int duration) {
        // The resource is resolved at once on the calling thread; an empty string shows nothing.
        showToastWithDuration(CGApp.getAppResources().getString(resId), duration);
    }

    public static void showToast(CharSequence text) {
        showToastWithDuration(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showToastWithDuration(resId, Toast.LENGTH_SHORT);
    }

    public static void toast(CharSequence text) {
        showToast(text);
    }

    public static void toast(int resId) {
        showToast(resId);
    }

    public static void toastRes(int resId) {
        showToast(resId);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    /**
     * The warning and error variants differ from showToast only in the long duration.
     */
    public static void showWarningToast(int resId) {
        showToastWithDuration(resId, Toast.LENGTH_LONG);
    }

    public static void showErrorToast(CharSequence text) {
        showToastWithDuration(text, Toast.LENGTH_LONG);
    }

    /** Fills the %s slots of an HTML template with args, then parses the HTML. */
    public static Spanned formatSpanned(String template, String[] args) {
        // The array is cast to Object[] so that its elements fill the %s slots one by one, and too
        // few args make String.format throw. The template "<b>%s</b>" with "5" gives a bold 5.
        return Html.fromHtml(String.format(template, (Object[]) args), Html.FROM_HTML_MODE_LEGACY);
    }

    /** Colours length characters of message from start. */
    public static SpannableStringBuilder createSpannable(CharSequence message, int start, int length, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        // Exclusive-exclusive means text later inserted at either edge is not coloured. A range
        // past the end makes setSpan throw.
        builder.setSpan(new ForegroundColorSpan(color), start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** Same margin on all four sides, in px. */
    public static void setViewMargins(View view, int margin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views whose params have no margins are left as they are.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(margin, margin, margin, margin);
            // Setting the params again asks for a new layout so the margins take effect.
            view.setLayoutParams(lp);
        }
    }

    /** Full-screen sticky immersive mode: status and navigation bars hidden. */
    public static void applyImmersive(Activity activity) {
        // Sticky immersive: a swipe from the edge shows the bars for a while, then they hide again
        // without leaving the mode.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Re-applies immersive mode and asks the content to lay out again for the current screen. */
    public static void updateScreenLayout(Activity activity) {
        applyImmersive(activity);
        activity.getWindow().getDecorView().requestLayout();
    }

    /**
     * Handler of the proxied notification service: toasts are enqueued under the "android" package,
     * so they show even when the app's notifications are off. Other calls pass through unchanged.
     */
    public static Object invokeNotificationService(Object service, Object proxy, Method method, Object[] args)
            throws Throwable {
        String name = method.getName();
        // These calls carry the package name as their first argument. Replacing it in the args
        // array changes the caller's array too.
        if (args != null && args.length > 0 && ("enqueueToast".equals(name) || "enqueueToastEx".equals(name))) {
            args[0] = "android";
        }
        try {
            // proxy is not used; the call goes to the real service object.
            return method.invoke(service, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwrapping rethrows the service's own exception instead of the reflection wrapper.
            throw e.getCause();
        }
    }

}

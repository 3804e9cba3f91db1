/*
 * Static view helpers: isAttached is an alias of isAttachedToWindow, the status bar call forwards
 * to ExtFunctionsKt, and highlightText turns its end index into the length that
 * DensityUtil.createSpannable takes.
 */
package common.ui;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import common.util.DensityUtil;

/** Small view helpers. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** A null view counts as detached. */
    public static boolean isAttachedToWindow(View view) {
        return view != null && view.isAttachedToWindow();
    }

    public static boolean isAttached(View view) {
        return isAttachedToWindow(view);
    }

    public static void setStatusBarTransparent(Activity activity) {
        ExtFunctionsKt.setTranslucentStatusBar(activity);
    }

    /** Colours the characters of text from start (inclusive) to end (exclusive). */
    public static SpannableStringBuilder highlightText(CharSequence text, int start, int end, int color) {
        // Start 2 and end 5 become length 3 and colour characters 2, 3 and 4.
        return DensityUtil.createSpannable(text, start, end - start, color);
    }
}

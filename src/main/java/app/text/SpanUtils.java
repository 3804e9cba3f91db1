/*
 * Wraps the shared highlightText helper with a fixed ARGB colour, so callers pass only the text
 * and the words.
 */
package app.text;

import android.text.SpannableStringBuilder;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

/** Highlighted dialog texts: every occurrence of each word in the accent colour. */
public final class SpanUtils {
  private SpanUtils() {}

  public static SpannableStringBuilder highlight(CharSequence text, String... words) {
    return ExtFunctionsKt.highlightText(text, words, 0xFFFF6A00);
  }
}

/*
 * Keeps one TextView reference, textView; this binding has no rootView field.
 */
package app.gaming.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;

public final class TextOnlyBinding {
  @NonNull
  public final TextView textView;

  public TextOnlyBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.textView = textView;
  }
}

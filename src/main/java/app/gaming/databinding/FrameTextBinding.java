/*
 * Pairs a FrameLayout with the TextView named fileView; both references are final, set by the
 * constructor, and this binding has no rootView field.
 */
package app.gaming.databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class FrameTextBinding {
  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView fileView;

  public FrameTextBinding(@NonNull FrameLayout frameLayout, @NonNull TextView fileView) {
    this.frameLayout = frameLayout;
    this.fileView = fileView;
  }
}

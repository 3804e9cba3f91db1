/*
 * Keeps only a reference to the ConstraintLayout root of its layout as a final field.
 */
package app.gaming.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class RootOnlyBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public RootOnlyBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout root) {
    this.rootView = rootView;
  }
}

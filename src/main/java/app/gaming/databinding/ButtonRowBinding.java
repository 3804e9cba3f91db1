/*
 * Holds final references to a ConstraintLayout root and four child views, two Buttons and two
 * TextViews, so callers reach them without repeated lookups.
 */
package app.gaming.databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ButtonRowBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final Button backButton;

  /**
   * All five arguments are annotated NonNull, and the constructor stores them by reference without
   * any null check.
   */
  public ButtonRowBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull TextView titleView, @NonNull TextView messageView, @NonNull Button backButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.titleView = titleView;
    this.messageView = messageView;
    this.backButton = backButton;
  }
}

/*
 * Holds a ConstraintLayout root plus message and state TextViews, a confirm Button, a logo
 * ImageView and a ProgressBar for a status card, all final and set once.
 */
package app.gaming.databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class StatusCardBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView logoView;

  /**
   * In determinate mode the bar clamps progress to its range, which is 0 to 100 by default.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Kept separate from messageView, so a state label can be updated without rewriting the message
   * text.
   */
  @NonNull
  public final TextView stateView;

  public StatusCardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView messageView,
      @NonNull Button confirmButton, @NonNull ImageView logoView,
      @NonNull ProgressBar progressBar, @NonNull TextView stateView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.messageView = messageView;
    this.confirmButton = confirmButton;
    this.logoView = logoView;
    this.progressBar = progressBar;
    this.stateView = stateView;
  }
}

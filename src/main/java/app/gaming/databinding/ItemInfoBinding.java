/*
 * Keeps a ConstraintLayout root, a title TextView, a plain View named line, and TextViews for
 * time, state and game for one item layout.
 */
package app.gaming.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ItemInfoBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleView;

  /**
   * Typed as View, so only generic operations such as visibility or background apply without a
   * cast.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView timeView;

  @NonNull
  public final TextView stateView;

  @NonNull
  public final TextView gameView;

  public ItemInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleView,
      @NonNull View line, @NonNull TextView timeView, @NonNull TextView stateView,
      @NonNull TextView gameView, @NonNull ImageView cover) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.line = line;
    this.timeView = timeView;
    this.stateView = stateView;
    this.gameView = gameView;
  }
}

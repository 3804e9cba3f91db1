/*
 * Holds a ConstraintLayout root and three TextViews for title, value and label, each final and
 * assigned once.
 */
package app.gaming.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class InfoPanelBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView valueView;

  @NonNull
  public final TextView labelView;

  /**
   * The codecSwitch and codecIndicator parameters here are an ImageView and a TextView, unlike the
   * IconButton fields of the same names in IconButtonPairBinding.
   */
  public InfoPanelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleView,
      @NonNull TextView valueView, @NonNull TextView labelView,
      @NonNull ImageView codecSwitch, @NonNull TextView codecIndicator) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.valueView = valueView;
    this.labelView = labelView;
  }
}

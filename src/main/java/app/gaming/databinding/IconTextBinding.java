/*
 * Holds a ConstraintLayout root, an ImageView and a TextView as final fields that are set once.
 */
package app.gaming.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class IconTextBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Named dataText but typed ImageView, so it is given images rather than text.
   */
  @NonNull
  public final ImageView dataText;

  @NonNull
  public final TextView titleView;

  public IconTextBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dataText,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.dataText = dataText;
    this.titleView = titleView;
  }
}

/*
 * Holds direct references to the views of one layout, a FrameLayout root, a TextView and a Button,
 * each assigned once in the constructor and exposed as a final field.
 */
package app.gaming.databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class ButtonPanelBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final Button subtitleView;

  public ButtonPanelBinding(@NonNull FrameLayout rootView,
                          @NonNull TextView titleView, @NonNull Button subtitleView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }
}

/*
 * Holds two TextViews, a label and a content view, from a layout with a ConstraintLayout root;
 * these two are the only views reachable as fields.
 */
package app.gaming.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class TextPairBinding {
  @NonNull
  public final TextView labelView;

  @NonNull
  public final TextView contentView;

  public TextPairBinding(@NonNull ConstraintLayout rootView, @NonNull View emptyView,
      @NonNull ImageView imageView, @NonNull TextView labelView, @NonNull TextView contentView) {
    this.labelView = labelView;
    this.contentView = contentView;
  }
}

/*
 * Holds references into a card layout, and unlike most bindings here it has no rootView field.
 * Callers reach an exit TextView, an ImageView, a RoundCornerImageView and two LinearLayouts, each
 * final and assigned once in the constructor.
 */
package app.gaming.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

public final class ImageCardBinding {
  @NonNull
  public final TextView exitView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RoundCornerImageView rootViewContainer;

  /**
   * rotateLayout and menuLayout are both LinearLayouts, so any children added to them line up in a
   * single row or column, depending on orientation.
   */
  @NonNull
  public final LinearLayout rotateLayout;

  @NonNull
  public final LinearLayout menuLayout;

  public ImageCardBinding(@NonNull ConstraintLayout rootView, @NonNull TextView exitView,
      @NonNull ImageView imageView, @NonNull RoundCornerImageView rootViewContainer,
      @NonNull LinearLayout rotateLayout, @NonNull LinearLayout menuLayout,
      @NonNull ProgressBar gamepadView) {
    this.exitView = exitView;
    this.imageView = imageView;
    this.rootViewContainer = rootViewContainer;
    this.rotateLayout = rotateLayout;
    this.menuLayout = menuLayout;
  }
}

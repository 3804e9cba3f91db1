/*
 * Holds a ConstraintLayout root and the child views of a detail panel: five TextViews, a
 * ScrollView, an ImageView and a FrameLayout. Each field is final and set once in the constructor,
 * so a binding instance always points at the same views.
 */
package app.gaming.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class DetailPanelBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView coverView;

  @NonNull
  public final TextView downloadProgress;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView buttonView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final ImageView saveIcon;

  @NonNull
  public final FrameLayout frameLayout;

  /**
   * Takes eleven views in a fixed order, and callers must pass them to match the parameter types,
   * since nothing here looks them up or casts them.
   */
  public DetailPanelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView coverView,
      @NonNull TextView downloadProgress, @NonNull ScrollView scrollView,
      @NonNull TextView buttonView, @NonNull TextView titleView, @NonNull TextView subtitleView,
      @NonNull ImageView saveIcon, @NonNull FrameLayout frameLayout, @NonNull View lineView,
      @NonNull View spaceView) {
    this.rootView = rootView;
    this.coverView = coverView;
    this.downloadProgress = downloadProgress;
    this.scrollView = scrollView;
    this.buttonView = buttonView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.saveIcon = saveIcon;
    this.frameLayout = frameLayout;
  }
}

/*
 * Gathers a FrameLayout root and the views of a ready-to-connect state and an error state into
 * final fields, so callers can show, hide or fill them directly. The constructor only assigns
 * references and does no lookup or casting of its own.
 */
package app.gaming.databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class ComplexPanelBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Typed as AppCompatButton rather than a plain Button, so AppCompat styling and background
   * tinting apply to it.
   */
  @NonNull
  public final AppCompatButton connectReadyStartButton;

  @NonNull
  public final ImageView connectReadyBack;

  /**
   * A ConstraintLayout rather than a single view, so changing its visibility shows or hides all of
   * its children together.
   */
  @NonNull
  public final ConstraintLayout connectReadyStatusTips;

  @NonNull
  public final TextView connectReadyTitle;

  @NonNull
  public final LinearLayout connectReadyStatus;

  @NonNull
  public final Button connectReadyPlayingTips;

  /**
   * Container for the error state; because it is a layout, toggling its visibility switches every
   * child inside it at once.
   */
  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final TextView connectReadyErrorPlayingTips;

  @NonNull
  public final TextView errorMessage;

  /**
   * The NonNull annotations only state the contract to callers and lint tools; nothing here checks
   * the arguments at runtime.
   */
  public ComplexPanelBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout contentLayout,
      @NonNull AppCompatButton connectReadyStartButton, @NonNull ImageView connectReadyBack,
      @NonNull ConstraintLayout connectReadyStatusTips, @NonNull TextView connectReadyTitle,
      @NonNull TextView connectReadySubtitle, @NonNull LinearLayout connectReadyStatus,
      @NonNull TextView connectReadyDevices, @NonNull Button connectReadyPlayingTips,
      @NonNull ImageView errorIcon, @NonNull ConstraintLayout errorLayout,
      @NonNull TextView connectReadyErrorPlayingTips, @NonNull TextView errorTitle,
      @NonNull TextView errorMessage) {
    this.rootView = rootView;
    this.connectReadyStartButton = connectReadyStartButton;
    this.connectReadyBack = connectReadyBack;
    this.connectReadyStatusTips = connectReadyStatusTips;
    this.connectReadyTitle = connectReadyTitle;
    this.connectReadyStatus = connectReadyStatus;
    this.connectReadyPlayingTips = connectReadyPlayingTips;
    this.errorLayout = errorLayout;
    this.connectReadyErrorPlayingTips = connectReadyErrorPlayingTips;
    this.errorMessage = errorMessage;
  }
}

/*
 * Holds a LinearLayout root with a message TextView, confirm and cancel Buttons, a ProgressBar and
 * a status TextView, all final and set once.
 */
package app.gaming.databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class ProgressDialogBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final Button confirmButton;

  /**
   * In determinate mode, values passed to setProgress are clamped to the bar's range, which runs 0
   * to 100 unless the max is changed.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusView;

  @NonNull
  public final Button cancelButton;

  public ProgressDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView messageView,
      @NonNull Button confirmButton, @NonNull ProgressBar progressBar,
      @NonNull TextView statusView, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.messageView = messageView;
    this.confirmButton = confirmButton;
    this.progressBar = progressBar;
    this.statusView = statusView;
    this.cancelButton = cancelButton;
  }
}

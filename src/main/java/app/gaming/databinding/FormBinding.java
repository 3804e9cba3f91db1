/*
 * Holds a RelativeLayout root for an input form: an EditText, a TextView for deleting input,
 * cancel and open-app Buttons, a success TextView, a nested RelativeLayout and a TextView named
 * imageView. Every field is final and set once.
 */
package app.gaming.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout;

public final class FormBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Callers read the typed text here; getText returns an Editable that reflects the current
   * contents.
   */
  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView deleteInputButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView successView;

  @NonNull
  public final RelativeLayout inputView;

  @NonNull
  public final Button openAppButton;

  /**
   * Despite its name this field is a TextView, so callers use TextView methods on it, not
   * ImageView ones.
   */
  @NonNull
  public final TextView imageView;

  public FormBinding(@NonNull RelativeLayout rootView, @NonNull EditText editText,
      @NonNull TextView deleteInputButton, @NonNull Button cancelButton,
      @NonNull TextView successView, @NonNull RoundCornerLinearLayout contentLayout,
      @NonNull RelativeLayout inputView, @NonNull Button openAppButton,
      @NonNull TextView imageView, @NonNull TextView title) {
    this.rootView = rootView;
    this.editText = editText;
    this.deleteInputButton = deleteInputButton;
    this.cancelButton = cancelButton;
    this.successView = successView;
    this.inputView = inputView;
    this.openAppButton = openAppButton;
    this.imageView = imageView;
  }
}

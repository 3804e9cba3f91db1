/*
 * Binds the mobile-network reminder dialog layout. inflate builds the view tree from a layout
 * resource, looks up each required child by ID, and returns a binding holding the root plus cancel
 * and confirm buttons, title and message TextViews and a no-remind checkbox. If any child is
 * absent, it throws with the resource name of the first missing ID.
 */
package app.gaming.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.netease.android.cloudgame.commonui.view.AutoFontButton;
import com.netease.android.cloudgame.commonui.view.RoundCornerFrameLayout;
import com.netease.android.cloudgame.gaming.R;

public final class MobileNetworkDialogBinding {
  @NonNull
  public final RoundCornerFrameLayout rootView;

  @NonNull
  public final AutoFontButton dialogCancel;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final AutoFontButton dialogSure;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final AppCompatCheckBox gamingNoRemindCheck;

  public MobileNetworkDialogBinding(@NonNull RoundCornerFrameLayout rootView,
      @NonNull AutoFontButton dialogCancel, @NonNull TextView dialogMessage,
      @NonNull AutoFontButton dialogSure, @NonNull TextView dialogTitle,
      @NonNull AppCompatCheckBox gamingNoRemindCheck) {
    this.rootView = rootView;
    this.dialogCancel = dialogCancel;
    this.dialogMessage = dialogMessage;
    this.dialogSure = dialogSure;
    this.dialogTitle = dialogTitle;
    this.gamingNoRemindCheck = gamingNoRemindCheck;
  }

  /**
   * parent may be null only when attachToParent is false, because attaching calls parent.addView
   * on it.
   */
  @NonNull
  public static MobileNetworkDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than parent, which
    // the RoundCornerFrameLayout cast below depends on; parent still supplies layout params.
    View root = inflater.inflate(R.layout.gaming_dialog_mobile_network_remind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // id holds the most recent lookup, so after a break the error path can name exactly the view
    // that was missing.
    int id;
    // Any break jumps past the return to the error path below; only a run where every lookup
    // succeeds returns from inside the block.
    missingId: {
      id = R.id.dialog_cancel;
      // findViewById gives null for an absent ID, which is handled below; a view of the wrong type
      // would instead fail this cast with ClassCastException.
      AutoFontButton dialogCancel = (AutoFontButton) root.findViewById(id);
      if (dialogCancel == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      TextView dialogMessage = (TextView) root.findViewById(id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_sure;
      AutoFontButton dialogSure = (AutoFontButton) root.findViewById(id);
      if (dialogSure == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = (TextView) root.findViewById(id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.gaming_no_remind_check;
      AppCompatCheckBox gamingNoRemindCheck = (AppCompatCheckBox) root.findViewById(id);
      if (gamingNoRemindCheck == null) {
        break missingId;
      }

      // The root is cast to RoundCornerFrameLayout, so the layout's top-level element must be of
      // that type.
      return new MobileNetworkDialogBinding((RoundCornerFrameLayout) root, dialogCancel,
          dialogMessage, dialogSure, dialogTitle, gamingNoRemindCheck);
    }
    // getResourceName returns the full package:id/entry form, so the message names the exact
    // missing ID.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

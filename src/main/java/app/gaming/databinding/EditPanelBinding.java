/*
 * Holds references into an editing panel whose root is a HideKeyBoardConstraintLayout: a title, a
 * plain View named gmmenuButton, a logo, a send button, two CountPromptEditText inputs, a
 * LoaderLayout container, a RecyclerView and a bottom ConstraintLayout. All fields are final and
 * assigned once.
 */
package app.gaming.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.CountPromptEditText;
import com.netease.android.cloudgame.commonui.view.LoaderLayout;
import com.netease.android.cloudgame.gaming.view.HideKeyBoardConstraintLayout;

public final class EditPanelBinding {
  @NonNull
  public final HideKeyBoardConstraintLayout rootView;

  @NonNull
  public final TextView titleView;

  /**
   * Declared as View rather than a Button, so only generic View methods such as click listeners
   * and visibility are available without a cast.
   */
  @NonNull
  public final View gmmenuButton;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final CountPromptEditText nameInput;

  @NonNull
  public final CountPromptEditText descInput;

  /**
   * A LoaderLayout is used here instead of a standard container, so callers reach it through its
   * own type.
   */
  @NonNull
  public final LoaderLayout editContainer;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final ConstraintLayout bottomLayout;

  /**
   * Fourteen views are passed in and stored by reference as given; the binding neither copies nor
   * validates them.
   */
  public EditPanelBinding(@NonNull HideKeyBoardConstraintLayout rootView,
      @NonNull TextView titleView, @NonNull View gmmenuButton, @NonNull ImageView logoView,
      @NonNull Button sendButton, @NonNull CountPromptEditText nameInput,
      @NonNull CountPromptEditText descInput, @NonNull LoaderLayout editContainer,
      @NonNull View dividerView, @NonNull RecyclerView previewList,
      @NonNull RecyclerView listView, @NonNull ImageView inputView,
      @NonNull ConstraintLayout bottomLayout, @NonNull TextView hintView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.gmmenuButton = gmmenuButton;
    this.logoView = logoView;
    this.sendButton = sendButton;
    this.nameInput = nameInput;
    this.descInput = descInput;
    this.editContainer = editContainer;
    this.listView = listView;
    this.bottomLayout = bottomLayout;
  }
}

/*
 * Holds views for a screen with two RecyclerViews, startSelected and endSelected, an
 * AutoFontButton, a FrameLayout and TextView for a key code, and an ImageView back button under a
 * ConstraintLayout root. Each field is final and assigned once.
 */
package app.gaming.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.AutoFontButton;
import com.netease.android.cloudgame.commonui.view.AutoFontTextView;

public final class TwoListBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AutoFontButton decreaseButton;

  @NonNull
  public final FrameLayout keyCodeLayout;

  /**
   * backButton is an ImageView, not a Button; setting a click listener on it also makes it
   * clickable.
   */
  @NonNull
  public final ImageView backButton;

  /**
   * Each of the two RecyclerViews needs its own layout manager, since one LayoutManager instance
   * can be attached to only a single RecyclerView.
   */
  @NonNull
  public final RecyclerView endSelected;

  @NonNull
  public final RecyclerView startSelected;

  @NonNull
  public final TextView keyCodeView;

  public TwoListBinding(@NonNull ConstraintLayout rootView, @NonNull AutoFontButton decreaseButton,
      @NonNull FrameLayout keyCodeLayout, @NonNull ImageView backButton,
      @NonNull RecyclerView endSelected, @NonNull RecyclerView startSelected,
      @NonNull TextView keyCodeView, @NonNull AutoFontTextView endSelectedKeyName) {
    this.rootView = rootView;
    this.decreaseButton = decreaseButton;
    this.keyCodeLayout = keyCodeLayout;
    this.backButton = backButton;
    this.endSelected = endSelected;
    this.startSelected = startSelected;
    this.keyCodeView = keyCodeView;
  }
}

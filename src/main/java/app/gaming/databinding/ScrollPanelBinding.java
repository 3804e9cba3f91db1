/*
 * Holds a ConstraintLayout root, a FrameLayout, a cover ImageView, a title TextView and a
 * ScrollView, each final and assigned once.
 */
package app.gaming.databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.commonui.view.AutoFontTextView;

public final class ScrollPanelBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView title;

  /**
   * A ScrollView accepts exactly one direct child, so any content added at runtime must go inside
   * that single child container.
   */
  @NonNull
  public final ScrollView scrollView;

  public ScrollPanelBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameLayout,
      @NonNull ImageView cover, @NonNull TextView title, @NonNull ScrollView scrollView,
      @NonNull AutoFontTextView subtitle) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.cover = cover;
    this.title = title;
    this.scrollView = scrollView;
  }
}

/*
 * Holds two IconButton references, codecSwitch and codecIndicator, with no root view; both are
 * final and assigned once in the constructor.
 */
package app.gaming.databinding;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.commonui.view.IconButton;

public final class IconButtonPairBinding {
  @NonNull
  public final IconButton codecSwitch;

  @NonNull
  public final IconButton codecIndicator;

  public IconButtonPairBinding(@NonNull IconButton codecSwitch,
      @NonNull IconButton codecIndicator) {
    this.codecSwitch = codecSwitch;
    this.codecIndicator = codecIndicator;
  }
}

/*
 * A shared click listener whose click does nothing; the constructor is private, so callers use
 * INSTANCE.
 */
package gaming.menu.keymap.edit;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
  public static final CancelClickListener INSTANCE = new CancelClickListener();

  private CancelClickListener() {
  }

  @Override
  public final void onClick(View v) {
  }
}

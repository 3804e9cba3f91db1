/*
 * A shared no-op click listener, used by KeyEditPresenter as the cancel action of its
 * save-and-replace dialog.
 */
package gaming.menu.keymap.edit;

import android.view.View;

public final class IgnoreClickListener implements View.OnClickListener {
  public static final IgnoreClickListener INSTANCE = new IgnoreClickListener();

  private IgnoreClickListener() {
  }

  @Override
  public final void onClick(View v) {
  }
}

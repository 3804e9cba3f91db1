/*
 * A single shared click listener with no state; clicking it takes no action, and INSTANCE is the
 * only copy.
 */
package gaming.menu.keymap.edit;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
  public static final DismissClickListener INSTANCE = new DismissClickListener();

  private DismissClickListener() {
  }

  @Override
  public final void onClick(View v) {
  }
}

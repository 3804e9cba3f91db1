/*
 * Singleton click listener that does nothing, for buttons that need a listener but no action.
 */
package gaming.ui;

import android.view.View;

public final class NoopClickListener implements View.OnClickListener {
  public static final NoopClickListener instance = new NoopClickListener();

  private NoopClickListener() {}

  @Override
  public final void onClick(View view) {
    // Clicks are ignored.
  }
}

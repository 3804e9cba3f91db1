/*
 * Singleton click listener with an empty body, for views that need a listener but no action.
 */
package gaming.ui;

import android.view.View;

public final class NoopClickListenerC implements View.OnClickListener {
  public static final NoopClickListenerC instance = new NoopClickListenerC();

  private NoopClickListenerC() {}

  @Override
  public final void onClick(View view) {
    // Clicks are ignored.
  }
}

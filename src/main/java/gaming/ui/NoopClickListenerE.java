/*
 * Singleton click listener that ignores clicks, for buttons that must not trigger any action.
 */
package gaming.ui;

import android.view.View;

public final class NoopClickListenerE implements View.OnClickListener {
  public static final NoopClickListenerE instance = new NoopClickListenerE();

  private NoopClickListenerE() {}

  @Override
  public final void onClick(View view) {
    // Clicks are ignored.
  }
}

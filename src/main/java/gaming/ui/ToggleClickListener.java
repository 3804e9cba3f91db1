/*
 * Click listener that completes its background task with Boolean.TRUE on every click, handing a
 * confirmation to the task's waiter.
 */
package gaming.ui;

import android.view.View;

import app.util.BackgroundTask;

public final class ToggleClickListener implements View.OnClickListener {
  public final BackgroundTask callback;

  public ToggleClickListener(BackgroundTask callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    callback.complete(Boolean.TRUE);
  }
}

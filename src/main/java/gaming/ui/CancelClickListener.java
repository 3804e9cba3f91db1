/*
 * Click listener that fails its BackgroundTask with Boolean.FALSE on every click; the task is
 * fixed when the listener is built.
 */
package gaming.ui;

import android.view.View;

import app.util.BackgroundTask;

public final class CancelClickListener implements View.OnClickListener {
  public final BackgroundTask callback;

  public CancelClickListener(BackgroundTask callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    // The refusal side of ToggleClickListener: the task fails with FALSE.
    callback.fail(Boolean.FALSE);
  }
}

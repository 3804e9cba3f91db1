/*
 * Shows or hides a loading text over the game screen as input-connection events arrive; handle
 * builds the white TextView on the first event, adds it to the given parent, and on every event,
 * the first included, only sets its visibility from the loading flag.
 */
package gaming.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

/**
 * The loading overlay of the game screen: shown while the input channel is down (loading true),
 * hidden once it is live again.
 */
public final class InputStateEvent {
  public TextView loadingView;

  public void handle(ViewGroup parent, InputConnectionEvent event) {
    // Created once per instance, so later calls reuse it and it stays in the first parent even
    // when another parent is passed.
    if (loadingView == null) {
      loadingView = new TextView(parent.getContext());
      loadingView.setText(R.string.gaming_loading);
      loadingView.setTextColor(Color.WHITE);
      parent.addView(loadingView);
    }
    loadingView.setVisibility(event.loading ? View.VISIBLE : View.GONE);
  }

  /** true: the connection is lost (show loading); false: it is live. */
  public static final class InputConnectionEvent {
    public final boolean loading;

    public InputConnectionEvent(boolean loading) {
      this.loading = loading;
    }
  }
}

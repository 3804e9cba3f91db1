/*
 * Keeps a static reconnect counter shared by all trackers and a per-instance overlay showing the
 * attempt. update creates a centered wrap-content TextView in the given FrameLayout on first use,
 * rewrites its text with the attempt number on every event, a hiding one too, and sets visibility
 * from the reconnecting flag; isShowing and dismiss work on that same view and do nothing before
 * the first update.
 */
package gaming.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The "reconnecting…" overlay over the game while the session reconnects. */
public final class SessionTracker {
  /** Reconnects of the running session; a working input connection starts it over. */
  public static int reconnectCount = 0;

  /**
   * The counter is static, so reset clears it for every tracker at once.
   */
  public static void reset() {
    reconnectCount = 0;
  }

  public TextView overlay;

  /** reconnecting true: shown with the attempt; false: hidden. */
  public static final class ReconnectStatusEvent {
    public final boolean reconnecting;
    public final int attempt;

    public ReconnectStatusEvent(boolean reconnecting, int attempt) {
      this.reconnecting = reconnecting;
      this.attempt = attempt;
    }
  }

  public void update(FrameLayout parent, ReconnectStatusEvent event) {
    if (overlay == null) {
      overlay = new TextView(parent.getContext());
      parent.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
          FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
    overlay.setText("正在重连(" + event.attempt + ")...");
    overlay.setVisibility(event.reconnecting ? View.VISIBLE : View.GONE);
  }

  public boolean isShowing() {
    return overlay != null && overlay.getVisibility() == View.VISIBLE;
  }

  public void dismiss() {
    if (overlay != null) {
      overlay.setVisibility(View.GONE);
    }
  }
}

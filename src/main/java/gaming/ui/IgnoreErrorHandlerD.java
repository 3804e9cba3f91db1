/*
 * Singleton error callback that drops every error, with its code and text, for requests where
 * failure needs no reaction.
 */
package gaming.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class IgnoreErrorHandlerD implements SimpleHttp.ErrorCallback {
  public static final IgnoreErrorHandlerD instance = new IgnoreErrorHandlerD();

  private IgnoreErrorHandlerD() {}

  @Override
  public final void onError(int i, String ignore) {
    // Errors are ignored.
  }
}

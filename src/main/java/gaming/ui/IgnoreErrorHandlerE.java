/*
 * Singleton error callback that ignores all errors, for requests whose failure needs no handling
 * at all.
 */
package gaming.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class IgnoreErrorHandlerE implements SimpleHttp.ErrorCallback {
  public static final IgnoreErrorHandlerE instance = new IgnoreErrorHandlerE();

  private IgnoreErrorHandlerE() {}

  @Override
  public final void onError(int i, String ignore) {
    // Errors are ignored.
  }
}

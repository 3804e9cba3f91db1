/*
 * Singleton error callback that discards the error code and message, for requests whose failures
 * need no handling.
 */
package gaming.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class IgnoreErrorHandler implements SimpleHttp.ErrorCallback {
  public static final IgnoreErrorHandler instance = new IgnoreErrorHandler();

  private IgnoreErrorHandler() {}

  @Override
  public final void onError(int i, String msg) {
    // Errors are ignored.
  }
}

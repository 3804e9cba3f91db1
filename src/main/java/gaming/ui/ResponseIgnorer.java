/*
 * Singleton response callback that discards whatever the request returns, for calls whose result
 * is not needed.
 */
package gaming.ui;

import com.netease.android.cloudgame.network.SimpleHttp;

public final class ResponseIgnorer implements SimpleHttp.ResponseCallback {
  public static final ResponseIgnorer instance = new ResponseIgnorer();

  private ResponseIgnorer() {}

  @Override
  public final void onResponse(Object obj) {
    // The response is ignored.
  }
}

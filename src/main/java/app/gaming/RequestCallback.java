/*
 * Adapts a resolution-picker callback into a call on the running game context, passing the chosen
 * resolution and level along with the request captured at construction.
 */
package app.gaming;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;

public final class RequestCallback implements ResolutionHandler.ResolutionListener {

  public RequestCallback(final MobileRunningContext gameRuntime, final RuntimeRequest request) {
    this.gameRuntime = gameRuntime;
    this.request = request;
  }

  @Override
  public final void onResolved(final int resolution, final int level) {
    this.gameRuntime.applyResolution(this.request, resolution, level);
  }

  public final MobileRunningContext gameRuntime;
  public final RuntimeRequest request;
}

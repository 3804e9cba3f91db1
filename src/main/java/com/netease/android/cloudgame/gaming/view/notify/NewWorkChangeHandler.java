/*
 * Network change callbacks used during play: a reconnect is only logged, while a disconnect or a
 * switch shows a toast through DensityUtil.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import app.core.network.NetworkChangeListener;
import app.log.Logger2;
import common.util.DensityUtil;

/** Tells the player, during a game, when the device's network goes away or switches. */
public final class NewWorkChangeHandler implements NetworkChangeListener {
   @Override
   public void onNetworkConnected() {
      Logger2.info("NewWorkChangeHandler", "network connected");
   }

   @Override
   public void onNetworkDisconnected() {
      DensityUtil.showToast("网络断开，请检查网络");
   }

   @Override
   public void onNetworkChanged() {
      DensityUtil.showToast("网络已切换");
   }
}

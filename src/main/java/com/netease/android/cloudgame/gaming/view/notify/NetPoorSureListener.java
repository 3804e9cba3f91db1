/*
 * Stateless click listener for the banner's confirm button, shared as a single INSTANCE; each
 * click posts a MiniDownloadGameEvent on the app event bus for whoever handles downloads.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.View;

import app.event.EventBusHolder;

/** "Full-speed download" on the net-poor banner: asks for the native game download. */
public final class NetPoorSureListener implements View.OnClickListener {
   public static final NetPoorSureListener INSTANCE = new NetPoorSureListener();

   @Override
   public void onClick(View view) {
      EventBusHolder.bus.post(new MiniDownloadGameHandler.MiniDownloadGameEvent(false, null));
   }
}

/*
 * Shows a fixed poor-network tip through its own CenterToastHandler, placed in the parent view
 * group, then runs the event's onShown callback.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.ViewGroup;

import com.netease.android.cloudgame.gaming.R;

/**
 * Shows the poor-network toast for a run of weak RTC samples, then runs the event's callback so
 * the reporter starts counting again.
 */
public final class NetPoorHandler {
   public final ViewGroup parent;
   public final CenterToastHandler toast = new CenterToastHandler();

   public NetPoorHandler(ViewGroup parent) {
      this.parent = parent;
   }

   public void handle(PoorNetEvent event) {
      // The text comes from a string resource, not from the event, so every PoorNetEvent shows the
      // same tip.
      toast.show(new CenterToastHandler.CenterToastEvent(parent.getContext().getString(R.string.gaming_net_poor_tip), 3000L), parent);
      // onShown runs on the same thread right after the toast is requested; a null callback is
      // skipped.
      if (event.onShown != null) {
         event.onShown.run();
      }
   }

   public static final class PoorNetEvent {
      public final Runnable onShown;

      public PoorNetEvent(Runnable onShown) {
         this.onShown = onShown;
      }
   }
}

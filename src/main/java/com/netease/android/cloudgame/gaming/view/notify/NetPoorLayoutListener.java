/*
 * One-shot global layout listener: after the next layout pass it finds the full-speed download
 * banner in the view or its children and raises it to the front.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.View;
import android.view.ViewTreeObserver;

/** Once the banner is laid out it is brought over the game's other notices. */
public final class NetPoorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final View view;

   public NetPoorLayoutListener(View view) {
      this.view = view;
   }

   @Override
   public void onGlobalLayout() {
      // Removing itself first keeps it from running again on every later layout pass.
      view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      View banner = view.findViewById(com.netease.android.cloudgame.gaming.R.id.gaming_notify_net_poor_full_speed_download_layout);
      if (banner != null) {
         banner.bringToFront();
      }
   }
}

/*
 * Click listener for the net-poor banner's cancel button; it reaches the banner through the shared
 * NetPoorDialog holder.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.View;

/** Cancel on the net-poor banner: stops the fade and hides it. */
public final class NetPoorCancelListener implements View.OnClickListener {
   public final NetPoorDialog dialog;

   public NetPoorCancelListener(NetPoorDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View view) {
      // Cancelling first stops a fade still running on the layout before it is hidden.
      dialog.layout.animate().cancel();
      dialog.layout.setVisibility(View.GONE);
   }
}

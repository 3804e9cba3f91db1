/*
 * Animator listener bound to one NetPoorDialog; only the end callback is overridden, so the
 * banner's layout becomes GONE once its fade finishes, and the adapter's other callbacks do
 * nothing.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** End of the net-poor banner's fade: it is hidden. */
public final class NetPoorFadeListener extends AnimatorListenerAdapter {
   public final NetPoorDialog dialog;

   public NetPoorFadeListener(NetPoorDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onAnimationEnd(Animator animation) {
      dialog.layout.setVisibility(View.GONE);
   }
}

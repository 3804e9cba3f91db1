/*
 * Shows or hides one lazily created label at the top centre of the parent while the network is
 * weak. register and unregister gate update: updates before register or after unregister are
 * ignored, and unregister also hides the label.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

/** A small "network is poor" mark at the top of the game while the weak-network state lasts. */
public final class NetStatusHandler {
   public final FrameLayout parent;
   public TextView statusView;
   public boolean registered;

   public NetStatusHandler(Context context, FrameLayout parent) {
      this.parent = parent;
   }

   public void register(Context context) {
      registered = true;
   }

   /** Detached: the mark goes away with the view. */
   public void unregister(Context context) {
      registered = false;
      if (statusView != null) {
         statusView.setVisibility(View.GONE);
      }
   }

   public void update(boolean bad) {
      if (!registered) {
         return;
      }
      // The label is created on the first update after register and then reused, including after
      // an unregister and a later register.
      if (statusView == null) {
         statusView = new TextView(parent.getContext());
         statusView.setText(R.string.gaming_net_poor_tip);
         parent.addView(statusView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
               FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
      }
      // Example: update(true) then update(false) leaves the label in the parent but GONE.
      statusView.setVisibility(bad ? View.VISIBLE : View.GONE);
   }
}

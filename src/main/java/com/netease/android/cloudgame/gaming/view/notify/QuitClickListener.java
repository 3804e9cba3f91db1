/*
 * Click listener that keeps the context it was built with and passes it, with the clicked view, to
 * MobileNotifyView.finishActivity.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.content.Context;
import android.view.View;

/** A quit dialog's button: leaves the game screen. */
public final class QuitClickListener implements View.OnClickListener {
   public final Context context;

   public QuitClickListener(Context context) {
      this.context = context;
   }

   @Override
   public void onClick(View view) {
      MobileNotifyView.finishActivity(context, view);
   }
}

/*
 * handle builds one QuitDialogView item per event. With quit set, the button gets a
 * QuitClickListener built from the view's context and the item is marked urgent. Otherwise the
 * item has no listener and is not urgent.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.widget.FrameLayout;

import gaming.ui.QuitDialogView;

/** The free-play limit notice: a dialog whose OK leaves the game when the limit ended it. */
public final class FreeTimeLimitHandler {
   /**
    * The handler uses this view only for its context.
    */
   public final FrameLayout view;

   public FreeTimeLimitHandler(FrameLayout view) {
      this.view = view;
   }

   public static final class FreeTimeLimitEvent {
      public final String message;
      public final boolean quit;

      public FreeTimeLimitEvent(String message, boolean quit) {
         this.message = message;
         this.quit = quit;
      }
   }

   public void handle(FreeTimeLimitEvent event) {
      QuitDialogView.QuitItem item = new QuitDialogView.QuitItem(event.message,
            event.quit ? new QuitClickListener(view.getContext()) : null);
      item.urgent = event.quit;
      item.show();
   }
}

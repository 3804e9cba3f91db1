/*
 * Turns a hang-up event into a quit dialog: handle shows a QuitDialogView item with the event's
 * message, and the item's button finishes the screen through a QuitClickListener built from the
 * container view's context.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.widget.FrameLayout;

import gaming.ui.QuitDialogView;

/** The cloud phone's hang-up notice: the game keeps running in the cloud for the given time. */
public final class MobileHangUpHandler {
   public final FrameLayout view;

   public MobileHangUpHandler(FrameLayout view) {
      this.view = view;
   }

   public static final class MobileHangUpEvent {
      public final String message;

      public MobileHangUpEvent(String message) {
         this.message = message;
      }
   }

   public void handle(MobileHangUpEvent event) {
      new QuitDialogView.QuitItem(event.message, new QuitClickListener(view.getContext())).show();
   }
}

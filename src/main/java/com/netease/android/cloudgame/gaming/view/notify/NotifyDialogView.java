/*
 * Holder for the network notice event: the private constructor keeps the class from being created,
 * so it only serves as a namespace for NetStatusEvent.
 */
package com.netease.android.cloudgame.gaming.view.notify;

/** Events of the in-game network notices (the weak-network state shown by the net-status overlay). */
public final class NotifyDialogView {
   private NotifyDialogView() {
   }

   /** status true: the network is bad now; false: it recovered. */
   public static final class NetStatusEvent {
      public final boolean status;

      public NetStatusEvent(boolean status) {
         this.status = status;
      }
   }
}

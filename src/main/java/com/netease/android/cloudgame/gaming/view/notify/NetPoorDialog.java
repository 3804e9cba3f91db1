/*
 * Plain holder for the net-poor banner's views and its show event; the view fields are set from
 * outside and stay null until then, so listeners that read layout need it filled first.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The "network poor: full-speed download" banner's views, inflated once by MobileNotifyView. */
public final class NetPoorDialog {
   public LinearLayout layout;
   public TextView messageText;
   public Button sureButton;
   public Button cancelButton;

   public static final class NetPoorFullSpeedEvent {
      public final String text;
      public final long durationMs;

      public NetPoorFullSpeedEvent(String text, long durationMs) {
         this.text = text;
         this.durationMs = durationMs;
      }
   }
}

/*
 * Keeps one TextView, created on the first show and centred in that parent, and reuses it for
 * every later toast. Each show cancels the pending hide, replaces the text and schedules hideTask
 * after the event's duration. A newer toast therefore restarts the timer instead of being cut
 * short by an older toast's hide.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Shows a toast in the middle of the game view for the event's duration. */
public final class CenterToastHandler {
   public TextView toastView;
   /**
    * This is a single Runnable instance, so removeCallbacks in show can find and cancel it.
    */
   public final Runnable hideTask = () -> { if (toastView != null) toastView.setVisibility(View.GONE); };

   public void show(CenterToastEvent event, ViewGroup parent) {
      if (toastView == null) {
         toastView = new TextView(parent.getContext());
         // The view is added only once, so later calls with a different parent still use the view
         // in the first parent.
         parent.addView(toastView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
               ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
      }
      toastView.removeCallbacks(hideTask);
      toastView.setText(event.message);
      toastView.setVisibility(View.VISIBLE);
      toastView.bringToFront();
      // For example, an event with the default duration hides the view 2000 ms after the latest
      // show.
      toastView.postDelayed(hideTask, event.durationMs);
   }

   /** A centre toast; the default duration is 2 s. */
   public static final class CenterToastEvent {
      public final CharSequence message;
      public final long durationMs;

      public CenterToastEvent(CharSequence message) {
         this(message, 2000L);
      }

      public CenterToastEvent(CharSequence message, long durationMs) {
         this.message = message;
         this.durationMs = durationMs;
      }
   }
}

/*
 * The constructor builds the reminder once: a full-size hidden root over the parent, with a
 * centred vertical box of title, message, sure button and cancel button, all exposed through
 * mBinding. The event carries the texts and the two callbacks as plain mutable fields. onChoice
 * hides the root before running the chosen callback, so a callback that shows the reminder again
 * is not undone.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** "You are on mobile data" reminder over the game, with the event's two choices. */
public final class MiniMobileNetworkRemindHandler {
   public final Binding mBinding;

   public MiniMobileNetworkRemindHandler(FrameLayout parent) {
      mBinding = new Binding(parent);
   }

   public static final class MobileNetworkRemindEvent {
      public String title;
      public String message;
      public String sureText;
      public String cancelText;
      public Runnable sureCallback;
      public Runnable cancelCallback;
   }

   /** Sure or cancel: the reminder closes, then the event's callback runs. */
   public void onChoice(MobileNetworkRemindEvent event, boolean sure) {
      mBinding.getRoot().setVisibility(View.GONE);
      // Either callback may be null, and the reminder closes in both cases.
      Runnable callback = sure ? event.sureCallback : event.cancelCallback;
      if (callback != null) {
         callback.run();
      }
   }

   public static final class Binding {
      public final FrameLayout root;
      public final TextView dialogTitle;
      public final TextView dialogMessage;
      public final Button dialogSure;
      public final Button dialogCancel;

      Binding(FrameLayout parent) {
         root = new FrameLayout(parent.getContext());
         LinearLayout box = new LinearLayout(parent.getContext());
         box.setOrientation(LinearLayout.VERTICAL);
         dialogTitle = new TextView(parent.getContext());
         dialogMessage = new TextView(parent.getContext());
         dialogSure = new Button(parent.getContext());
         dialogCancel = new Button(parent.getContext());
         // The order of the addView calls sets the vertical order: title, message, sure, cancel.
         box.addView(dialogTitle);
         box.addView(dialogMessage);
         box.addView(dialogSure);
         box.addView(dialogCancel);
         root.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
               FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
         root.setVisibility(View.GONE);
         // The MATCH_PARENT root covers the whole parent while it is visible, with the box centred
         // inside it.
         parent.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
               FrameLayout.LayoutParams.MATCH_PARENT));
      }

      public FrameLayout getRoot() {
         return root;
      }
   }
}

/*
 * The constructor builds the tip at once: a hidden FrameLayout holding one TextView, attached to
 * the parent at bottom centre with wrap-content size. showing is a plain flag that starts false,
 * and the text and visibility are changed through the public binding fields.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** The "saving lite videos n%" tip at the bottom of the game. */
public final class LiteVideoTipsHandler {
   public final Binding binding;
   public boolean showing;

   public LiteVideoTipsHandler(FrameLayout parent) {
      binding = new Binding(parent);
   }

   public static final class Binding {
      public final FrameLayout root;
      public final TextView gamingMobileSaveLiteVideosText;

      Binding(FrameLayout parent) {
         root = new FrameLayout(parent.getContext());
         gamingMobileSaveLiteVideosText = new TextView(parent.getContext());
         root.addView(gamingMobileSaveLiteVideosText);
         // The root starts GONE, so nothing appears until it is made visible.
         root.setVisibility(View.GONE);
         parent.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
               FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
      }

      public ViewGroup getRoot() {
         return root;
      }
   }
}

/*
 * Binds one question-tab item view, finding its text view by id once so the lookup is not
 * repeated.
 */
package com.netease.android.cloudgame.gaming.databinding;

import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.gaming.R;

/** Views of gaming_item_question_tab, looked up by id. */
public final class GamingItemQuestionTabBinding {
  public final View root;
  public final TextView textQuestionTab;

  private GamingItemQuestionTabBinding(View root) {
    this.root = root;
    // Null when the item layout has no text_question_tab.
    textQuestionTab = root.findViewById(R.id.text_question_tab);
  }

  public static GamingItemQuestionTabBinding bind(View root) {
    return new GamingItemQuestionTabBinding(root);
  }
}

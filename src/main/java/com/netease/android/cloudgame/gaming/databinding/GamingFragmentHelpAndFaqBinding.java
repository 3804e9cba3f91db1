/*
 * Wraps a view that is already inflated: bind casts the root to ConstraintLayout and finds each
 * child by id once.
 */
package com.netease.android.cloudgame.gaming.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.gaming.R;

/** Views of gaming_fragment_help_and_faq, looked up by id. */
public final class GamingFragmentHelpAndFaqBinding {
  public final ConstraintLayout root;
  public final TextView gamingHelpAndFaqTitle;
  /**
   * Typed as plain View, so any view type with this id fits.
   */
  public final View gamingMobileFaqBack;
  public final RecyclerView gamingRvTabs;
  public final RecyclerView gamingRvQuestions;
  public final View gamingBtnCreateFaq;
  public final TextView textCreateFaq;

  private GamingFragmentHelpAndFaqBinding(View root) {
    // The cast throws ClassCastException when the given root is not a ConstraintLayout, so bind
    // must get the fragment layout's own root.
    this.root = (ConstraintLayout) root;
    // Each lookup runs once here; a view whose id is missing is left null.
    gamingHelpAndFaqTitle = root.findViewById(R.id.gaming_help_and_faq_title);
    gamingMobileFaqBack = root.findViewById(R.id.gaming_mobile_faq_back);
    gamingRvTabs = root.findViewById(R.id.gaming_rv_tabs);
    gamingRvQuestions = root.findViewById(R.id.gaming_rv_questions);
    gamingBtnCreateFaq = root.findViewById(R.id.gaming_btn_create_faq);
    textCreateFaq = root.findViewById(R.id.text_create_faq);
  }

  public static GamingFragmentHelpAndFaqBinding bind(View root) {
    return new GamingFragmentHelpAndFaqBinding(root);
  }
}

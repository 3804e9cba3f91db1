/*
 * Inflates the question detail view, fills its title and content from the Parcelable question in
 * the arguments, and forwards back taps to backClickListener, which the host sets.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.Question;

/** One question with its answer (argument "argument_question"); back goes to the list. */
public class FaqQuestionDetailFragment extends Fragment {
  public View.OnClickListener backClickListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.gaming_fragment_faq_detail, container, false);
    root.setClickable(true);
    // With no arguments or no question under that key, both text views keep whatever the layout
    // gives them, and no exception is raised.
    Question question = getArguments() == null ? null : getArguments().getParcelable("argument_question");
    if (question != null) {
      ((TextView) root.findViewById(R.id.gaming_faq_detail_title)).setText(question.getTitle());
      ((TextView) root.findViewById(R.id.gaming_faq_detail_content)).setText(question.getContent());
    }
    // A null listener makes the back tap do nothing.
    root.findViewById(R.id.gaming_mobile_faq_back).setOnClickListener(v -> {
      if (backClickListener != null) backClickListener.onClick(v);
    });
    return root;
  }
}

/*
 * Inflates the history screen and, each time its view is created, requests the user's feedbacks
 * with a GET of /api/v2/feedbacks, parsed as FeedbacksResponse. Back taps go to clickListener and
 * row taps hand the chosen item to listener; the host sets both. Rows are plain TextViews appended
 * to the list in the order the server returns them.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;
import com.netease.android.cloudgame.network.SimpleHttp;

import common.util.DensityUtil;
import gaming.faq.ui.FaqFragment;

/** The user's sent feedbacks from the server, one row each; a row opens its detail. */
public class FaqHistoryFragment extends Fragment {
  public View.OnClickListener clickListener;
  public FaqFragment.FaqListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.gaming_fragment_faq_history, container, false);
    root.setClickable(true);
    root.findViewById(R.id.gaming_mobile_faq_back).setOnClickListener(v -> {
      if (clickListener != null) clickListener.onClick(v);
    });
    LinearLayout list = root.findViewById(R.id.gaming_faq_history_list);
    SimpleHttp.Request<FeedbacksResponse> request = new SimpleHttp.GetRequest<>("/api/v2/feedbacks");
    request.type = FeedbacksResponse.class;
    request.success = response -> {
      // The answer can arrive after the fragment is detached; isAdded() stops rows being added
      // then. A null item list leaves the list empty.
      if (response.getItems() == null || !isAdded()) return;
      for (FeedbacksResponse.Item item : response.getItems()) {
        TextView row = new TextView(list.getContext());
        row.setText(item.getDescription());
        row.setOnClickListener(v -> {
          // The lambda captures this row's own item, so each row reports the feedback it shows.
          if (listener != null) listener.onFeedbackSelected(item);
        });
        list.addView(row);
      }
    };
    // Errors only show a toast; the list stays empty and there is no retry.
    request.error = (code, msg) -> DensityUtil.showToast(msg);
    SimpleHttp.Request.send(request);
    return root;
  }
}

/*
 * Inflates the detail layout and fills the title and reply from the serialized
 * FeedbacksResponse.Item in the arguments. The back and create buttons are routed to public
 * listener fields that the host sets.
 */
package gaming.faq.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.data.FeedbacksResponse;

/** One sent feedback (argument "FAQ_DETAIL") with the service's reply; can start a new one. */
public class FaqDetailFragment extends Fragment {
  public View.OnClickListener backClickListener;
  public View.OnClickListener createFaqClickListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.gaming_fragment_faq_detail, container, false);
    // A clickable root takes the taps, so they do not reach views beneath the fragment.
    root.setClickable(true);
    FeedbacksResponse.Item item = getArguments() == null ? null
        : (FeedbacksResponse.Item) getArguments().getSerializable("FAQ_DETAIL");
    // Without the argument, the title and content keep the layout's text.
    if (item != null) {
      ((TextView) root.findViewById(R.id.gaming_faq_detail_title)).setText(item.getDescription());
      ((TextView) root.findViewById(R.id.gaming_faq_detail_content)).setText(item.getReply());
    }
    // The listeners are read at click time, so they may be set after the view is created; a null
    // one makes the click do nothing.
    root.findViewById(R.id.gaming_mobile_faq_back).setOnClickListener(v -> {
      if (backClickListener != null) backClickListener.onClick(v);
    });
    View create = root.findViewById(R.id.gaming_btn_create_faq);
    // The create button is made visible here whatever the layout says.
    create.setVisibility(View.VISIBLE);
    create.setOnClickListener(v -> {
      if (createFaqClickListener != null) createFaqClickListener.onClick(v);
    });
    return root;
  }
}

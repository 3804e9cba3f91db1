/*
 * Inflates the feedback form and wires its three buttons: back and history only forward the tap to
 * the listeners the host assigns, while submit checks the text and sends it. The host must set the
 * listener fields before the buttons are tapped, since a null listener makes that tap do nothing.
 * The game id is read from the platform manager's config when submit is tapped, not when the view
 * is built.
 */
package com.netease.android.cloudgame.gaming.faq;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;

import app.core.ServiceLocator;
import app.mini.MiniPlatformManager;
import common.util.DensityUtil;

/** Writes a feedback and posts it to the server; on success goes back, on failure keeps the text. */
public class CreateFaqFragment extends Fragment {
  /**
   * Set by the host, and also called after a successful send, so the form closes the same way as
   * with the back button.
   */
  public View.OnClickListener backClickListener;
  public View.OnClickListener historyClickListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.gaming_fragment_create_faq, container, false);
    // A clickable root consumes touches, so taps on empty parts of this view do not reach views
    // beneath it.
    root.setClickable(true);
    EditText input = root.findViewById(R.id.gaming_faq_input);
    root.findViewById(R.id.gaming_mobile_faq_back).setOnClickListener(v -> {
      if (backClickListener != null) backClickListener.onClick(v);
    });
    root.findViewById(R.id.gaming_faq_history).setOnClickListener(v -> {
      if (historyClickListener != null) historyClickListener.onClick(v);
    });
    root.findViewById(R.id.gaming_faq_submit).setOnClickListener(v -> {
      // Trimming makes input of only spaces or newlines count as empty, so it gets the toast
      // instead of a request.
      String text = input.getText().toString().trim();
      if (TextUtils.isEmpty(text)) {
        DensityUtil.showToast(R.string.gaming_faq_input_empty);
        return;
      }
      SimpleHttp.Request<SimpleHttp.Response> request = new SimpleHttp.PostRequest<>("/api/v2/feedbacks");
      request.params.put("game_id", ServiceLocator.get(MiniPlatformManager.class).getConfig(ConfigKey.GAME_ID));
      request.params.put("description", text);
      request.success = response -> {
        DensityUtil.showToast(R.string.gaming_faq_sent);
        // The submit button is passed as the clicked view, since the back listener is reused here.
        if (backClickListener != null) backClickListener.onClick(v);
      };
      // On failure nothing is cleared, so the typed text stays for another try; the toast shows
      // the server's message.
      request.error = (code, msg) -> DensityUtil.showToast(msg);
      SimpleHttp.Request.send(request);
    });
    return root;
  }
}

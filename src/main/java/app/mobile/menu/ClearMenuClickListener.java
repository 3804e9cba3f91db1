/*
 * Clears every key chosen in a key selector's combine panel when the attached view is clicked.
 */
package app.mobile.menu;

import android.view.View;

import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;

public final class ClearMenuClickListener implements View.OnClickListener {
  public final KeySelectorView.CombinePanel selector;

  public ClearMenuClickListener(KeySelectorView.CombinePanel selector) {
    this.selector = selector;
  }

  @Override
  public final void onClick(View v) {
    // The list is emptied first so that refreshKeys redraws the panel from an empty selection.
    selector.keys.clear();
    selector.refreshKeys();
  }
}

/*
 * Validates the plan name on every edit by passing the text and the held selector to
 * PlanSelectorView.checkName.
 */
package app.mobile.menu;

import android.text.Editable;
import android.text.TextWatcher;

import com.netease.android.cloudgame.gaming.view.menu.PlanSelectorView;

/** Checks the plan name as it is typed; the selector marks an error at once. */
public final class PlanNameWatcher implements TextWatcher {
    public final PlanSelectorView selector;

    public PlanNameWatcher(PlanSelectorView selector) {
        this.selector = selector;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only the after-change callback acts, so each edit is checked once against the full new text;
     * the other two callbacks are empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        PlanSelectorView.checkName(selector, s.toString());
    }
}

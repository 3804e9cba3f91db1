// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.view.widget;

import android.view.View;

/** Two views, one shown per state; tapping either flips the state and tells the listener. */
public class RememberCheckBox {
    public interface OnToggleListener {
        void onToggle(boolean isOpen);
    }

    private final View selected;
    private final View unselected;
    private boolean checked;
    private OnToggleListener listener;

    public RememberCheckBox(View selected, View unselected, boolean checked) {
        this.selected = selected;
        this.unselected = unselected;
        View.OnClickListener tap = v -> {
            setChecked(!isChecked());
            if (listener != null) listener.onToggle(isChecked());
        };
        selected.setOnClickListener(tap);
        unselected.setOnClickListener(tap);
        setChecked(checked);
    }

    public RememberCheckBox setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
        return this;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        selected.setVisibility(checked ? View.VISIBLE : View.GONE);
        unselected.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    public boolean isChecked() {
        return checked;
    }
}

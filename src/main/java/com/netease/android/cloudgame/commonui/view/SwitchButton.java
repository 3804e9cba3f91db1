package com.netease.android.cloudgame.commonui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch whose checked listener also tells whether the user flipped it (a tap) or code did
 * (setChecked). The listener runs only on a real change.
 */
public class SwitchButton extends SwitchCompat {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean isChecked, boolean fromUser);
    }

    private OnCheckedChangeListener checkedListener;
    private boolean fromUser;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    @Override
    public void toggle() {
        fromUser = true;
        try {
            super.toggle();
        } finally {
            fromUser = false;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && checkedListener != null) {
            checkedListener.onCheckedChanged(this, checked, fromUser);
        }
    }
}

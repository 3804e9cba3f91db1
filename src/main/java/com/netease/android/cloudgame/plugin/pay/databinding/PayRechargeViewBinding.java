/*
 * Holds the views of the recharge panel. They are looked up once from the inflated root, so
 * callers reach the product list and the pay button as fields.
 */
package com.netease.android.cloudgame.plugin.pay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.plugin.pay.R;

/** Views of layout pay_recharge_view: the product list and the pay button. */
public final class PayRechargeViewBinding {
    private final View rootView;
    public final RecyclerView rechargeRv;
    public final TextView payBtn;

    private PayRechargeViewBinding(View rootView) {
        this.rootView = rootView;
        rechargeRv = rootView.findViewById(R.id.recharge_rv);
        payBtn = rootView.findViewById(R.id.pay_btn);
    }

    /** Inflates the layout into parent (attached when attachToParent) and binds its root. */
    public static PayRechargeViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToRoot false, which still uses parent to build its
        // layout params. It is then added by hand when asked, which has the same effect as
        // attaching. parent must be non-null when attachToParent is true.
        View view = inflater.inflate(R.layout.pay_recharge_view, parent, false);
        if (attachToParent) parent.addView(view);
        return new PayRechargeViewBinding(view);
    }

    public View getRoot() {
        return rootView;
    }
}

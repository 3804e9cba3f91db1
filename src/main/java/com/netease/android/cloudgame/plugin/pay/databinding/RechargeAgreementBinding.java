/*
 * Binds an already inflated agreement section: bind finds both link TextViews under the given root
 * and keeps them together with it.
 */
package com.netease.android.cloudgame.plugin.pay.databinding;

import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.pay.R;

/** The agreement links (layout recharge_agreement) inside a recharge view. */
public final class RechargeAgreementBinding {
    private final View rootView;
    public final TextView vipAgreementTv;
    public final TextView refundAgreementTv;

    private RechargeAgreementBinding(View rootView, TextView vipAgreementTv, TextView refundAgreementTv) {
        this.rootView = rootView;
        this.vipAgreementTv = vipAgreementTv;
        this.refundAgreementTv = refundAgreementTv;
    }

    public static RechargeAgreementBinding bind(View rootView) {
        TextView vip = rootView.findViewById(R.id.vip_agreement_tv);
        TextView refund = rootView.findViewById(R.id.refund_agreement_tv);
        // Both links are required. If the root lacks either id, bind fails at once with an
        // exception that names the layout, instead of returning a binding with null fields.
        if (vip == null || refund == null) {
            throw new NullPointerException("Missing required view in recharge_agreement");
        }
        return new RechargeAgreementBinding(rootView, vip, refund);
    }

    public View getRoot() {
        return rootView;
    }
}

/*
 * Holds one reference to each view of a recharge item, so the adapter can fill name, prices,
 * prompt, picture and time without looking views up on every bind. All fields are final and set
 * once by the constructor, which ties a binding to the single item view it was built from;
 * getRoot() returns that view for attaching to the list.
 */
package app.plugin.recharge.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.netease.android.cloudgame.commonui.view.AutoFontTextView;
import com.netease.android.cloudgame.commonui.view.RoundCornerImageView;

/** Views of layout pay_mobile_game_recharge_item, looked up by its adapter. */
public final class PayMobileGameRechargeItemBinding {
    /**
     * Private, and reachable only through getRoot().
     */
    private final ConstraintLayout rootView;
    public final ConstraintLayout contentContainer;
    public final View maskView;
    /**
     * A Guideline is an invisible line that other views are constrained to; it draws nothing.
     */
    public final Guideline nameBottomGl;
    public final TextView nameTv;
    /**
     * A ConstraintLayout Group, which sets the visibility of all the views it references at once.
     */
    public final Group noPicGroup;
    public final AutoFontTextView oriPriceTv;
    public final RoundCornerImageView picIv;
    public final LinearLayout priceLayout;
    public final AutoFontTextView priceTv;
    public final TextView promptTv;
    public final AutoFontTextView timeTv;

    public PayMobileGameRechargeItemBinding(ConstraintLayout rootView, ConstraintLayout contentContainer, View maskView,
            Guideline nameBottomGl, TextView nameTv, Group noPicGroup, AutoFontTextView oriPriceTv,
            RoundCornerImageView picIv, LinearLayout priceLayout, AutoFontTextView priceTv, TextView promptTv,
            AutoFontTextView timeTv) {
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.maskView = maskView;
        this.nameBottomGl = nameBottomGl;
        this.nameTv = nameTv;
        this.noPicGroup = noPicGroup;
        this.oriPriceTv = oriPriceTv;
        this.picIv = picIv;
        this.priceLayout = priceLayout;
        this.priceTv = priceTv;
        this.promptTv = promptTv;
        this.timeTv = timeTv;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}

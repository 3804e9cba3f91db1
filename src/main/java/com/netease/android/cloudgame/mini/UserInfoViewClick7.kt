package com.netease.android.cloudgame.mini

import android.view.View

internal class UserInfoViewClick7(private val userInfoView: UserInfoView) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // Does nothing when the binding or bottomLayout is null.
        userInfoView.viewBinding?.bottomLayout?.visibility = View.GONE
    }
}

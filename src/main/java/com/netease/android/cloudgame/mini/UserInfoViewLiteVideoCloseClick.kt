/*
 * Click handler that hides the lite-video layout of a UserInfoView's binding when its close
 * control is tapped.
 */
package com.netease.android.cloudgame.mini

import android.view.View

internal class UserInfoViewLiteVideoCloseClick(private val userInfoView: UserInfoView) : Function1<View, Unit> {
    override fun invoke(view: View) {
        // Does nothing when the binding or its lite-video layout is null.
        userInfoView.viewBinding?.miniLiteVideoLayout?.visibility = View.GONE
    }
}

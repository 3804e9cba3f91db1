/*
 * Click handler, shared as one stateless object, that opens the user-info center fragment in the
 * activity the clicked view belongs to.
 */
package com.netease.android.cloudgame.mini

import android.view.View
import app.base.activity.BaseMiniActivity
import app.userinfo.center.UserInfoCenterContainerFragment

internal object UserInfoViewCenterClick : Function1<View, Unit> {
    /**
     * `as?` yields null unless the view's context is a BaseMiniActivity, so wrapped contexts open
     * nothing.
     */
    override fun invoke(view: View) {
        (view.context as? BaseMiniActivity)?.let {
            it.openFragment(UserInfoCenterContainerFragment())
        }
    }
}

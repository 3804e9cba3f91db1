/*
 * On click, shows the given Spanned message through MiniDialogFragment.helper.showIKnow. It uses
 * the MicroInfo title, and app_free_time when the title is null.
 */
package com.netease.android.cloudgame.mini

import android.text.Spanned
import android.view.View
import app.mini.ui.MiniDialogFragment
import app.push.info.MicroInfo
import com.netease.android.cloudgame.utils.getStringRes

@Suppress("ClassName")
internal class UserInfoViewMicroClick4(
    private val resp: MicroInfo,
    private val msg: Spanned
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        MiniDialogFragment.helper.showIKnow(
            resp.title ?: getStringRes(R.string.app_free_time),
            msg,
            view.context
        )
    }
}

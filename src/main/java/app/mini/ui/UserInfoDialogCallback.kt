/*
 * Hides the user-info block while the announcement dialog is visible and shows it when the dialog
 * hides. Nothing happens if the binding is null.
 */
package app.mini.ui

import android.view.View
import com.netease.android.cloudgame.mini.AnnouncementDialog
import com.netease.android.cloudgame.mini.UserInfoView

class UserInfoDialogCallback(private val view: UserInfoView, show: Boolean) : AnnouncementDialog.Callback {
    override fun onVisibilityChanged(visible: Boolean) {
        view.viewBinding?.miniUserinfo?.visibility = if (visible) View.GONE else View.VISIBLE
    }
}

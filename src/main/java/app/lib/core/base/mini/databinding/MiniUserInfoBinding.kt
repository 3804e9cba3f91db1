package app.lib.core.base.mini.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/** View binding of layout mini_user_info: the root and each view looked up by id. */
class MiniUserInfoBinding(
    @JvmField val root: View,
    @JvmField val bottomDisclaimerText: TextView,
    @JvmField val miniAccount: TextView,
    @JvmField val miniAnno: View,
    @JvmField val miniAnnoRed: View,
    @JvmField val miniBg: ImageView,
    @JvmField val miniCheckUpgrade: View,
    @JvmField val miniFlagNonVipLayout: View,
    @JvmField val miniFlagNonVipTv: TextView,
    @JvmField val miniFlagVipExpire: TextView,
    @JvmField val miniFlagVipLayout: View,
    @JvmField val miniFlagVipTv: TextView,
    @JvmField val miniFreeTime: TextView,
    @JvmField val miniFreeTimeHelp: View,
    @JvmField val miniFreeTimeLayout: View,
    @JvmField val miniFreeTimeText: TextView,
    @JvmField val miniGetPlayTime: View,
    @JvmField val miniGoLogin: View,
    @JvmField val miniGoLoginText: View,
    @JvmField val miniIconVip: ImageView,
    @JvmField val miniLiteVideoClose: View,
    @JvmField val miniLiteVideoLayout: View,
    @JvmField val miniLiteVideoText: TextView,
    @JvmField val miniLogout: View,
    @JvmField val miniNoPayFreeTime: TextView,
    @JvmField val miniNoPayFreeTimeHelp: View,
    @JvmField val miniNoPayFreeTimeLayout: View,
    @JvmField val miniNoPayFreeTimeText: TextView,
    @JvmField val miniStartGame: View,
    @JvmField val miniUserActionLayout: View,
    @JvmField val miniUserInfoAccountLayout: View,
    @JvmField val miniUserInfoLayout: View,
    @JvmField val miniUserinfo: View,
    @JvmField val miniVersion: TextView,
    @JvmField val miniVipHelp: View,
    @JvmField val miniVipLayout: View,
    @JvmField val miniVipTime: TextView,
    @JvmField val miniVipTitle: TextView,
    @JvmField val topDisclaimerText: TextView
)

package app.mini.ui.binding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.commonui.view.SwitchButton

/** Views of mini_user_info_setup. */
class UserInfoSetupBinding(
    val root: ConstraintLayout,
    val miniUserInfoSetupContentLayout: LinearLayout,
    val miniUserInfoSetupPipBackground: SwitchButton,
    val miniUserInfoSetupPipLayout: FrameLayout,
    val miniUserInfoSetupTopBack: ImageView,
    val miniUserInfoSetupTopLayout: FrameLayout,
    val miniUserInfoSetupTopTitle: TextView
)

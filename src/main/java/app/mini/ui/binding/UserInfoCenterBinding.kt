package app.mini.ui.binding

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of mini_activity_user_info_center. */
class UserInfoCenterBinding(val root: ConstraintLayout, val fragmentContainer: FrameLayout)

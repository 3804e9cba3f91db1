package app.mini.ui.binding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.LoaderLayout

/** Views of mini_user_info_time_consume. */
class UserInfoTimeConsumeBinding(val root: ConstraintLayout, val loaderLayout: LoaderLayout, val miniUserInfoTimeConsumeList: RecyclerView)

package app.mini.ui

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of mini_detailed_free_time_item. */
class MiniDetailedFreeTimeItemBinding(
    val root: ConstraintLayout,
    val bottomDivider: View,
    val miniUserInfoTimeStartTime: TextView,
    val miniUserInfoTimeTitle: TextView,
    val miniUserInfoTimeUpdateTime: TextView
)

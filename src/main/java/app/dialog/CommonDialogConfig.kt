package app.dialog

import app.ui.timer.DialogActions
import com.netease.android.cloudgame.plugin.R
import com.netease.android.cloudgame.utils.getStringRes

// Mini-package: app.dialog
class CommonDialogConfig @JvmOverloads constructor(
    val content: CharSequence,
    var timeoutMillis: Int = 5000,
    val btnText: String = getStringRes(R.string.common_i_know),
    val cancelable: Boolean = true,
    val style: Int = 1,
    val listener: DialogActions.Listener? = null,
    val extra: Any? = null
)

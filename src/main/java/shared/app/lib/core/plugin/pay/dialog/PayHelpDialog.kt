/*
 * A DialogFragment filled from config: onCreateView inflates the configured layout and sets the
 * title, the content and the dismissing button only where those ids exist in it.
 */
package shared.app.lib.core.plugin.pay.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.netease.android.cloudgame.plugin.pay.R

/** The help text of a recharge card (title, content, an "I know" button), from [config]. */
class PayHelpDialog : DialogFragment() {
    class PayHelpDialogConfig(val layoutId: Int, val title: CharSequence, val content: CharSequence)

    var config: PayHelpDialogConfig? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a config set before the view is created the fragment shows no view.
        val config = config ?: return null
        val view = inflater.inflate(config.layoutId, container, false)
        view.findViewById<TextView>(R.id.title_tv)?.text = config.title
        view.findViewById<TextView>(R.id.content_tv)?.text = config.content
        // dismissAllowingStateLoss lets the button close the dialog even after its state is saved.
        view.findViewById<View>(R.id.iknow_btn)?.setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    companion object {
        const val TAG = "PayHelpDialog"
    }
}

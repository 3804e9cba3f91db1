/*
 * Shows the settings screen with a back button and a switch for keeping a game in a PiP window in
 * the background. onCreateView inflates and checks each required view, builds the binding and
 * registers SetupLayoutListener. That listener later reads and writes orientation and the binding
 * to fit the title bar to the screen. onViewCreated uses remote config, the device model and PiP
 * support to decide whether the switch row is shown, then ties the switch to a stored preference.
 */
package app.userinfo.center

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.mini.ui.binding.UserInfoSetupBinding
import app.settings.MiniConfig2
import app.settings.PrefUtil
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.mini.R
import gaming.pip.PipServiceImpl

class UserInfoSetupFragment : Fragment() {
    lateinit var userinfoSetupBinding: UserInfoSetupBinding
    /**
     * Set by UserInfoCenterContainerFragment before the fragment is added and again after
     * recreation; invoked by the back icon.
     */
    var onBackClickListener: (() -> Unit)? = null
    /**
     * Orientation last applied by SetupLayoutListener. It starts at 0, so the first layout applies
     * the padding for whichever orientation the configuration reports as portrait or landscape.
     */
    var orientation = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.mini_user_info_setup, container, false)
        // Each lookup updates the id so a missing view is reported by its resource name
        var id = R.id.mini_user_info_setup_content_layout
        val contentLayout = view.findViewById<LinearLayout>(id)
        if (contentLayout != null) {
            id = R.id.mini_user_info_setup_pip_background
            val pipBackground = view.findViewById<SwitchButton>(id)
            if (pipBackground != null) {
                id = R.id.mini_user_info_setup_pip_layout
                val pipLayout = view.findViewById<FrameLayout>(id)
                if (pipLayout != null) {
                    id = R.id.mini_user_info_setup_top_back
                    val topBack = view.findViewById<ImageView>(id)
                    if (topBack != null) {
                        id = R.id.mini_user_info_setup_top_layout
                        val topLayout = view.findViewById<FrameLayout>(id)
                        if (topLayout != null) {
                            id = R.id.mini_user_info_setup_top_title
                            val topTitle = view.findViewById<TextView>(id)
                            if (topTitle != null) {
                                userinfoSetupBinding = UserInfoSetupBinding(view as ConstraintLayout, contentLayout, pipBackground, pipLayout, topBack, topLayout, topTitle)
                                val root = userinfoSetupBinding.root
                                // A clickable root consumes touches on its empty areas, so they do
                                // not reach the screen added beneath it in the same container.
                                root.isClickable = true
                                root.viewTreeObserver.addOnGlobalLayoutListener(SetupLayoutListener(root, this))
                                return root
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null; id still holds the view that was missing.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Allowed when switched on and this device model is not on the disabled list
        var pipAllowed = MiniConfig2.getInt("mini", "smallplay_switch_apk2", 0) == 1
        if (pipAllowed) {
            val disabledModels = MiniConfig2.getString3("mini", "smallplay_disable_model", "")
            // Each comma-separated entry must match exactly. With the list "A,B" and model B the
            // row is hidden, while "A, B" would not match B because the space is kept.
            pipAllowed = disabledModels.length == 0 || !disabledModels.split(",").contains(Build.MODEL)
        }
        // The row shows only where PiP is allowed and the screen can enter it.
        userinfoSetupBinding.miniUserInfoSetupPipLayout.visibility = if (pipAllowed && PipServiceImpl.isViewPipSupported(view)) 0 else 8
        val pipSwitch = userinfoSetupBinding.miniUserInfoSetupPipBackground
        // The switch starts from the stored value, false when none has been saved, and each toggle
        // writes the new state straight back.
        pipSwitch.isChecked = PrefUtil.getBoolean(PIP_BACKGROUND, false)
        pipSwitch.setOnCheckedChangeListener { _: SwitchButton, isChecked: Boolean, _: Boolean -> PrefUtil.putBoolean(PIP_BACKGROUND, isChecked) }
        userinfoSetupBinding.miniUserInfoSetupTopBack.setOnClickListener {
            onBackClickListener?.invoke()
        }
    }

    companion object {
        /** Whether the game keeps playing in a PiP window when the app goes to the background. */
        const val PIP_BACKGROUND = "pip_background"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Builds a screen with the player's account name, VIP flags, remaining free time, game name and a
 * row of action entries, and sends taps to callback properties that the host sets. onCreateView
 * inflates a portrait or landscape layout, binds the views and adjusts the title bar height once
 * after the first layout pass. onViewCreated fills the views from the account manager and the
 * config. onAttach registers an account listener and subscribes to the event bus, and onDetach
 * removes both. A bind-success event refreshes the account-binding row through updateBindState.
 */
package com.netease.android.cloudgame.mini.userinfo

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.netease.android.cloudgame.config.MiniConfig
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl
import com.netease.android.cloudgame.mini.R
import com.netease.android.cloudgame.mini.view.LeftToRightView
import com.netease.android.cloudgame.mini.view.UserInfoBindCgAccountDialog
import com.netease.android.cloudgame.tools.R as ToolsR
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.gone
import com.netease.android.cloudgame.utils.onClickFast
import com.netease.android.cloudgame.utils.visible
import com.netease.android.cloudgame.utils.visibleIf
import app.core.ServiceLocator
import app.event.EventBusHolder
import app.event.Subscribe
import app.mini.MiniAccountManager
import app.mini.MiniActivityListener
import app.mini.MiniDialogHandler
import app.mini.MiniPlatformManager
import app.settings.MiniConfig2
import app.EnhanceSdk
import app.util.TimeUtils
import app.callback.ImageLoadOptions
import app.callback.ImageLoaderHolder
import app.callback.ImageLoader
import app.ui.timer.CutOutUtil
import app.ui.timer.CenteredImageSpan
import cg.app.base.core.userinfo.center.event.BindSuccessEvent
import common.util.DensityUtil

class UserInfoCenterFragment : Fragment() {

    /**
     * The row callbacks are called with a null-safe invoke, so a tap does nothing until the host
     * assigns one.
     */
    var onHistoryClick: (() -> Unit)? = null

    var onGameInfoClick: (() -> Unit)? = null

    var onFeedbackClick: (() -> Unit)? = null

    var onSetupClick: (() -> Unit)? = null

    var onBackClick: (() -> Unit)? = null

    /**
     * If the host sets this before attach, that listener is used. Otherwise onAttach creates a
     * default one. onDetach dereferences it with !!, so it must not be reset to null while
     * attached.
     */
    var userInfoListener: MiniActivityListener? = null

    /**
     * Nullable and accessed with ?. because updateBindState can run from the event bus before
     * onCreateView has assigned it.
     */
    var bindCgAccountView: LeftToRightView? = null

    /**
     * This and the lateinit views below are assigned in onCreateView. Reading any of them earlier
     * throws UninitializedPropertyAccessException, and setAccountText depends on miniAccount.
     */
    lateinit var miniTitleLayout: View

    lateinit var miniUserCenterIcon: ImageView

    lateinit var miniUserHistory: LeftToRightView

    lateinit var miniGameInfo: LeftToRightView

    lateinit var miniUserFeedback: View

    lateinit var miniGeneralUserCenter: View

    lateinit var miniUserInfoBack: View

    lateinit var miniAccount: TextView

    lateinit var miniFlagVipLayout: View

    lateinit var miniFlagVipTv: TextView

    lateinit var miniFlagVipExpire: TextView

    lateinit var miniFlagNonVipLayout: View

    lateinit var miniFlagNonVipTv: TextView

    lateinit var miniUserSetup: View

    /**
     * Shows the name followed by an inline image. The five-character placeholder "<img>" is
     * appended and covered by a CenteredImageSpan, so the text itself is never visible. The
     * drawable's bounds are set to its minimum size because the span draws the drawable within its
     * bounds.
     */
    fun setAccountText(name: String?, drawable: Drawable) {
        val width = drawable.minimumWidth
        val height = drawable.minimumHeight
        drawable.setBounds(0, 0, width, height)
        val span = SpannableStringBuilder(name ?: "").append("<img>")
        // For "Bob" the span covers indices 3 to 8. A null name becomes "" and the span covers 0
        // to 5, which is just the placeholder.
        val start = name?.length ?: 0
        val end = name?.let { it.length + 5 } ?: 5
        span.setSpan(CenteredImageSpan(drawable, DensityUtil.dp(2), DensityUtil.dp(0), 0), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        miniAccount.text = span
    }

    /**
     * An empty name means the account is unbound: the right icon shows, the prompt text appears
     * and a click opens the bind dialog. A non-empty name shows the linked account and disables
     * the row, so the existing click listener no longer fires.
     */
    fun updateBindState(name: String) {
        bindCgAccountView?.setRightIconVisibility(name.isEmpty())
        if (name.isNotEmpty()) {
            bindCgAccountView?.setCenterText(R.string.mini_user_info_cg_account_is_related.getFormattedString(name))
            bindCgAccountView?.isEnabled = false
        } else {
            bindCgAccountView?.setCenterText(R.string.mini_user_info_relate_cg_account.getString())
            bindCgAccountView?.setOnClickListener {
                UserInfoBindCgAccountDialog(requireActivity()).show()
            }
        }
    }

    /**
     * Only delivered between the register call in onAttach and the unregister call in onDetach.
     */
    @Subscribe("bind_cg_account_success")
    fun on(bindSuccessEvent: BindSuccessEvent) {
        updateBindState(bindSuccessEvent.cgAccountName)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The default listener leaves the title and stop callbacks empty. It finishes the host
        // activity when onStarted fires, unless the activity is already finishing.
        if (userInfoListener == null) {
            userInfoListener = object : MiniActivityListener {
                override fun onTitleChanged(userId: String) {

                }

                override fun onStopped() {

                }

                override fun onStarted() {
                    if (!requireActivity().isFinishing) {
                        requireActivity().finish()
                    }
                }
            }
        }
        // userInfoListener is non-null here because the branch above fills it when missing.
        ServiceLocator.getService(MiniAccountManager::class.java).bindListener(userInfoListener!!, false)
        EventBusHolder.bus.register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // If resources or configuration is null, the landscape layout is chosen.
        val isPortrait = requireContext().resources?.configuration?.let { config ->
            config.orientation == Configuration.ORIENTATION_PORTRAIT
        } ?: false
        val view = inflater.inflate(
            if (isPortrait) {
                R.layout.mini_user_info_center_port
            } else {
                R.layout.mini_user_info_center
            }, container, false
        )
        miniTitleLayout = view.findViewById(R.id.mini_user_title_layout)
        miniUserCenterIcon = view.findViewById(R.id.mini_user_center_icon)
        miniUserHistory = view.findViewById(R.id.mini_user_history)
        miniGameInfo = view.findViewById(R.id.mini_game_info)
        miniUserFeedback = view.findViewById(R.id.mini_user_feedback)
        miniGeneralUserCenter = view.findViewById(R.id.mini_general_user_center)
        miniUserInfoBack = view.findViewById(R.id.mini_user_info_back)
        bindCgAccountView = view.findViewById(R.id.mini_user_bind_cg_account)
        miniAccount = view.findViewById(R.id.mini_account)
        miniFlagVipLayout = view.findViewById(R.id.mini_flag_vip_layout)
        miniFlagNonVipLayout = view.findViewById(R.id.mini_flag_non_vip_layout)
        miniFlagVipTv = view.findViewById(R.id.mini_flag_vip_tv)
        miniFlagNonVipTv = view.findViewById(R.id.mini_flag_non_vip_tv)
        miniFlagVipExpire = view.findViewById(R.id.mini_flag_vip_expire)
        miniUserSetup = view.findViewById(R.id.mini_user_setup)

        // The listener removes itself first, so its body runs only once, after the first layout
        // pass. At that point the activity's cutout height can be read.
        view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                /*
                 * miniTitleLayout = 刘海高度 + 导航栏高度
                 */
                val statusBarHeight =
                    CutOutUtil.getActivityCutOutHeight(requireActivity())
                val params = miniTitleLayout.layoutParams
                if (requireContext().resources.configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT
                ) {
                    // Portrait when rotated: the top padding becomes the cutout height and the
                    // height grows by the same amount. For example, with a 90 px cutout and 40 dp
                    // equal to 120 px, the height is 210 px. Portrait when not rotated uses 40 dp
                    // with zero top padding.
                    params.height = if (CutOutUtil.isActivityRotated(requireActivity())) {
                        miniTitleLayout.setPadding(
                            miniTitleLayout.paddingLeft,
                            statusBarHeight,
                            miniTitleLayout.paddingRight,
                            miniTitleLayout.paddingBottom
                        )
                        DensityUtil.dp(40) + statusBarHeight
                    } else {
                        miniTitleLayout.setPadding(
                            miniTitleLayout.paddingLeft, 0,
                            miniTitleLayout.paddingRight, miniTitleLayout.paddingBottom
                        )
                        DensityUtil.dp(40)
                    }
                } else {
                    // Landscape uses a fixed 32 dp bar and also clears any top padding.
                    params.height = DensityUtil.dp(32)
                    miniTitleLayout.setPadding(
                        miniTitleLayout.paddingLeft, 0,
                        miniTitleLayout.paddingRight, miniTitleLayout.paddingBottom
                    )
                }
                // Assigning layoutParams back requests a new layout. Changing the height field
                // alone would not be applied.
                miniTitleLayout.layoutParams = params
            }
        })
        return view
    }

    override fun onDetach() {
        // Undoes the listener binding and bus registration from onAttach before calling super.
        ServiceLocator.getService(MiniAccountManager::class.java).removeListener(userInfoListener!!)
        EventBusHolder.bus.unregister(this)
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The icon is loaded only when the config has a value for it. Otherwise the ImageView
        // keeps whatever the layout gives it.
        MiniConfig.getRawString("mini", "game_icon")?.let {
            (ImageLoaderHolder.loader as ImageLoader).load(requireContext(), miniUserCenterIcon,
                ImageLoadOptions(it).apply {
                    placeholder = R.drawable.mini_icon_user_center.getDrawable()
                })
        }
        // The stored value defaults to 0 when absent and is widened to Long. TimeUtils turns it
        // into text using the tools time-format pattern array.
        var freeTime = ServiceLocator.getService(MiniAccountManager::class.java).getLoginType(AccountKey.MOBILE_FREE_TIME_LEFT, 0).toLong()
        val leftFreeTime = TimeUtils.formatWithPatterns(freeTime, ToolsR.array.time_count_format_array)
        // Only the formatted time gets the free-time color. The config's free-time name and the
        // full-width colon stay in the default color.
        val span = SpannableStringBuilder()
            .append(MiniConfig.getFreeTimeName())
            .append("：")
            .append(leftFreeTime, ForegroundColorSpan(R.color.free_time_color.getColor()),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        miniUserHistory.setCenterText(span)
        miniUserHistory.onClickFast { onHistoryClick?.invoke() }
        // In free mode the history row is hidden, but its click handler is still attached.
        if (MiniConfig2.isFreeModel) {
            miniUserHistory.visibility = View.GONE
        }
        MiniConfig.getRawString("mini", "name")?.let {
            miniGameInfo.setCenterText(R.string.mini_game_info_detail.getFormattedString(it))
        }
        miniGameInfo.onClickFast { onGameInfoClick?.invoke() }
        miniUserFeedback.onClickFast { onFeedbackClick?.invoke() }
        miniUserSetup.onClickFast { onSetupClick?.invoke() }
        // The setup row is shown only when the config value is exactly 1, and a missing value
        // counts as 0. A user action is reported on each view creation in which the row is shown.
        if ((MiniConfig2.getIntOrNull("mini", "usercenter_setup_apk2") ?: 0) == 1) {
            miniUserSetup.visibility = View.VISIBLE
            (EnhanceSdk.getReporter() as ReporterImpl).reportUserAction("usercenter_setup")
        }
        // Tapping this row calls onDestroy on the platform manager and does not go through any of
        // the host callbacks.
        miniGeneralUserCenter.onClickFast {
            ServiceLocator.getService(MiniPlatformManager::class.java).onDestroy()
        }
        miniUserInfoBack.onClickFast { onBackClick?.invoke() }

        // Hidden unless the config flag is true, with false as the default. This first click
        // listener always opens the bind dialog until updateBindState changes the row's state.
        bindCgAccountView?.visibleIf(MiniConfig2.getBoolean("mini", "bind_cg_android", false))
        bindCgAccountView?.setOnClickListener {
            UserInfoBindCgAccountDialog(requireActivity()).show()
        }
        val accountManager = ServiceLocator.getService(MiniAccountManager::class.java)
        val isVip = accountManager.checkAccount(AccountKey.IS_VIP, false)
        val isMiniVip = accountManager.checkAccount(AccountKey.IS_MINI_VIP, false)
        val name = accountManager.getAccountToken(AccountKey.ACCOUNT_NAME)
        val time = accountManager.getAccountToken(AccountKey.VIP_EXPIRE_DATE)
        // If either switch is on, the account line gets the VIP tag when either VIP flag is set.
        // The VIP flag layout follows isVip alone. The non-VIP layout shows only under the
        // subscription switch when isVip is false. Example: time switch on, subscription off,
        // isVip false, isMiniVip true gives a tagged name with both layouts gone.
        if (MiniConfig2.isMPayTimeSwitch || MiniConfig2.isVipSubscriptionSwitch) {
            if (isMiniVip || isVip) {
                setAccountText(name, R.drawable.common_icon_vip_vip_tag.getDrawable())
            } else {
                miniAccount.text = name
            }
            // Both layouts are first made visible, and the visibleIf and gone calls below then
            // decide their final state.
            miniFlagVipLayout.visible()
            miniFlagNonVipLayout.visible()
            miniFlagVipTv.text = MiniConfig.getVipTimeName()
            miniFlagNonVipTv.text = MiniConfig.getVipTimeName()
            miniFlagVipLayout.visibleIf(isVip)
            miniFlagVipExpire.text = time
            if (MiniConfig2.isVipSubscriptionSwitch) {
                miniFlagNonVipLayout.visibleIf(!isVip)
            } else {
                miniFlagNonVipLayout.gone()
            }
        } else {
            // With both switches off, the non-VIP layout is always gone. The VIP layout, expiry
            // text and title are filled only for VIP or mini-VIP users, and the layout still shows
            // only for isVip.
            miniFlagNonVipLayout.gone()
            if (isMiniVip || isVip) {
                setAccountText(name, R.drawable.common_icon_vip_vip_tag.getDrawable())
                miniFlagVipLayout.visibleIf(isVip)
                miniFlagVipExpire.text = time
                miniFlagVipTv.text = MiniConfig.getVipTimeName()
            } else {
                miniAccount.text = name
                miniFlagVipLayout.gone()
            }
        }
        // Both flag layouts open the same dialog, with all optional arguments null, and only when
        // support time is enabled. This one uses onClickFast, while the non-VIP layout uses a
        // plain click listener.
        miniFlagVipLayout.onClickFast {
            if (MiniConfig.isSupportTimeEnabled()) {
                ServiceLocator.getService(MiniDialogHandler::class.java).showDialog(requireActivity(), null, null, null, null)
            }
        }
        miniFlagNonVipLayout.setOnClickListener {
            if (MiniConfig.isSupportTimeEnabled()) {
                ServiceLocator.getService(MiniDialogHandler::class.java).showDialog(requireActivity(), null, null, null, null)
            }
        }
    }

    /**
     * Only calls super, so the lateinit view references stay assigned after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

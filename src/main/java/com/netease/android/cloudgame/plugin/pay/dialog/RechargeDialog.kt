/*
 * Shows a recharge dialog that starts in a loading state, requests the recharge item list and the
 * user's account info at the same time, and builds the tab content only once both have arrived.
 * refreshTabs returns early until both rechargeList and userInfo are non-null, so the two
 * responses may arrive in either order. If either request fails, the dialog is dismissed. Picking
 * an item opens PayConfirmDialog. Its two outcomes set dismissCallbackDone, so onDismiss does not
 * run dismissCallback a second time.
 */
package com.netease.android.cloudgame.plugin.pay.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.tabs.TabLayout
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.view.FlowLayout
import com.netease.android.cloudgame.commonui.view.MultiTabView
import com.netease.android.cloudgame.commonui.view.StateLayout
import com.netease.android.cloudgame.config.MiniConfig
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.RechargeInfo
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.pay.R
import com.netease.android.cloudgame.plugin.pay.view.RechargeView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.expandTouchArea
import com.netease.android.cloudgame.utils.getColorRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.gone
import com.netease.android.cloudgame.utils.setOnClickFastLambda
import com.netease.android.cloudgame.utils.setVisibleState
import com.netease.android.cloudgame.utils.showAndGetBackStackId
import com.netease.android.cloudgame.utils.visible
import common.util.DensityUtil
import app.EnhanceSdk
import shared.app.lib.core.base.AppType
import app.ui.dialog.CommonDialog
import app.settings.MiniConfig2
import app.api.ApiPaths
import app.core.ServiceLocator
import app.mini.MiniAccountManager
import shared.app.lib.core.plugin.pay.dialog.MiniVipLayoutListener
import shared.app.lib.core.plugin.pay.dialog.PayHelpDialog
import shared.app.lib.core.plugin.pay.dialog.RechargeDataObserver
import shared.app.lib.core.plugin.pay.dialog.RechargeListCallback
import shared.app.lib.core.plugin.pay.dialog.RechargeListRequest
import app.util.ActionCallback
import app.util.TimeUtils
import kotlin.LazyThreadSafetyMode
import com.netease.android.cloudgame.commonui.R as CommonUiR
import com.netease.android.cloudgame.tools.R as ToolsR

/**
 * goodsType picks the initially selected tab, and fromPage is sent as the "from" request parameter
 * and passed on to PayConfirmDialog. payCallback runs only from PayConfirmDialog's first callback,
 * and dismissCallback runs at most once across onDismiss and the confirm dialog's second callback.
 */
class RechargeDialog(
    activity: Activity,
    var goodsType: Int?,
    val fromPage: String?,
    val payCallback: ActionCallback,
    var dismissCallback: ActionCallback?,
) : CommonDialog(
    activity,
    CommonUiR.style.AppTheme_DialogTheme
), MultiTabView.OnTabChangeListener {

    lateinit var closeBtn: View
    lateinit var rechargeTab: MultiTabView
    lateinit var phoneTv: TextView
    lateinit var vipTagIv: ImageView
    /**
     * These views are nullable and always accessed with ?., so a layout (portrait or landscape)
     * that lacks one of them is tolerated.
     */
    var freeTimeTv: TextView? = null
    var payRechargeHeader: FlowLayout? = null
    var miniFlagVipLayout: LinearLayout? = null
    var miniFlagNonVipLayout: LinearLayout? = null
    var miniVipTimeTv: TextView? = null
    var miniNonVipTimeTv: TextView? = null
    var miniFlagVipExpire: TextView? = null
    var unlimitedPlayCardIv: ImageView? = null
    var playCardIv: ImageView? = null
    /**
     * Must be non-null before refreshTabs does any work; it is not assigned anywhere in this
     * class.
     */
    var rechargeList: List<RechargeInfo>? = null
    var userInfo: UserInfoResponse? = null
    /**
     * Set to true when PayConfirmDialog has already handled the outcome, which stops onDismiss
     * from calling dismissCallback.
     */
    var dismissCallbackDone = false

    /**
     * True only when the config flag "mini"/"classified" is explicitly false; the default of true
     * gives the classified two-tab layout. It is read once and cached without synchronisation.
     */
    val isMixedTab by lazy(LazyThreadSafetyMode.NONE) {
        !MiniConfig.getBoolean("mini", "classified", true)
    }
    /**
     * -1 means no such tab was added, so onTabSelected never matches it.
     */
    var vipTimeTabIndex = -1
    var vipMemberTabIndex = -1

    /**
     * Wraps the inflated content so the dialog can switch between the loading view and the content
     * view.
     */
    val stateLayout = StateLayout(activityContext).apply {
        goneIfHide = false
    }

    override fun onCreate(savedInstance: Bundle?) {
        // Orientation decides both the inflated layout and, further down, the dialog's placement.
        val isPort = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
        val contentLayoutId = if (isPort) R.layout.pay_recharge_dialog_port else R.layout.pay_recharge_dialog
        // stateLayout is passed only for layout params (attachToRoot is false); the view is added
        // explicitly below.
        val contentView = layoutInflater.inflate(contentLayoutId, stateLayout, false)
        closeBtn = contentView.findViewById(R.id.close_btn)
        rechargeTab = contentView.findViewById(R.id.recharge_tab)
        phoneTv = contentView.findViewById(R.id.phone_tv)
        vipTagIv = contentView.findViewById(R.id.vip_tag_iv)
        freeTimeTv = contentView.findViewById(R.id.free_time_tv)
        payRechargeHeader = contentView.findViewById(R.id.pay_recharge_header)
        miniFlagVipLayout = contentView.findViewById(R.id.mini_flag_vip_layout)
        miniFlagNonVipLayout = contentView.findViewById(R.id.mini_flag_non_vip_layout)
        miniVipTimeTv = contentView.findViewById(R.id.mini_vip_time_tv)
        miniNonVipTimeTv = contentView.findViewById(R.id.mini_non_vip_time_tv)
        miniFlagVipExpire = contentView.findViewById(R.id.mini_flag_vip_expire)
        unlimitedPlayCardIv = contentView.findViewById(R.id.unlimited_play_card_iv)
        playCardIv = contentView.findViewById(R.id.play_card_iv)
        stateLayout.addView(contentView)
        // The content view is registered as the CONTENT state and a loading layout as the LOADING
        // state; showState switches between them.
        stateLayout.attachStateView(StateLayout.State.CONTENT, contentView)
        stateLayout.setLayoutResId(StateLayout.State.LOADING, R.layout.common_dialog_loading_layout)

        dialogContent = stateLayout
        if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the dialog is a full-width sheet anchored to the bottom; in landscape it
            // is sized to its content and centred.
            dialogLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        } else {
            dialogLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
        dialogBackgroundColor = getColorRes(R.color.enhance_global_transparent)
        setWindowMode(BaseDialog.WindowMode.FULL_SCREEN)

        super.onCreate(savedInstance)
        // Copies the host activity's window flags onto the dialog window, so the dialog keeps
        // whatever window behaviour the activity has set.
        window?.let { it.addFlags(activityContext.window.attributes.flags) }
        setCanceledOnTouchOutside(false)
        closeBtn.setOnClickFastLambda {
            dismiss()
        }
        // The tab header scrolls, has no ripple, and is 28dp tall with 14dp side margins.
        rechargeTab.tabHeader.tabMode = TabLayout.MODE_SCROLLABLE
        rechargeTab.tabHeader.apply {
            setTabRippleColor(null)
            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.height = 28.dpToPx()
            params.leftMargin = 14.dpToPx()
            params.rightMargin = 14.dpToPx()
            layoutParams = params
        }
        rechargeTab.onTabChangeListener = this
        // Loading stays visible until refreshTabs switches to CONTENT.
        stateLayout.showState(StateLayout.State.LOADING, getStringRes(R.string.common_loading_text))
        // An empty fromPage is left out of the request rather than sent as an empty "from" value.
        val req = RechargeListRequest(ApiPaths.build("/api/v2/recharges"))
        req.params["recharge_type"] = "m_pay"
        fromPage?.let {
            if (it.isNotEmpty()) req.params["from"] = it
        }
        req.onSuccess = RechargeListCallback(this)
        // A failed list request closes the dialog, and onDismiss then runs dismissCallback.
        req.onFailure = SimpleHttp.FailCallback { _, _ -> dismiss() }
        SimpleHttp.instance.enqueue(req)

        // Runs alongside the recharge list request; a failure here also dismisses the dialog.
        ServiceLocator.getService(MiniAccountManager::class.java).fetchUserInfo(RechargeDataObserver(this), SimpleHttp.FailureCallback { _, _ ->
            dismiss()
        })
    }

    /**
     * The VIP tag is shown if the user has either isMiniVip or isVip.
     */
    fun onUserInfoLoaded(userInfo: UserInfoResponse) {
        this.userInfo = userInfo
        phoneTv.text = userInfo.account
        if (!userInfo.isMiniVip && !userInfo.isVip) {
            vipTagIv.gone()
        } else {
            vipTagIv.visible()
            vipTagIv.setImageResource(R.drawable.common_icon_vip_vip_tag)
        }
        // Does nothing yet if the recharge list has not arrived.
        refreshTabs()
    }

    /**
     * Returns null for an empty list, so callers never add an empty tab.
     */
    fun createRechargeView(list: List<RechargeInfo>): RechargeView? {
        if (list.isEmpty()) {
            return null
        }
        return RechargeView(context).apply {
            payClickListener = {
                showPayConfirm(it)
            }
            setDataList(list)
        }
    }

    fun refreshTabs() {
        val rechargeList = rechargeList ?: return
        val userInfo = userInfo ?: return
        // Mixed mode puts every item in a single tab. The header is made INVISIBLE, so it keeps
        // its space. Selecting an item whose microGoodsType is 0 shows the duration description;
        // any other value shows the unlimited one.
        if (isMixedTab) {
            val view = RechargeView(context).apply {
                payClickListener = {
                    showPayConfirm(it)
                }
                onItemSelectListener = { recharge ->
                    val type = recharge.microGoodsType
                    if (type == 0) {
                        handleDurationVipSelect(this, userInfo, type)
                    } else {
                        handleUnlimitedVipSelect(this, userInfo, type)
                    }
                }
                setDataList(rechargeList)
            }
            rechargeTab.addTab("", view)
            rechargeTab.tabHeader.visibility = View.INVISIBLE
        } else {
            // Classified mode keeps only items of type 0 (time) and type 1 (member); items of any
            // other type are not shown.
            val vipTimeList = mutableListOf<RechargeInfo>()
            rechargeList.filterTo(vipTimeList) {
                it.microGoodsType == 0
            }
            val vipMemberList = mutableListOf<RechargeInfo>()
            rechargeList.filterTo(vipMemberList) {
                it.microGoodsType == 1
            }
            // The header is visible only when both lists are non-empty, AppType is not 1, 2 or 3,
            // and the screen is not in portrait. For example, with both lists present it is
            // visible in landscape and hidden in portrait.
            val canShowTabs = vipTimeList.isNotEmpty() && vipMemberList.isNotEmpty() && !AppType.isOneOf(1, 2, 3)
            var isHideTab = true
            if (canShowTabs) {
                isHideTab = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
            }
            // The index is taken right after adding, so if the time list is empty the member tab
            // gets index 0.
            createRechargeView(vipTimeList)?.let {
                handleDurationVipSelect(it, userInfo, 0)
                rechargeTab.addTab(MiniConfig.getFeeTimeName(), it)
                vipTimeTabIndex = rechargeTab.tabCount - 1
            }
            createRechargeView(vipMemberList)?.let {
                handleUnlimitedVipSelect(it, userInfo, 1)
                rechargeTab.addTab(MiniConfig.getVipTimeName(), it)
                vipMemberTabIndex = rechargeTab.tabCount - 1
            }

            // The first child of the TabLayout holds the tab views; each one gets 10dp of
            // horizontal padding.
            val padding = 10.dpToPx()
            (rechargeTab.tabHeader.getChildAt(0) as? ViewGroup)?.let { tabContainer ->
                for (i in 0 until tabContainer.childCount) {
                    tabContainer.getChildAt(i)?.setPadding(padding, 0, padding, 0)
                }
            }
            rechargeTab.tabHeader.visibility = if (isHideTab) View.INVISIBLE else View.VISIBLE
            val phoneParams = phoneTv.layoutParams as ViewGroup.MarginLayoutParams
            // The phone text has 14dp of space below it only when the header is visible.
            phoneParams.bottomMargin = (if (isHideTab) 0 else 14).dpToPx()
            phoneTv.layoutParams = phoneParams
            // A null or non-positive goodsType selects tab 0, and any positive value selects tab
            // 1. If only one tab exists, getTabAt(1) is null and nothing is selected.
            val selectIndex = if ((goodsType ?: 0) > 0) 1 else 0
            rechargeTab.tabHeader.getTabAt(selectIndex)?.select()
        }
        miniVipTimeTv?.text = MiniConfig.getVipTimeName()
        miniNonVipTimeTv?.text = MiniConfig.getVipTimeName()
        freeTimeTv?.text = "${MiniConfig.getFreeTimeName()} ${
            TimeUtils.formatWithPatterns(
                userInfo.freeTimeLeft,
                ToolsR.array.time_count_format_array
            )
        }"
        // The non-VIP layout can appear only when the subscription switch is on; otherwise it is
        // always gone.
        miniFlagVipLayout?.setVisibleState(userInfo.isVip)
        // 开关开着才显示
        if (MiniConfig2.isVipSubscriptionSwitch) {
            miniFlagNonVipLayout?.setVisibleState(!userInfo.isVip)
        } else {
            miniFlagNonVipLayout?.gone()
        }
        miniFlagVipExpire?.text = userInfo.getMenuVipInfoMobile()
        // Both play-card icons use help type 1 and appear only when that help title and content
        // are both configured as non-blank.
        unlimitedPlayCardIv?.setVisibleState(getHelpTitle(1).isNotBlank() && getHelpContent(1).isNotBlank())
        playCardIv?.setVisibleState(getHelpTitle(1).isNotBlank() && getHelpContent(1).isNotBlank())
        // 调整“会员有效期：...”BEGIN
        val anchorView = if (miniFlagVipLayout?.visibility == View.VISIBLE) miniFlagVipLayout else if (miniFlagNonVipLayout?.visibility == View.VISIBLE) miniFlagNonVipLayout else if (vipTagIv.visibility == View.VISIBLE) vipTagIv else phoneTv
        anchorView?.let {
            payRechargeHeader?.viewTreeObserver?.addOnGlobalLayoutListener(MiniVipLayoutListener(it, this))
        }
        // 调整“会员有效期：...”END
        unlimitedPlayCardIv?.expandTouchArea(DensityUtil.dp(30), 0, 0, 0)
        unlimitedPlayCardIv?.setOnClickFastLambda { showPayHelpDialog(1) }

        playCardIv?.expandTouchArea(DensityUtil.dp(30), 0, 0, 0)
        playCardIv?.setOnClickFastLambda { showPayHelpDialog(1) }
        // Ends the loading state that onCreate started.
        stateLayout.showState(StateLayout.State.CONTENT, null)
    }

    /**
     * Type 0 is pay-time help and type 1 is subscription help; any other type, or a missing config
     * entry, yields "", which suppresses the help.
     */
    fun getHelpTitle(type: Int): String {
        return when (type) {
            0 -> MiniConfig.getStringOrDefault("mini", "help_pay_time_title", "")
            1 -> MiniConfig.getStringOrDefault("mini", "help_subscribe_time_title", "")
            else -> ""
        }
    }

    fun getHelpContent(type: Int): String {
        return when (type) {
            0 -> MiniConfig.getStringOrDefault("mini", "help_pay_time_content", "")
            1 -> MiniConfig.getStringOrDefault("mini", "help_subscribe_time_subscribe", "")
            else -> ""
        }
    }

    /**
     * Builds "<fee-time name> <formatted mPayTime>" with only the time part in bold. For a name of
     * length 4, the space brings start to 5, and the span runs from 5 to the end.
     */
    fun handleDurationVipSelect(
        view: RechargeView,
        userInfo: UserInfoResponse,
        type: Int
    ) {
        userInfo.isMiniVip

        val vipDesc = SpannableStringBuilder()
        vipDesc.append(MiniConfig.getFeeTimeName())
        vipDesc.append(" ")
        val boldSpan = StyleSpan(Typeface.BOLD)
        val start = vipDesc.length
        vipDesc.append(
            TimeUtils.formatWithPatterns(
                userInfo.mPayTime,
                ToolsR.array.time_count_format_array
            )
        )
        // INCLUSIVE_EXCLUSIVE makes text inserted at the start take the bold style, while text
        // appended at the end does not.
        vipDesc.setSpan(
            boldSpan,
            start,
            vipDesc.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Tapping the description opens the help dialog for the given type.
        view.setVipDesc(vipDesc) {
            showPayHelpDialog(type)
        }
    }

    /**
     * VIP users see their mobile VIP end time formatted with the VIP format string; everyone else
     * sees the tips string. In both cases that part is bold.
     */
    fun handleUnlimitedVipSelect(
        view: RechargeView,
        userInfo: UserInfoResponse,
        type: Int
    ) {
        userInfo.isVip

        val vipDesc = SpannableStringBuilder()
        vipDesc.append(MiniConfig.getVipTimeName())
        vipDesc.append(" ")
        val boldSpan = StyleSpan(Typeface.BOLD)
        val start = vipDesc.length
        if (userInfo.isVip) {
            vipDesc.append(
                TimeUtils.formatTimestamp(
                    userInfo.mobileVipEndTime,
                    getStringRes(R.string.pay_unlimited_play_vip_format)
                )
            )
        } else {
            vipDesc.append(getStringRes(R.string.pay_unlimited_play_vip_tips))
        }
        vipDesc.setSpan(
            boldSpan,
            start,
            vipDesc.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        view.setVipDesc(vipDesc) {
            showPayHelpDialog(type)
        }
    }

    /**
     * Newlines become <br/> before Html.fromHtml, because HTML parsing would otherwise collapse
     * them. The help is shown only when both title and content are non-blank and the host is an
     * AppCompatActivity.
     */
    fun showPayHelpDialog(type: Int) {
        val title = getHelpTitle(type)
        val content = getHelpContent(type)
        val spannedContent = Html.fromHtml(content.replace("\n", "<br/>"))
        if (title.isNotBlank() && content.isNotBlank()) {
            val activity = activityContext as? AppCompatActivity
            if (activity != null) {
                val transaction = activity.supportFragmentManager?.beginTransaction()
                val payDialogFragment =
                    activity.supportFragmentManager?.findFragmentByTag(PayHelpDialog.TAG)
                // An existing help fragment with the same tag is removed in the same transaction,
                // so only one copy is shown. addToBackStack lets Back pop it.
                if (payDialogFragment != null && transaction != null) {
                    transaction.remove(payDialogFragment)
                }
                transaction?.addToBackStack(null)
                if (transaction != null) {
                    val dialogConfig = PayHelpDialog.PayHelpDialogConfig(
                        R.layout.pay_iknow_dialog,
                        title,
                        spannedContent
                    )
                    val dialog = PayHelpDialog().apply {
                        config = dialogConfig
                        setCancelable(true)
                    }
                    dialog.showAndGetBackStackId(transaction, PayHelpDialog.TAG)
                }
            }
        }
    }

    /**
     * Reports an analytics action depending on which recorded tab index was selected; isSelected
     * is not consulted.
     */
    override fun onTabSelected(position: Int, isSelected: Boolean) {
        if (position == vipTimeTabIndex) {
            EnhanceSdk.getReporter().reportUserActionWithParams("mini_vip_time", null)
        } else if (position == vipMemberTabIndex) {
            EnhanceSdk.getReporter().reportUserActionWithParams("mini_vip_member", null)
        }
    }

    override fun onTabUnselected(position: Int) {

    }

    override fun onTabReselected(position: Int) {

    }

    /**
     * Clearing the callback after running it keeps it from running again on a later dismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!dismissCallbackDone) {
            dismissCallback?.call()
            dismissCallback = null
        }
    }

    fun showPayConfirm(rechargeInfo: RechargeInfo) {

        // The first callback sets the flag, runs payCallback and dismisses, so dismissCallback is
        // skipped. The second callback runs dismissCallback itself and then sets the flag, so
        // onDismiss does not run it again.
        PayConfirmDialog(activityContext, rechargeInfo, fromPage, {
            dismissCallbackDone = true
            payCallback.call()
            dismiss()
        }) {
            dismissCallback?.call()
            dismissCallbackDone = true
            dismiss()
        }.show()
    }
}

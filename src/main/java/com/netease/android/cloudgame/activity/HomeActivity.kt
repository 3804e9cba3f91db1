/*
 * Hosts the mini home screen. On create it either hands off to an installed virtual app and
 * finishes, or builds two full-screen top toast views, picks a platform activity delegate, opens
 * QuickFragment and registers on the event bus. Bus events then drive the UI: toast configs and
 * pay-guide toasts are shown in one of the two toast views, and game-start events become fragments
 * opened here instead of separate activities. Most lifecycle, result, permission and configuration
 * callbacks are forwarded to the optional activityDelegate after the superclass call. A shared PIP
 * home-key receiver is registered only while a shared flag is unset, and only the instance that
 * set the flag unregisters it.
 */
package com.netease.android.cloudgame.activity

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloud.push.data.ResponseMicroGuidedPayToast
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.config.CustomizeSettings
import com.netease.android.cloudgame.gaming.MobileActivity
import com.netease.android.cloudgame.libapp.R
import com.netease.android.cloudgame.mini.MiniTopToastView
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.interfaces.LoginImpl
import com.netease.android.cloudgame.utils.gone
import com.netease.android.cloudgame.utils.getColorRes
import com.netease.android.cloudgame.utils.getDrawableRes
import com.netease.android.cloudgame.utils.isLandscapeActivity
import com.netease.android.cloudgame.utils.isPortraitActivity
import app.EnhanceSdk
import app.event.EventBusHolder
import app.event.Subscribe
import app.lib.sdk.core.gaming.pip.PipHomeKeyUtil
import gaming.pip.PipServiceImpl
import app.lib.sdk.core.gaming.session.launcher.StartGameEvent
import app.lib.sdk.core.gaming.touch.isInGameSession
import app.lib.sdk.core.gaming.touch.showPayDialog
import app.lifecycle.FragmentLifecycleLogger
import app.log.Logger2
import app.mini2.QuickFragment
import app.mobile.MobileGamingFragment
import app.core.ServiceLocator
import app.push.PushSettings as AccountPrefUtil
import app.base.activity.BaseMiniActivity
import app.fragment.BaseMiniFragment
import app.mini.MiniActivityDelegate
import app.mini.MiniDialogHandler
import app.mini.MiniGameController
import app.mini.MiniPlatformManager
import app.mini.VirtualAppController
import app.mini.isPatchDisabled
import app.dialog.CommonDialogConfig
import app.settings.ConfigFlags
import app.settings.MiniConfig2
import app.ui.timer.CenteredImageSpan
import app.ui.timer.DialogActions
import app.lib.sdk.core.ui.setLayoutInCutout
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.highlightText
import com.netease.android.cloudgame.utils.setTranslucentStatusBar

class HomeActivity : BaseMiniActivity(), app.hook.PageTrackable {
    // The home panel takes part in click tracking (app.track.ClickRecorder).
    override fun getAppKey(): String = app.track.ClickRecorder.APP_KEY
    override fun getLibTag(): String = app.track.ClickRecorder.LIB_TAG
    /**
     * Tracked under the fixed page name "home" with no extra properties.
     */
    override fun getTrackName(context: android.content.Context?): String = "home"
    override fun getTrackProperties(context: android.content.Context?): Map<String, Any> = emptyMap()
    override fun isIgnored(): Boolean = false


  /**
   * Null when there is no game session, the user is not logged in and the login impl is M_PAY;
   * every forward uses a safe call, so those callbacks then do nothing.
   */
  var activityDelegate: MiniActivityDelegate? = null

  /**
   * Holds toasts that stay until dismissed: guidedType 2 pay toasts and configs whose
   * timeoutMillis is Int.MAX_VALUE. Set in onCreate before bus registration, so subscribers never
   * reach it uninitialized.
   */
  lateinit var mNotDisappearTopToastView: MiniTopToastView

  /**
   * Holds toasts that time out, used for any config with timeoutMillis below Int.MAX_VALUE.
   */
  lateinit var mAnimDisappearTopToastView: MiniTopToastView

  /**
   * True only in the instance that set PipHomeKeyUtil.registered, so only that instance
   * unregisters the receiver and clears the flag.
   */
  private var ownsHomeKeyReceiver = false

  companion object {
    @JvmStatic
    fun tag(): String = "HomeActivity"
  }

  @Subscribe("mini top toast")
  fun on(event: CommonDialogConfig) {
    // Int.MAX_VALUE marks a toast that never times out; any smaller timeout goes to the animated
    // view.
    if (event.timeoutMillis < Int.MAX_VALUE) {
      mAnimDisappearTopToastView.show(event)
    } else {
      mNotDisappearTopToastView.show(event)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // With the virtual app installed and no recorded launch failure, sync both settings groups,
    // hand off, finish and return before any view, receiver or bus setup.
    if (VirtualAppController.isVaAvailable()) {
      val pkg = MiniConfig2.getApkPackage();
      if (pkg.isNotBlank() && VirtualAppController.isVaInstalled(pkg) &&
          !ConfigFlags.isSet("VLAUNCH_FAILED")) {
        CustomizeSettings.syncGroupWithSync("disable_va_version_code")
        CustomizeSettings.syncGroupWithSync("disable_va_package_name")
        VirtualAppController.launchVa(pkg, null)
        finish()
        return
      }
    }
    isPatchDisabled()
    if (!isTaskRoot) {
      // Launched from the launcher while the task already exists: close this duplicate
      val intent = intent
      // Only a MAIN/LAUNCHER intent counts here; any other intent into a non-root instance still
      // builds the full screen.
      val isMainAction = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action
      if (isMainAction) {
        finish()
        return
      }
    }

    setTranslucentStatusBar(this)
    setLayoutInCutout(this, false)
    // Both toast views cover the content root at full size and start gone until show() is called;
    // the animated one is added last, so it is drawn above the other.
    val rootView: ViewGroup = findViewById(android.R.id.content)
    mNotDisappearTopToastView = MiniTopToastView(this).apply {
      gone()
    }
    rootView.addView(mNotDisappearTopToastView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    mAnimDisappearTopToastView = MiniTopToastView(this).apply {
      gone()
    }
    rootView.addView(mAnimDisappearTopToastView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // 注册fragment的生命周期回调
    supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycleLogger(), true)

    // Inside a game session a delegate is always fetched; outside, only if logged in or the login
    // impl is not M_PAY.
    if (!isInGameSession(this)) {
      val accountPref: AccountPrefUtil = AccountPrefUtil.getInstance()
      if (accountPref.isLoggedIn ||
          ServiceLocator.get(MiniPlatformManager::class.java).getLoginImpl() != LoginImpl.M_PAY) {
        activityDelegate = ServiceLocator.get(MiniPlatformManager::class.java).getActivityDelegate(this)
      }
    } else {
      activityDelegate = ServiceLocator.get(MiniPlatformManager::class.java).getActivityDelegate(this)
    }

    // The first fragment opens and the views exist before bus registration, so toast and
    // game-start events only reach a fully built screen.
    openFragment(QuickFragment())
    EventBusHolder.bus.register(this)
    intent
    // The shared flag keeps another HomeActivity from registering the same receiver a second time.
    if (!PipHomeKeyUtil.registered) {
      PipHomeKeyUtil.registered = true
      ownsHomeKeyReceiver = true
      CGApp.getApplication().registerReceiver(
          PipHomeKeyUtil.receiver,
          IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
      )
    }
    backPressHandler = PipServiceImpl()

  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // A null intent skips the delegate.
    intent?.let { activityDelegate?.onNewIntentDelegate(it) }

    // A TicketResponse under "ticket" triggers a game share, posted to rootLayout so it runs after
    // the current message; a null rootLayout skips it.
    val t = intent?.getSerializableExtra("ticket")
    if (t is TicketResponse) {
      rootLayout?.post {
        Logger2.info(tag(), "run after ${tag()} resume twice")
        ServiceLocator.get(MiniGameController::class.java).shareGame(this,
            "wjdlglr_minimkt", "mobile", "queue_dialog")
      }
    }
  }

  override fun onStart() {
    super.onStart()
    activityDelegate?.onCreateDelegate()
  }

  override fun onRestart() {
    super.onRestart()
    activityDelegate?.onStopDelegate()
  }

  override fun onPause() {
    super.onPause()
    activityDelegate?.onBackDelegate()
  }

  override fun onResume() {
    super.onResume()
    activityDelegate?.onResumeDelegate()
  }

  override fun onDestroy() {
    // Leaves the bus first, so no subscriber runs while the activity tears down.
    EventBusHolder.bus.unregister(this)
    activityDelegate?.onPauseDelegate()
    // An unregister failure is logged, not thrown, and the flag is still cleared below so a later
    // instance can register again.
    if (ownsHomeKeyReceiver && PipHomeKeyUtil.registered) {
      try {
        CGApp.getApplication().unregisterReceiver(PipHomeKeyUtil.receiver)
      } catch (e: Exception) {
        Logger2.error("PipHomeKeyUtil", e)
      }
    }
    if (ownsHomeKeyReceiver) PipHomeKeyUtil.registered = false
    super.onDestroy()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    activityDelegate?.onDestroyDelegate()
  }

  override fun onStop() {
    super.onStop()
    activityDelegate?.onStartDelegate()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    activityDelegate?.onActivityResultDelegate(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    activityDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // 查找当前可见的Fragment，并触发它的onRequestPermissionsResult回调
    val fragments = supportFragmentManager.fragments
    // An empty fragment list ends here; otherwise only visible BaseMiniFragments receive the
    // result.
    if (fragments.size == 0) {
      return
    }

    for (fragment in fragments) {
      if (fragment != null && fragment is BaseMiniFragment && (fragment as Fragment).isVisible) {
        (fragment as BaseMiniFragment).onRequestPermissionsResult(requestCode, permissions, grantResults)
      }
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    Logger2.info(tag(), "onConfigurationChanged, $newConfig")
    super.onConfigurationChanged(newConfig)
    activityDelegate?.onConfigurationChanged(newConfig)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    activityDelegate?.onSaveStateDelegate(outState)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    Logger2.info(tag(), "onWindowFocusChanged, $hasFocus")
    super.onWindowFocusChanged(hasFocus)
    previewItemSet = hasFocus
    activityDelegate?.onWindowFocusChanged(hasFocus)
  }

  @Subscribe("real start game")
  fun on(event: StartGameEvent) {
    // A MobileActivity launch opens here as a MobileGamingFragment carrying only the "request" extra.
    if (MobileActivity::class.java.name == event.mIntent.component?.className) {
      event.handled = true
      val intent = event.mIntent
      val f = MobileGamingFragment()
      val bundle = Bundle()
      bundle.putSerializable("request", intent.getSerializableExtra("request"))
      f.arguments = bundle
      openFragment(f)
    } else if ("com.netease.android.cloudgame.plugin.acg.ACGActivity" == event.mIntent.component?.className) {
      event.handled = true
      val f = ARouter.getInstance().build("/acg/ACGFragment").with(event.mIntent.extras).navigation()
      if (f is BaseMiniFragment) {
        openFragment(f)
      }
    }
  }

  @Subscribe("mini pay toast")
  fun on(event: ResponseMicroGuidedPayToast) {
    // In picture-in-picture mode (API 26 and up) the pay toast is dropped entirely, including its
    // show report.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode) {
      return
    }

    val highLightTexts = ArrayList<String>()
    // Splits on both the ASCII and the full-width comma and drops blank pieces; e.g. "VIP,，30%"
    // gives "VIP", "", "30%", and the empty piece is dropped.
    for (it in event.highLightText?.split(',', '，').orEmpty()) {
      if (!it.isBlank()) {
        highLightTexts.add(it)
      }
    }
    // guidedType 2 goes to the persistent view; every other type uses the animated one.
    val topToastView = if (event.guidedType == 2) mNotDisappearTopToastView else mAnimDisappearTopToastView
    val highlightColorSpans: MutableList<Any> = mutableListOf()
    var timerPrice: String? = null
    // Types other than 1, 2 and 3 report neither a show nor a click event.
    val eventName: String? = when (event.guidedType) {
      1 -> "show_free_guided_pay_toast"
      2 -> "show_member_guided_pay_toast"
      3 -> "show_viptime_guided_pay_toast"
      else -> null
    }
    val clickEventName: String? = when (event.guidedType) {
      1 -> "click_free_guided_pay_toast_btn"
      2 -> "click_member_guided_pay_toast_btn"
      3 -> "click_viptime_guided_pay_toast_btn"
      else -> null
    }
    // msg is highlighted first; the button part is appended only when btnText is not blank.
    val message = highlightText(event.msg, *highLightTexts.toTypedArray()).apply {
      if (!event.btnText.isNullOrBlank()) {
        // Portrait puts the button text on its own line; landscape separates it with four spaces.
        append(if (this@HomeActivity.isPortraitActivity()) "\n" else "    ")
        highlightColorSpans.add(ForegroundColorSpan(getColorRes(R.color.default_highlight_color)))
        highlightColorSpans.add(StyleSpan(Typeface.BOLD))
        // start marks where the button text begins, so both spans cover btnText plus discountText;
        // e.g. a 10-character msg plus "\n" gives start 11.
        val start = length
        append(event.btnText)
        if (!event.discountText.isNullOrBlank()) {
          append(event.discountText)
        }
        timerPrice = "${event.btnText}${event.discountText}"
        for (span in highlightColorSpans) {
          setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // 插图标
        val drawable: Drawable = getDrawableRes(R.drawable.mini_top_toast_enter_blue)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // The arrow icon is skipped only for guidedType 2 in a landscape activity.
        if (!this@HomeActivity.isLandscapeActivity() || event.guidedType != 2) {
          val imageSpan = CenteredImageSpan(drawable, 2.dpToPx(), 2.dpToPx(), (-1).dpToPx())
          val startImg = length
          // "<img>" is placeholder text that the image span draws over.
          append("<img>")
          setSpan(imageSpan, startImg, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
      }
    }
    // timerPrice stays null when no button part was appended, so btnText is then empty; the event
    // itself rides along as extra.
    val toastConfig = CommonDialogConfig(message, btnText = timerPrice ?: "", style = 2, listener = object : DialogActions.Listener {
      override fun onClick(view: View) {
        clickEventName?.also {
          EnhanceSdk.getReporter().reportUserAction(it)
        }
        val dialogHandler = ServiceLocator.get(MiniDialogHandler::class.java)
        // payType 0 and 1 pass through; any other value maps to -1.
        val payType = when (event.payType) {
          0 -> 0
          1 -> 1
          else -> -1
        }
        dialogHandler.showPayDialog(this@HomeActivity, payType = payType)
      }
    }, extra = event)
    // guidedType 2 gets Int.MAX_VALUE, the same never-timeout value that routes configs to the
    // persistent view.
    if (event.guidedType == 2) {
      toastConfig.timeoutMillis = Int.MAX_VALUE
    }
    // The show event is reported before the toast is displayed, and only for the three known
    // types.
    eventName?.also {
      EnhanceSdk.getReporter().reportUserAction(it)
    }
    topToastView.show(toastConfig)
  }
}

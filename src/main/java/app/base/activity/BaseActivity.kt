/*
 * Base activity that dresses a showing support action bar with a custom three-section bar, routes
 * request-code-1 results to a one-shot pendingCallback, and lets backPressHandler intercept
 * finishing. onCreate inflates the custom view and hands it to installActionBar, which subclasses
 * may override, and the resulting bar later receives title changes. backPressHandler is told of
 * start, stop, picture-in-picture changes and every back or finish attempt, and when its
 * enterFullscreen returns true the activity stays open.
 */
package app.base.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.log.Logger
import app.mini.MiniScreenController
import app.mini.PermissionResult
import app.ui.decoration.NormalActionBar
import app.ui.decoration.ThreeSectionActionBar
import com.netease.android.cloudgame.commonui.R as CommonR
import com.netease.android.cloudgame.plugin.R
import com.netease.android.cloudgame.utils.getColorRes
import com.netease.android.cloudgame.utils.getDrawableRes

/**
 * @description: Activity 基类
 * */

open class BaseActivity : AppCompatActivity() {

  interface ActivityResultCallback {
    fun onResult(resultCode: Int, data: Intent?)
  }

  /**
   * Key under which the saved-state bundle holds fragment state; onSaveInstanceState strips it.
   */
  private val fragmentsStateKey = "android:support:fragments"

  /**
   * Callbacks keyed by request code, consulted by onActivityResult for any code other than 1 and
   * cleared in onDestroy.
   */
  private val resultCallbacks = HashMap<Int, ActivityResultCallback>()

  private var actionBar: ThreeSectionActionBar? = null
  /**
   * Runs at most once per assignment: both result paths for request code 1 call it and then set it
   * to null.
   */
  var pendingCallback: PermissionResult? = null
  var backPressHandler: MiniScreenController? = null

  @SuppressLint("RestrictedApi")
  override fun finish() {
    // A true result from enterFullscreen cancels the finish; false or a null handler falls through
    // to the real finish.
    if (backPressHandler?.enterFullscreen(this) == true) {
      return
    }
    super.finish()
  }

  open fun installActionBar(container: View) {
    val titleDrawable = getDrawableRes(R.drawable.actionbar_bg)
    supportActionBar?.run {
      if (isShowing) {
        setBackgroundDrawable(titleDrawable)
      }
    }
    val statusColor = getColorRes(R.color.status_bar_color)
    window.statusBarColor = statusColor

    // The left button goes through onBackPressed rather than finish, so the handler check and any
    // subclass override of back handling still apply.
    actionBar = NormalActionBar(container).apply {
      container.findViewById<ImageView>(CommonR.id.actionbar_left_btn)
        .setOnClickListener {
          this@BaseActivity.onBackPressed()
        }
      setTitle(getString(R.string.app_name))
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    Logger.l(
      "BaseActivity",
      "onActivityResult, request $requestCode, result $resultCode, data == null ${data == null}"
    )
    // Request code 1 goes to pendingCallback; for any other code with no registered callback the
    // result is ignored.
    when (requestCode) {
      1 -> {
        pendingCallback?.checkPermission(this)
        pendingCallback = null
      }
      else -> {
        if (resultCallbacks.containsKey(requestCode)) {
          resultCallbacks[requestCode]?.onResult(resultCode, data)
        }
      }
    }
  }

  @SuppressLint("RestrictedApi")
  override fun onBackPressed() {
    if (backPressHandler?.enterFullscreen(this) == true) {
      return
    }
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    supportActionBar?.run {
      // The custom layout is installed only when a support action bar is showing; otherwise
      // installActionBar never runs, actionBar stays null and getNormalActionBar returns null.
      if (isShowing) {
        setDisplayShowCustomEnabled(true)
        setCustomView(R.layout.action_bar_container)
        elevation = 0f
        val container = customView
        installActionBar(container)
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    resultCallbacks.clear()
  }

  override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration?) {
    backPressHandler?.onScreenChanged(this, isInPictureInPictureMode, newConfig!!)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    when (requestCode) {
      1 -> {
        pendingCallback?.checkPermission(this)
        pendingCallback = null
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Without this entry a recreated activity does not get fragments restored from the saved
    // bundle.
    outState.remove(fragmentsStateKey)
  }

  @SuppressLint("RestrictedApi")
  override fun onStart() {
    // The handler is told before super.onStart, and in onStop before super.onStop.
    backPressHandler?.setFullscreen(true)
    super.onStart()
  }

  @SuppressLint("RestrictedApi")
  override fun onStop() {
    backPressHandler?.setFullscreen(false)
    super.onStop()
  }

  // Activity.setTitle (a web page's title) shows in the custom bar's title view.
  override fun onTitleChanged(title: CharSequence?, color: Int) {
    super.onTitleChanged(title, color)
    getNormalActionBar()?.setTitle(title)
  }

  fun getNormalActionBar(): NormalActionBar? {
    // Returns null when no bar was installed or an override installed a ThreeSectionActionBar of
    // another kind.
    return actionBar as? NormalActionBar
  }
}

/*
 * Single-container activity that hosts BaseMiniFragment screens in a full-size FrameLayout and
 * uses the fragment back stack as its navigation. openFragment replaces the container content and
 * pushes a back-stack entry. getTopFragment finds a visible BaseMiniFragment, which gets first
 * chance at key and touch events, back presses and activity results, and is told of user
 * interaction and leave hints. finish and back close the activity only when at most one entry
 * remains, otherwise they pop.
 */
package app.base.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import app.fragment.BaseMiniFragment
import app.log.Logger
import com.netease.android.cloudgame.plugin.R
import com.netease.android.cloudgame.utils.popBackStackAllowingLossState

private const val TAG = "BaseMiniActivity"

open class BaseMiniActivity : BaseActivity() {

  private var topFragment: BaseMiniFragment? = null

  var rootLayout: FrameLayout? = null

  @JvmField var previewItemSet: Boolean = false

  /**
   * 在 Activity 中的 KeyEvent 下发给 app 前获取
   */
  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    // A true return from the fragment consumes the event so the activity's normal dispatch never
    // sees it.
    return getTopFragment()?.onKeyEvent(event) == true || super.dispatchKeyEvent(event)
  }

  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    return getTopFragment()?.onMotionEvent(ev) == true || super.dispatchTouchEvent(ev)
  }

  @SuppressLint("RestrictedApi")
  override fun finish() {
    Logger.l(TAG, "finish, stack count=${supportFragmentManager.backStackEntryCount}")
    // For example a count of 3 pops to 2, while a count of 1 or 0 finishes through BaseActivity,
    // so backPressHandler can still keep the activity open.
    if (supportFragmentManager.backStackEntryCount <= 1) {
      super.finish()
    } else {
      supportFragmentManager.popBackStackAllowingLossState()
    }
  }

  /**
   * startActivityForResult 方式启动
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    getTopFragment()?.onResultReceived(requestCode, resultCode, data)
    super.onActivityResult(requestCode, resultCode, data)
  }

  @SuppressLint("RestrictedApi")
  override fun onBackPressed() {
    if (getTopFragment()?.onBackPressed() == true) {
      return
    }

    // super.finish reaches BaseActivity.finish and super.onBackPressed reaches
    // BaseActivity.onBackPressed, so both paths still pass the backPressHandler check.
    if (supportFragmentManager.backStackEntryCount <= 1) {
      super.finish()
    } else {
      super.onBackPressed()
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val rootLayout = FrameLayout(this).apply {
      id = R.id.base_fragment_layout_id
    }
    setContentView(rootLayout, FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

    this.rootLayout = rootLayout
  }

  override fun onUserInteraction() {
    getTopFragment()?.onFragmentShow()
    super.onUserInteraction()
  }

  override fun onUserLeaveHint() {
    getTopFragment()?.onFragmentHide()
    super.onUserLeaveHint()
  }

  @SuppressLint("RestrictedApi")
  fun openFragment(fragment: BaseMiniFragment) {
    if (fragment is GameFragment) {
      // A second GameFragment of the same class as a visible one is dropped; one of a different
      // class still replaces it.
      val alreadyFragment = supportFragmentManager.fragments.findLast { it is GameFragment && it.isVisible }
      if (alreadyFragment != null) {
        Logger.e("GameFragment", "already open $alreadyFragment, want open $fragment")
        if (fragment::class.java == alreadyFragment::class.java) {
          Logger.e("GameFragment", "same type, skip it")
          return
        }
      }
      topFragment = fragment
    }
    with(supportFragmentManager.beginTransaction()) {
      // The tag is the class name, so fragments of one class share a tag.
      replace(R.id.base_fragment_layout_id, fragment, fragment::class.java.name)
      addToBackStack(fragment.tag)
      commit()
    }
  }

  fun getTopFragment(): BaseMiniFragment? {
    // Returns the first visible match in the manager's list order, not necessarily the one added
    // last, or null if none is visible.
    supportFragmentManager.fragments.forEach {
      if (it != null && it is BaseMiniFragment && it.isVisible) {
        return it
      }
    }
    return null
  }
}

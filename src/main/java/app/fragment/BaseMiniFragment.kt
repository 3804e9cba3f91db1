/*
 * Base fragment that only attaches to a BaseMiniActivity, keeping it for getMiniActivity, and
 * offers empty hooks for key, touch, back, result and show or hide events; the Boolean hooks
 * return false unless a subclass overrides them. onDestroyView always calls onViewDetached after
 * the superclass has run.
 */
package app.fragment

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import app.base.activity.BaseMiniActivity

// Mini-package: app.fragment
open class BaseMiniFragment : Fragment() {
    private lateinit var miniActivity: BaseMiniActivity

    /**
     * Throws if read before onAttach, because the lateinit field is assigned only there.
     */
    fun getMiniActivity(): BaseMiniActivity = this.miniActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseMiniActivity) {
            this.miniActivity = context
        } else {
            throw IllegalAccessError("only call this at BaseMiniActivity's fragment")
        }
    }

    open fun onViewDetached() {
    }

    open fun onKeyEvent(event: KeyEvent): Boolean {
        return false
    }

    open fun onMotionEvent(event: MotionEvent): Boolean {
        return false
    }

    open fun onBackPressed(): Boolean {
        return false
    }

    open fun onResultReceived(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun onFragmentShow() {
    }

    open fun onFragmentHide() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDetached()
    }
}

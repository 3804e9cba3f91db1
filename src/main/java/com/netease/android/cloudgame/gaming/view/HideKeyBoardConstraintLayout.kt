/*
 * Layout that hides the soft keyboard when a touch goes down outside the focused EditText. On
 * every dispatch it looks up the hosting activity from the constructor context and only inspects
 * ACTION_DOWN. Whatever it decides, the event always goes on to the normal ConstraintLayout
 * dispatch, so children still receive the touch.
 */
package com.netease.android.cloudgame.gaming.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintLayout

import gaming.touch.ActivityUtils

class HideKeyBoardConstraintLayout
constructor(val ctx: Context, val attrs: AttributeSet?) : ConstraintLayout(ctx, attrs, 0) {

    val defStyleAttr = -1
    val defStyleRes = -1

    public override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val activity = ActivityUtils.getActivity(ctx)
        if (activity != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
                val v: View? = activity.currentFocus
                // Stays false when focus is absent or is not an EditText, so the keyboard is left
                // alone then.
                var isNeedHide = false
                if (v != null && v is EditText) {
                    val l = intArrayOf(0, 0)
                    v.getLocationInWindow(l)
                    val left: Int = l[0]
                    val top: Int = l[1]
                    val bottom: Int = top + v.height
                    val right: Int = left + v.width
                    // Comparisons are strict, so a touch exactly on an edge counts as outside and
                    // hides the keyboard.
                    if (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom) {
                        isNeedHide = false
                    } else {
                        isNeedHide = true;
                    }
                }
                if (isNeedHide) {
                    // Hiding needs a window token; a view without one is skipped silently.
                    v?.windowToken?.apply {
                        val imm = activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE
                        ) as InputMethodManager
                        imm.hideSoftInputFromWindow(this, InputMethodManager.HIDE_NOT_ALWAYS)
                    }

                }
            }
            return super.dispatchTouchEvent(ev)

        } else {
            return super.dispatchTouchEvent(ev)
        }
    }
}

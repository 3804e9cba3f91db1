/*
 * Relaunches the app's launch intent with the tap's extras copied onto it, so the start screen
 * receives them. It finishes in every case, even when there is no launch intent.
 */
package com.netease.android.cloud.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Target of a notice tap: brings the app's start screen to the front, then closes. */
class NotifyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.extras?.let(it::putExtras)
            startActivity(it)
        }
        finish()
    }
}

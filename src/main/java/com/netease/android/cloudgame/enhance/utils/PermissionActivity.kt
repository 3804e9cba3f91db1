/*
 * Passes a permission request through a static slot. start stores the PermissionResult and
 * launches this activity in a new task. onCreate asks for the permission, and the result callback
 * hands the activity to checkPermission, clears the slot and finishes.
 */
package com.netease.android.cloudgame.enhance.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import app.mini.PermissionResult
import com.netease.android.cloudgame.application.CGApp

/** A see-through activity that asks one runtime permission for a caller that is not a BaseActivity. */
class PermissionActivity : Activity() {
    companion object {
        private var pending: PermissionResult? = null

        @JvmStatic
        fun start(permission: String?, request: PermissionResult) {
            // Only one request is held; a later start replaces an earlier one still waiting for
            // its result.
            pending = request
            CGApp.getContext().startActivity(Intent(CGApp.getContext(), PermissionActivity::class.java)
                .putExtra("permission", permission).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityCompat.requestPermissions(this, arrayOf(intent.getStringExtra("permission")), 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        pending?.checkPermission(this)
        pending = null
        finish()
    }
}

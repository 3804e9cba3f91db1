/*
 * Turns an upgrade-check result into a user action: onUpdate when an upgrade exists, otherwise
 * onLater, whatever isNewVersion is.
 */
package app.mini.ui

import app.mini.ui.UpgradeDialogController.ActionCallback
import app.mini.ui.UpgradeDialogController.ResultCallback

/**
 * 升级回调转发器
 */
class UpgradeCallbackAdapter(private val callback: ActionCallback) : ResultCallback {
    override fun onResult(isNewVersion: Boolean, hasUpgrade: Boolean) {
        if (hasUpgrade) {
            callback.onUpdate()
        } else {
            callback.onLater()
        }
    }
}

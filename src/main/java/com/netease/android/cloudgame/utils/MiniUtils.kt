/*
 * Installs and launches game APKs either directly on the device or inside a virtual app space.
 * installPackage chooses the route: the host's own package goes to the callback or the system
 * installer, another named package goes to VirtualAppService with an InstallCallback, and no
 * package name falls back to the system installer. launchOrInstall and installWhenReady prefer a
 * device install, then a virtual-space launch, then installation. VirtualAppController.vaReady is
 * set just before prepareLaunch and cleared when InstallCallback receives the result.
 */
package com.netease.android.cloudgame.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.view.View
import app.settings.MiniConfig2
import app.log.Logger2
import app.core.ServiceLocator
import app.mini.VirtualAppController
import app.mini.VirtualAppService
import app.ui.dialog.DialogFactory
import app.util.PackageUtils
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.R
import java.io.File
import androidx.core.content.FileProvider
import common.ui.ToastUtils

object MiniUtils {

    /**
     * Resolves lazily to "<external files dir>/enhance", or null when external storage is
     * unavailable.
     */
    private val apkFilePath: String? by lazy {
        CGApp.getApplicationContext().getExternalFilesDir(null)?.absolutePath?.let {
            "$it${File.separator}enhance"
        }
    }

    /**
     * 安装apk
     */
    fun installApk(context: Context?, apk: File) {
        if (!apk.exists()) {
            return
        }
        if (context == null) return
        Logger2.info("MiniUtils", "defaultInstall, absolutePath = ${apk.absolutePath}")
        if (Build.VERSION.SDK_INT < 24) {
            try {
                val i = Intent(Intent.ACTION_VIEW)
                i.setDataAndType(Uri.parse("file://" + apk.path), "application/vnd.android.package-archive")
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
            } catch (e: Exception) {
            }
        } else {
            var uri: Uri
            try {
                val currentApkPkg = context.packageName
                Logger2.info("MiniUtils", "defaultInstall, current packageName : $currentApkPkg")
                uri = FileProvider.getUriForFile(context, PackageUtils.getAuthority(), apk)
            } catch (e: IllegalArgumentException) {
                // When FileProvider cannot map the file, the VM policy is reset to an empty one so
                // that a plain file uri can be passed.
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                uri = Uri.fromFile(apk)
            } catch (e: Throwable) {
                // Any other error is logged and the installer is not started.
                Logger2.error("MiniUtils", e)
                return
            }
            try {
                val i = Intent("android.intent.action.VIEW")
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                i.setDataAndType(uri, "application/vnd.android.package-archive")
                context.startActivity(i)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 直接启动apk
     */
    fun launchPackage(context: Context?, pkgName: String?) {
        if (!pkgName.isNullOrEmpty() && context != null) {
            // A null intent, meaning no launchable activity, is silently ignored.
            val intent = context.packageManager.getLaunchIntentForPackage(pkgName)
            if (intent != null) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                context.startActivity(intent)
            }
        }
    }

    /**
     * 获取游戏apk的md5
     */
    fun getApkMd5(): String {
        val appInfo = CGApp.getApplicationContext().packageManager.getApplicationInfo(CGApp.getApplicationContext().packageName, PackageManager.GET_META_DATA)
        // Yields an empty string when the "game_apk_md5" key is absent.
        return appInfo.metaData.getString("game_apk_md5") ?: ""
    }

    /**
     * 安装apk
     */
    fun installPackage(context: Context?, apk: File, pkgName: String? = null, callback: (() -> Unit)? = null) {
        if (!apk.exists()) {
            return
        }
        if (context == null) return
        // 目标包名与当前应用相同
        if (context.packageName == pkgName) {
            // For the host package, a supplied callback replaces the system installer.
            if (callback != null) {
                callback.invoke()
            } else {
                installApk(context, apk)
            }
            return
        }
        // 其他游戏应用，安装到虚拟空间
        if (pkgName != null) {
            if (VirtualAppController.isVaInstalled(pkgName)) {
                // Already installed in the virtual space: returns without installing or invoking
                // the callback.
                return
            }
            val path = apk.absolutePath
            // The wrapper shadows the lambda parameter; the lambda is still run by InstallCallback
            // on failure.
            val callback = InstallCallback(pkgName, pkgName, apk, callback, context)
            if (VirtualAppController.isVaAvailable()) {
                VirtualAppController.initVa()
                VirtualAppController.vaReady = true
                ServiceLocator.getService(VirtualAppService::class.java).prepareLaunch(path, callback)
            } else {
                // Code -1 reaches the else branch of InstallCallback, so the system installer or
                // the caller's callback runs.
                callback.onResult(false, -1)
            }
        } else if (callback != null) {
            callback.invoke()
        } else {
            installApk(context, apk)
        }
    }

    /**
     * 游戏应用已安装或者在虚拟空间中已安装
     */
    fun isPackageAvailable(context: Context?, pkgName: String?): Boolean {
        if (pkgName.isNullOrEmpty() || context == null) return false
        // The virtual-space check comes first, so a package found there counts even if it is the
        // host's own name; otherwise the host package is never treated as available.
        if (VirtualAppController.isVaInstalled(pkgName)) return true
        if (context.packageName == pkgName) return false
        try {
            context.packageManager.getApplicationInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return true
    }

    /**
     * 游戏应用已安装到本机
     */
    fun isPackageInstalled(context: Context?, pkgName: String?): Boolean {
        // The host's own package is reported as not installed, so launchOrInstall never relaunches
        // the host app.
        if (context?.packageName?.equals(pkgName) == true) return false
        try {
            context?.packageManager?.getApplicationInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }

    /**
     * 游戏应用已安装到本机，则直接打开
     * 否则，虚拟空间可用且游戏应用已在其中安装时，通过虚拟空间启动
     */
    fun launchOrInstall(context: Context?, apk: File, pkgName: String?) {
        if (isPackageInstalled(context, pkgName)) {
            launchPackage(context, pkgName)
        } else if (VirtualAppController.isVaAvailable() && VirtualAppController.isVaInstalled(pkgName ?: "")) {
            installWhenReady(context, apk, pkgName)
        } else {
            // Not installed anywhere yet, so install the apk.
            installPackage(context, apk, pkgName)
        }
    }

    /**
     * 通过虚拟空间启动游戏应用，失败时打开本机已安装的应用，未安装则安装apk
     */
    fun installWhenReady(context: Context?, apk: File, pkgName: String?) {
        if (pkgName.isNullOrEmpty() || context == null) return
        VirtualAppController.launchVa(pkgName, object : VirtualAppService.VirtualAppCallback {
            override fun onResult(success: Boolean, code: Int) {
                // Only failure is handled here; a successful virtual-space launch needs nothing
                // more.
                if (!success) {
                    if (isPackageInstalled(context, pkgName)) {
                        launchPackage(context, pkgName)
                    } else {
                        installApk(context, apk)
                    }
                }
            }
        })
    }

    class InstallCallback(private val packageName: String,
                          packageName1: String,
                          private val apk: File,
                          private val callback: (() -> Unit)?,
                          private val context: Context
    ) : VirtualAppService.VirtualAppCallback {
        override fun onResult(success: Boolean, code: Int) {
            VirtualAppController.vaReady = false
            if (!success) {
                when (code) {
                    // Code 6 (no space) only shows a toast, with neither the installer nor the
                    // callback run.
                    6 -> ToastUtils.showToast(R.string.general_va_install_no_space)
                    else -> if (callback == null) {
                        installApk(context, apk)
                    } else {
                        callback.invoke()
                    }
                }
            } else if (!MiniConfig2.getBoolean("mini", "complete_package_install_redmine_no_pop_up", false)) {
                //成功
                context.getActivityFromContext()?.let {
                    DialogFactory.instance.createDialog(it, "", "您已安装正式版游戏，是否进入正式版？",
                            "确定", "继续游戏", View.OnClickListener {
                        // Confirming launches the game through the virtual space; the dialog
                        // cannot be dismissed, so the user must pick one of the two buttons.
                        installWhenReady(context, apk, packageName)
                    }, View.OnClickListener { }).apply {
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                    }.show()
                }
            }
        }
    }
}

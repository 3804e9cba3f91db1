/*
 * Finds this process's name, first from Application.getProcessName and otherwise by matching the
 * pid among ActivityManager's running processes, and compares it with the package name to tell the
 * main process. exit ends the current process.
 */
package app.core.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import com.netease.android.cloudgame.application.CGApp

/** Which process of the app this is, and leaving it. */
object ProcessUtil {

    /** The current process name, or null when the system does not know it. */
    @JvmStatic
    fun getProcessName(): String? {
        // A non-null name returns at once, so ActivityManager is asked only when it is null.
        Application.getProcessName()?.let { return it }
        val manager = CGApp.getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        // runningAppProcesses may be null, and no matching pid also gives null, so isMainProcess
        // is then false.
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /** The main (UI) process is the one named after the package. */
    @JvmStatic
    fun isMainProcess(context: Context = CGApp.getContext()): Boolean =
        context.packageName == getProcessName()

    @JvmStatic
    fun isUiProcess(): Boolean = isMainProcess()

    @JvmStatic
    fun exit() {
        // killProcess normally ends the process at once; System.exit follows as a second way out.
        Process.killProcess(Process.myPid())
        System.exit(0)
    }
}

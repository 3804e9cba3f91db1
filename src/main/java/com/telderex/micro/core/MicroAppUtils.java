/*
 * Static helpers that record app-level statistics. globeAppStatics registers activity lifecycle
 * callbacks once, and only in the main process. conversionStatics runs on the disk-IO executor: it
 * works out the download or install state, sends an app_start event, stores the start timestamps
 * and sends restart_success once. appExitStatics turns the time since that stored start into whole
 * minutes. Because the timestamps are set on a background thread, the getters and appExitStatics
 * see 0 until that task has run.
 */
package com.telderex.micro.core;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.tencent.tinker.lib.tinker.Tinker;
import com.telderex.config.YiKeConfig;
import com.telderex.micro.lifecycle.MicroLifecycleCallbacks;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.NetworkUtil;
import com.telderex.micro.tools.ProcessUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.sdk.EventTrack;
import com.telderex.utils.SharedPrefs;

public class MicroAppUtils {

  private static long mStartElapsedRealtime; // 启动时间（系统开机到现在经过的系统相对时间，包含系统深度睡眠的时间）
  private static long mStartCurrentTimeMillis; // 启动时的系统时间
  private static boolean isInit;

  /**
   * 全局的初始化
   */
  public static void globeAppStatics(Application application) {
    //注意application onCreate方法在每个进程中（多进程）都会执行，因此适当做下区分。
    if (!ProcessUtil.isMainProcess(application)){
      return;
    }
    // Repeated calls in the main process return here, so the lifecycle callbacks are registered
    // only once.
    if (isInit) {
      return;
    }
    isInit = true;
    application.registerActivityLifecycleCallbacks(new MicroLifecycleCallbacks());
  }

  /**
   * 应用程序退出统计
   */
  public static void appExitStatics() {
    // Stays 0 when conversionStatics has not yet set the start time. Otherwise integer division
    // truncates, so 150000 ms gives 2 minutes.
    int exitMinutes = 0;
    if (mStartElapsedRealtime > 0) {
      long exitElapsedRealtime = SystemClock.elapsedRealtime();
      long diffTime = exitElapsedRealtime - mStartElapsedRealtime;
      if (diffTime > 0) {
        exitMinutes = (int) (diffTime / 1000 / 60);
      }
    }
    Bundle bundle = new Bundle();
    bundle.putInt("time_min", exitMinutes);
    EventTrack.event("app_exit", bundle);
  }

  /**
   * 应用启动埋点
   */
  public static void conversionStatics() {

    Runnable runnable = new Runnable() {
      public void run() {
        boolean isInstalledLocal = MicroManager.isLocalGameReady(MicroContextHolder.context);
        boolean isNewVersion = YiKeConfig.isOneOrTinkerInstall();
        boolean isDownloading = SharePrefsUtil.readValue(MicroContextHolder.context, "download_state").equals("1");
        boolean isFinish = SharePrefsUtil.readValue(MicroContextHolder.context, "install_finished").equals(String.valueOf(true));
        // 1：未下载，2：下载中，3：已完成
        int state;
        // In one-install or Tinker mode, the state depends only on whether the local game is
        // ready. Otherwise it comes from stored flags: install_finished other than "true" and
        // download_state "1" gives 2, both unset gives 1, and install_finished "true" gives 3.
        if (isNewVersion) {
          if (!isInstalledLocal) {
            state = 1;
          } else {
            state = 3;
          }
        } else {
          if (!isFinish) {
            state = 1;
            if (isDownloading) {//未下载完成
              state = 2;
            }
          } else {
            state = 3;
          }
        }

        EventTrack.setNetworkType(NetworkUtil.getNetworkActive(MicroContextHolder.context));
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        EventTrack.event("app_start", bundle);
        mStartElapsedRealtime = SystemClock.elapsedRealtime();
        mStartCurrentTimeMillis = System.currentTimeMillis();
        // The zero check means only the first recorded launch is saved; later launches leave the
        // stored values unchanged.
        if (SharedPrefs.getLong("start_elapsed_real_time", 0) == 0) {
          SharedPrefs.putLong("start_elapsed_real_time", mStartElapsedRealtime);
        }
        if (SharedPrefs.getLong("start_current_time", 0) == 0) {
          SharedPrefs.putLong("start_current_time", mStartCurrentTimeMillis);
        }
        boolean firstRestartSuccess = true;
        // 统计一次性安装模式的重启成功情况
        if (YiKeConfig.isSupportOneInstall()) {
          if (isInstalledLocal && !(SharePrefsUtil.readValue(MicroContextHolder.context, "restart_success").equalsIgnoreCase(String.valueOf(true)))) {
            //在本地记录重启成功
            SharePrefsUtil.writeKeyValue(MicroContextHolder.context, "restart_success", String.valueOf(firstRestartSuccess));
            EventTrack.event("restart_success");
          }
          // 统计 Tinker 安装模式的重启成功情况
        } else if (YiKeConfig.isSupportTinkerInstall()) {
          // In Tinker mode, success means Tinker reports a loaded patch rather than the local game
          // being ready.
          Tinker tinker = Tinker.with(MicroContextHolder.context);
          if (tinker.isTinkerLoaded() && !(SharePrefsUtil.readValue(MicroContextHolder.context, "restart_success").equalsIgnoreCase(String.valueOf(true)))) {
            // 在本地记录重启成功
            SharePrefsUtil.writeKeyValue(MicroContextHolder.context, "restart_success", String.valueOf(firstRestartSuccess));
            EventTrack.event("restart_success");
          }
        }
      }
    };
    AppExecutors.diskIO().execute(runnable);
  }

  public static long getStartCurrentTimeMillis() {
    return mStartCurrentTimeMillis;
  }

  public static long getStartElapsedRealtime() {
    return mStartElapsedRealtime;
  }
}

/*
 * Every hook calls Tinker's default handler first, then maps the code it is given to its own
 * report code. Success and load cost go in the 400s, exceptions in the 250s, missing or mismatched
 * files in the 300s, package checks in 350 to 358, interpret mode in 450 to 452, and patch
 * listener failures in 71 to 81. Codes with no case report nothing, except in onLoadException,
 * where they still go to TinkerErrorReporter.
 */
package com.telderex.micro.hotsdk.reporter;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.lib.util.TinkerLog;
import com.telderex.micro.patch.TinkerErrorReporter;
import com.telderex.micro.patch.PatchReportHolder;

import java.io.File;

/**
 * Tinker load reporter that turns each load outcome into a numeric code for
 * PatchReportHolder.listener. Every hook runs Tinker's default handling first and reports nothing
 * when no reporter is set.
 */
public class YiKeLoadReporter extends DefaultLoadReporter {

    public YiKeLoadReporter(Context context) {
        super(context);
    }
    /**
     * 加载结果回调
     * @param patchFile         补丁文件路径
     * @param loadCode          加载结果码
     * @param loadCostMs        加载所花费的时间，单位毫秒
     */
    @Override
    public void onLoadResult(File patchFile, int loadCode, long loadCostMs) {
        super.onLoadResult(patchFile, loadCode, loadCostMs);
        // Load code 0 is success. It reports 6, then a cost bucket, but only when a listener is
        // set.
        if(loadCode == 0) {
            /**
             * 加载补丁成功，并上报成功
             */
            if(PatchReportHolder.listener != null) {
                PatchReportHolder.listener.onPatchResult(6);
                if(loadCostMs < 0) {
                    TinkerLog.e("Tinker.YiKeTinkerReport", "hp_report report load cost failed, invalid cost");
                } else {
                    // Buckets are inclusive at the top: 300 ms gives 400, 750 ms gives 401, 3000
                    // ms gives 402, 4500 ms gives 403 and 6000 ms gives 404. A negative cost is
                    // logged and no bucket is sent.
                    int score = 0;
                    if(loadCostMs <= 500) {
                        score = 400;
                    } else if(loadCostMs <= 1000) {
                        score = 401;
                    } else if(loadCostMs <= 3000) {
                        score = 402;
                    } else if(loadCostMs <= 5000) {
                        score = 403;
                    } else {
                        score = 404;
                    }
                    PatchReportHolder.listener.onPatchResult(score);
                }
            }
        }
        Looper.getMainLooper();
        // Whatever the load code, an idle handler is added to the calling thread's queue.
        // Returning false removes it after one run. If UpgradePatchRetry reports a retried load,
        // it sends 10, provided a listener is set when the queue goes idle.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                final UpgradePatchRetry upgradePatchProcessor = UpgradePatchRetry.getInstance(context);
                if (upgradePatchProcessor.onPatchRetryLoad()) {
                    if(PatchReportHolder.listener != null) {
                        PatchReportHolder.listener.onPatchResult(10);
                    }
                }
                return false; // one shot Idler.
            }
        });
    }

    /**
     * 加载异常回调
     * @param e             异常
     * @param errorCode     异常时的错误码
     */
    @Override
    public void onLoadException(Throwable e, int errorCode) {
        super.onLoadException(e, errorCode);
        if(PatchReportHolder.listener == null) {
            return;
        }
        // 校验失败时不上报异常详情
        boolean needReport = false;
        // -1 maps to 250 and -4 to 251. -2 and -3 split on the exception message into a check
        // failure (253, 255) or a reflect failure (252, 254). Check failures are only logged and
        // not sent to TinkerErrorReporter.
        switch (errorCode) {
            case -4:
                PatchReportHolder.listener.onPatchResult(251);
                needReport = true;
                break;
            case -3:
                if(e.getMessage().contains("checkResInstall failed")) {
                    PatchReportHolder.listener.onPatchResult(255);
                    TinkerLog.e("Tinker.YiKeTinkerReport", "tinker res check fail:" + e.getMessage());
                } else {
                    PatchReportHolder.listener.onPatchResult(254);
                    TinkerLog.e("Tinker.YiKeTinkerReport", "tinker res reflect fail:" + e.getMessage());
                    needReport = true;
                }
                break;
            case -2:
                if(e.getMessage().contains("checkDexInstall failed")) {
                    PatchReportHolder.listener.onPatchResult(253);
                    TinkerLog.e("Tinker.YiKeTinkerReport", "tinker dex check fail:" + e.getMessage());
                } else {
                    PatchReportHolder.listener.onPatchResult(252);
                    TinkerLog.e("Tinker.YiKeTinkerReport", "tinker dex reflect fail:" + e.getMessage());
                    needReport = true;
                }
                break;
            case -1:
                PatchReportHolder.listener.onPatchResult(250);
                needReport = true;
                break;
            // An unknown error code sends no report code, but the exception still goes to
            // TinkerErrorReporter.
            default:
                needReport = true;
                break;
        }
        if(needReport) {
            TinkerErrorReporter.report(e);
        }
    }

    /**
     * 补丁文件md5校验不一致回调
     * @param fileName  文件名
     * @param errorCode 错误码
     */
    @Override
    public void onLoadFileMd5Mismatch(File fileName, int errorCode) {
        super.onLoadFileMd5Mismatch(fileName, errorCode);
        if(PatchReportHolder.listener == null) {
            return;
        }
        // Only errorCode 3, 5 and 6 are mapped, to 300, 301 and 302. Other codes report nothing.
        switch (errorCode) {
            case 3:
                PatchReportHolder.listener.onPatchResult(300);
                break;
            case 5:
                PatchReportHolder.listener.onPatchResult(301);
                break;
            case 6:
                PatchReportHolder.listener.onPatchResult(302);
                break;
        }
    }

    /**
     * 补丁文件内容不完整
     * @param directory 文件路径
     * @param errorCode 错误码
     * @param isDirectory 是否是文件夹
     */
    @Override
    public void onLoadFileNotFound(File directory, int errorCode, boolean isDirectory) {
        super.onLoadFileNotFound(directory, errorCode, isDirectory);
        if(PatchReportHolder.listener == null) {
            return;
        }
        // The mapping is not in order: 1 gives 305, 2 gives 306, 3 gives 303, 4 gives 307, 5 gives
        // 304 and 6 gives 308.
        switch (errorCode) {
            case 1:
                PatchReportHolder.listener.onPatchResult(305);
                break;
            case 2:
                PatchReportHolder.listener.onPatchResult(306);
                break;
            case 3:
                PatchReportHolder.listener.onPatchResult(303);
                break;
            case 4:
                PatchReportHolder.listener.onPatchResult(307);
                break;
            case 5:
                PatchReportHolder.listener.onPatchResult(304);
                break;
            case 6:
                PatchReportHolder.listener.onPatchResult(308);
                break;
        }
    }

    /**
     * tinker_info文件被修改
     * @param oldVer old patch version
     * @param newVer new patch version
     * @param patchDirectory 补丁目录
     */
    @Override
    public void onLoadPatchInfoCorrupted(String oldVer, String newVer, File patchDirectory) {
        super.onLoadPatchInfoCorrupted(oldVer, newVer, patchDirectory);
        if(PatchReportHolder.listener == null) {
            return;
        }
        // Sends 309 whatever the versions and directory are.
        PatchReportHolder.listener.onPatchResult(309);

    }

    /**
     * 解释模式加载回调
     * @param patchType 类型
     * @param e 异常
     */
    @Override
    public void onLoadInterpret(int patchType, Throwable e) {
        super.onLoadInterpret(patchType, e);
        if(PatchReportHolder.listener == null) {
            return;
        }
        // Types 2 and 1 report 451 and 450 and also forward the exception. Type 0 reports 452
        // without forwarding it.
        switch (patchType) {
            case 2:
                PatchReportHolder.listener.onPatchResult(451);
                TinkerErrorReporter.report(e);
                break;
            case 1:
                PatchReportHolder.listener.onPatchResult(450);
                TinkerErrorReporter.report(e);
                break;
            case 0:
                PatchReportHolder.listener.onPatchResult(452);
                break;
        }
    }

    /**
     * 补丁包检查失败回调
     * @param patchFile 补丁文件
     * @param errorCode 错误码
     */
    @Override
    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        super.onLoadPackageCheckFail(patchFile, errorCode);
        if(PatchReportHolder.listener == null) {
            return;
        }
        // -1 and -3 to -9 map in order to 350 to 355 and 357 to 358, while -2 maps to 356.
        // Unlisted codes report nothing.
        switch (errorCode) {
            case -1:
                PatchReportHolder.listener.onPatchResult(350);
                break;
            case -3:
                PatchReportHolder.listener.onPatchResult(351);
                break;
            case -4:
                PatchReportHolder.listener.onPatchResult(352);
                break;
            case -5:
                PatchReportHolder.listener.onPatchResult(353);
                break;
            case -6:
                PatchReportHolder.listener.onPatchResult(354);
                break;
            case -7:
                PatchReportHolder.listener.onPatchResult(355);
                break;
            case -2:
                PatchReportHolder.listener.onPatchResult(356);
                break;
            case -8:
                PatchReportHolder.listener.onPatchResult(357);
                break;
            case -9:
                PatchReportHolder.listener.onPatchResult(358);
                break;
        }
    }

    /**
     * 补丁监听器接收失败回调
     * @param patchFile 补丁文件
     * @param errorCode 错误码
     */
    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        super.onLoadPatchListenerReceiveFail(patchFile, errorCode);
        if(PatchReportHolder.listener == null) {
            return;
        }
        // Each listed code gets its own value from 71 to 81. -21, -22, -23 and -24 map to 76, 78,
        // 79 and 80, the same values YiKePatchListener.patchCheck returns for low disk space, low
        // memory class, repeated errors and an unsupported platform.
        switch (errorCode) {
            case -1:
                PatchReportHolder.listener.onPatchResult(71);
                break;
            case -3:
                PatchReportHolder.listener.onPatchResult(72);
                break;
            case -4:
                PatchReportHolder.listener.onPatchResult(73);
                break;
            case -2:
                PatchReportHolder.listener.onPatchResult(74);
                break;
            case -20:
                PatchReportHolder.listener.onPatchResult(75);
                break;
            case -21:
                PatchReportHolder.listener.onPatchResult(76);
                break;
            case -6:
                PatchReportHolder.listener.onPatchResult(77);
                break;
            case -22:
                PatchReportHolder.listener.onPatchResult(78);
                break;
            case -23:
                PatchReportHolder.listener.onPatchResult(79);
                break;
            case -24:
                PatchReportHolder.listener.onPatchResult(80);
                break;
            case -5:
                PatchReportHolder.listener.onPatchResult(81);
                break;
        }
    }

    /**
     * 补丁版本变化回调
     * @param origin        origin patch version
     * @param coming        new patch version
     * @param patchFile     补丁文件路径
     * @param patchVersion  补丁文件版本
     */
    @Override
    public void onLoadPatchVersionChanged(String origin, String coming, File patchFile, String patchVersion) {
        // Adds nothing beyond Tinker's default handling, and sends no report code.
        super.onLoadPatchVersionChanged(origin, coming, patchFile, patchVersion);
    }
}

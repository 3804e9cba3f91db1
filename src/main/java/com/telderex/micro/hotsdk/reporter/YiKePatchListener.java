/*
 * Extends Tinker's patch check with device and package conditions, each run only while the result
 * is still 0, so the first failing check sets the code. The order is the default check, then
 * memory class of at least 45 (else -22), then more than 60 MB free on the data partition (else
 * -21), then fewer than 3 recorded errors for this patch md5 (else -23), then a platform property
 * equal to "all" (else -24). Every call sends 2 and 70 to the report listener, plus 3 when the
 * patch passes.
 */
package com.telderex.micro.hotsdk.reporter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tencent.tinker.lib.util.TinkerLog;
import com.telderex.micro.patch.PatchReportHolder;

import java.io.File;
import java.util.Properties;

public class YiKePatchListener extends DefaultPatchListener {
    /**
     * Memory class in megabytes, read once from ActivityManager when the listener is created and
     * reused for every check.
     */
    public final int maxMemoryClass;

    public YiKePatchListener(Context context) {
        super(context);
        // 初始化，读出application的一些配置

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        maxMemoryClass = activityManager.getMemoryClass();

        TinkerLog.i("Tinker.YiKePatchListener", "application maxMemory:" + maxMemoryClass);
    }

    /**
     * @param path Patch文件
     * @param newPatchMd5 Patch文件计算出来的md5
     * @return 检查结果码
     */
    @Override
    public int patchCheck(String path, String newPatchMd5) {
        // The default check runs first, and the extra checks below only run if it returned 0.
        File patchFile = new File(path);
        TinkerLog.i("Tinker.YiKePatchListener", "receive a patch file: %s, file size:%d", path, SharePatchFileUtil.getFileOrDirectorySize(patchFile));
        int returnCode = super.patchCheck(path, newPatchMd5);
        if (returnCode == 0) {
            // 最大内存分类小于45时不支持
            if (maxMemoryClass < 45) {
                returnCode = -22;
            } else {
                long availableSize = 0L;
                long totalSize;
                try {
                    File dataDirectory = Environment.getDataDirectory();
                    StatFs statFs = new StatFs(dataDirectory.getPath());
                    // Each int is cast to long before multiplying so that large partitions do not
                    // overflow. The limit 62914560 equals 60 × 1024 × 1024 bytes.
                    availableSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                    totalSize = (long) statFs.getBlockCount() * statFs.getBlockSize();
                } catch (Exception e) {
                    // If StatFs fails, totalSize is 0, which makes the check below return -21.
                    totalSize = 0L;
                }
                // 可用空间需大于60M
                if (!(totalSize != 0L && availableSize > 62914560L)) {
                    returnCode = -21;
                } else {
                    returnCode = 0;
                }
            }
        }

        if (returnCode == 0) {
            // 连续多次出问题，就不再生效补丁包
            SharedPreferences preferences = context.getSharedPreferences("tinker_share_config", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // The count is keyed by the patch md5 in a multi-process preferences file, so a
            // different patch starts at 0. A value of 3 or more blocks this patch.
            int errorCount = preferences.getInt(newPatchMd5, 0);
            if (errorCount >= 3) {
                returnCode = -23;
            }
        }

        if (returnCode == 0) {
            // 仅只支持all
            // 这里检测Patch包的配置
            Properties properties = ShareTinkerInternals.fastGetPatchPackageMeta(patchFile);
            if(properties != null) {
                String platform = properties.getProperty("platform");
                TinkerLog.i("Tinker.YiKePatchListener", "get platform:" + platform);
                // check platform
                if (platform == null || !platform.equals("all")) {
                    returnCode = -24;
                }
            } else {
                // 这里直接返回不支持
                returnCode = -24;
            }
        }
        // 2 and 70 are sent on every call, pass or fail, and 3 only when returnCode is still 0.
        if(PatchReportHolder.listener != null) {
            PatchReportHolder.listener.onPatchResult(2);
            PatchReportHolder.listener.onPatchResult(70);
            if(returnCode == 0) {
                PatchReportHolder.listener.onPatchResult(3);
            }
        }
        return returnCode;
    }
}

package com.telderex.interfaces;

/**
 * 热更新补丁监听器
 */
public interface MicroHotUpdateListener {

    void onDownloadStart();

    void onDownloadSuccess(String filePath);

    void onDownloadFailed(int errorCode, String errorMessage);

    /**
     * 下载中，实时返回结果
     *
     * @param downloadSize    已经下载的字节大小
     * @param totalSize       资源总大小
     * @param downloadPercent 实时进度百分比
     */
    void onDownloadRunning(float downloadPercent, long downloadSize, long totalSize);

    /**
     * Unlike onDownloadFailed, a patch failure reports only a text reason, with no error code.
     */
    void onApplyPatchStart();

    void onPatchSuccess();

    void onPatchFailed(String reason);


}

/*
 * Logs the outcome of a success-rate upload at debug level, with error code and message on
 * failure; nothing is retried or returned.
 */
package app.onekey.report;

import com.netease.nis.basesdk.HttpUtil;
import com.netease.nis.basesdk.Logger;

/**
 * 上传回调
 */
public class UploadCallback implements HttpUtil.ResponseCallBack {
    @Override
    public void onError(int errorCode, String msg) {
        Logger.d("上传成功率信息失败" + ", error code:" + errorCode + " msg:" + msg);
    }

    @Override
    public void onSuccess(String responseBody) {
        Logger.d("上传成功率信息成功");
    }
}

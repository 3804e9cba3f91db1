/*
 * Activity that receives the result intent from the Douyin open SDK, gives it to the SDK to parse,
 * and finishes right away. The SDK calls onResp with a parsed response, or onErrorIntent when the
 * intent cannot be read. Share responses become a report on the Douyin share helper held by the
 * app's ShareManager, plus a toast on success.
 */
package com.netease.android.cloudgame.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.android.cloudgame.enhance.R;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import app.EnhanceSdk;
import app.enhance.share.DouyinShareImpl;
import app.enhance.share.ShareImpl;
import app.enhance.share.ShareManager;
import app.log.Logger2;

import common.util.DensityUtil;

/** 抖音回调Activity  */
public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    private static final String TAG = "DouYinEntryActivity";

    public DouYinOpenApi openApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory can return null; then only an error is logged and the activity still
        // finishes.
        openApi = DouYinOpenApiFactory.create(this);
        if (openApi == null) {
            Logger2.error(TAG, "openApi is null");
        } else {
            openApi.handleIntent(getIntent(), this);
        }

        // The activity shows no UI of its own and finishes once the intent has been dispatched,
        // whether or not the API was created.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Logger2.error(TAG, "data error,intent:" + intent);
    }

    /**
     * Incoming requests are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger2.log(TAG, "onResp,type:" + baseResp.getType() + " errorCode:" + baseResp.errorCode
            + " errorMsg:" + baseResp.errorMsg);
        // Only responses whose type is 4 are cast to Share.Response; all other types are logged
        // and dropped.
        if (baseResp.getType() == 4) {
            ShareManager shareManager = EnhanceSdk.shareManager;
            Share.Response response = (Share.Response) baseResp;
            // The result is reported only while ShareManager has a non-empty current channel and a
            // ShareImpl; otherwise the response is only logged.
            if (!TextUtils.isEmpty(shareManager.currentChannel)) {
                ShareImpl shareImpl = shareManager.shareImpl;
                if (shareImpl != null) {
                    DouyinShareImpl douyinShare = shareImpl.douyinHelper;
                    Logger2.log("ShareImpl-DY", "resp, errorCode:" + response.errorCode + " errorMsg:"
                        + response.errorMsg + " subErrorCode:" + response.subErrorCode
                        + " state:" + response.state);
                    // Success reports OK with an empty message and shows a toast. Cancel and other
                    // failures report their error message, with null turned into an empty string.
                    if (response.isSuccess()) {
                        douyinShare.reportError("OK", "");
                        DensityUtil.toast(R.string.enhance_share_success);
                    } else if (response.isCancel()) {
                        douyinShare.reportError("cancel", ExtFunctionsKt.nullToEmpty(response.errorMsg));
                    } else {
                        douyinShare.reportError("error", ExtFunctionsKt.nullToEmpty(response.errorMsg));
                    }
                }
            }
        }
    }

}

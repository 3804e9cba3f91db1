// Stand-in for the Douyin (ByteDance) open SDK, which no registry serves: the members the app calls.
// The Douyin app is never installed here unless a test sets appInstalled; shares are recorded.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

import java.util.ArrayList;
import java.util.List;

public class DouYinOpenApi {
    public static boolean appInstalled = false;
    public static final List<Share.Request> shared = new ArrayList<>();
    public final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean isAppInstalled() {
        return appInstalled;
    }

    public boolean isShareSupportFileProvider() {
        return true;
    }

    public boolean share(Share.Request request) {
        shared.add(request);
        return appInstalled;
    }

    /** A result intent carries "douyin_error_code" (0 success, -2 cancel) and "douyin_error_msg". */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || !intent.hasExtra("douyin_error_code")) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = intent.getIntExtra("douyin_error_code", -1);
        response.errorMsg = intent.getStringExtra("douyin_error_msg");
        handler.onResp(response);
        return true;
    }
}

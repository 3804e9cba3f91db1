/*
 * Forwards WeChat's reply intent to the share helper's API, with a handler bound to that helper,
 * then finishes at once.
 */
package com.netease.android.cloudgame.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.netease.android.cloudgame.enhance.share.ShareImpl$WX$1;

import app.EnhanceSdk;
import app.enhance.share.ShareImpl;

/**
 * WeChat's answer screen: WeChat opens it with the result of a share, which goes through the
 * share's own WeChat API (registered with the app id the share used) to the share's result
 * handler. It shows nothing and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareImpl shareImpl = EnhanceSdk.shareManager.shareImpl;
        // If no share has set up the helper or registered its API, the reply is dropped and the
        // screen still closes.
        if (shareImpl != null && shareImpl.wechatHelper.api != null) {
            shareImpl.wechatHelper.api.handleIntent(getIntent(), new ShareImpl$WX$1(shareImpl.wechatHelper));
        }
        finish();
    }
}

/*
 * Reuses the full-screen web view and renames the link's extra on each new intent.
 */
package com.netease.android.cloudgame.web;

import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;

/** The web page screen in landscape (see the manifest), for links that pass their page as "URL". */
@Route(path = "/link/LandscapeWebViewActivity")
public class LandscapeWebViewActivity extends WebViewFullScreenActivity {

    @Override
    public void onNewIntent(Intent intent) {
        // An upper-case URL extra is also stored under Url before the base class sees the intent.
        // An intent without URL passes through unchanged.
        super.onNewIntent(intent != null && intent.hasExtra("URL") ? intent.putExtra("Url", intent.getStringExtra("URL")) : intent);
    }
}

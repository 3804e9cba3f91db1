/*
 * Shows one full-screen page in an NWebView, taken from the intent extras Url and title, and maps
 * the activity lifecycle onto the view's bridge object from get(). onCreate builds the view, then
 * reuses onNewIntent to read the extras, show or hide the action bar and load the page; later
 * intents reload through the same path. Back steps through page history before leaving, activity
 * results reach the bridge first, and game page links become a direct game launch.
 */
package com.netease.android.cloudgame.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.gaming.GameActivity;

import app.api.ApiPaths;
import app.util.AppUtils;
import app.base.activity.BaseActivity;
import app.core.common.base.result.ActivityResultHelper;
import androidx.appcompat.app.ActionBar;

@Route(path="/libgaming/WebViewFullScreenActivity")
public class WebViewFullScreenActivity extends BaseActivity {

    public NWebView nWebView;

    /**
     * The extra keys Url and title must match the keys read in onNewIntent.
     */
    public static void start(Context context, String title, String url) {
        Intent i = new Intent(context, WebViewFullScreenActivity.class);
        i.putExtra("Url", url);
        i.putExtra("title", title);
        context.startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bridge sees the result first; only when it returns false do ActivityResultHelper and
        // the default handling see it.
        if (null != nWebView && nWebView.get().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        ActivityResultHelper.INSTANCE.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (null != nWebView) {
            NWebView.WebBridge controller = nWebView.get();
            boolean devcontrol = true;
            // Back steps through page history while there is any; only at the first page does the
            // default back handling run.
            if (controller.webView.canGoBack()) {
                devcontrol = false;
                controller.webView.goBack();
            }
            if (!devcontrol) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nWebView is assigned before onNewIntent runs, because onNewIntent loads the URL only
        // when nWebView is non-null.
        nWebView = new NWebView(this, null);
        setContentView(nWebView);
        nWebView.get().webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        onNewIntent(getIntent());
        // handleUrl is installed as the view's urlFilter after the first load has been started.
        nWebView.get().urlFilter = this::handleUrl;
    }

    @Override
    public void onDestroy() {
        if (null != nWebView) {
            nWebView.get().release();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("title");
        ActionBar actionBar = getSupportActionBar();
        // An empty or missing title hides the action bar; otherwise the bar is shown and the title
        // set.
        if (TextUtils.isEmpty(title)) {
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            if (actionBar != null) {
                actionBar.show();
            }
            setTitle(title);
        }

        String url = intent.getStringExtra("Url");
        if (TextUtils.isEmpty(url)) {
            // With no Url extra, the default page is ApiPaths webUrl plus ?ver=1; for example, a
            // webUrl of base.html loads base.html?ver=1.
            url = ApiPaths.INSTANCE.webUrl + "?ver=" + 1;
        }
        if (null != nWebView) {
            nWebView.get().loadUrl(url);
        }
    }

    @Override
    public void onPause() {
        if (null != nWebView) {
            // Pause and resume are reported to the bridge as hidden and visible before the base
            // class handles them.
            nWebView.get().onHidden();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (null != nWebView) {
            nWebView.get().onVisible();
        }
        super.onResume();
    }

    // 游戏页面链接改为直接启动游戏界面
    public boolean handleUrl(String url) {
        // A URL containing run.html or indexapp.html starts GameActivity with the game code parsed
        // from the URL and the string land, then closes this page; returning true marks the URL as
        // handled.
        if (url.contains("run.html") || url.contains("indexapp.html")) {
            String gameId = AppUtils.parseGameCode(url);
            GameActivity.start(this, gameId, "land");
            finish();
            return true;
        }
        return false;
    }
}

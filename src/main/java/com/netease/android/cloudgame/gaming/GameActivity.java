/*
 * start and openUrl put the page url and type into the intent; onCreate reads them to pick the
 * orientation and load the url into a new NWebView set as the content. Activity results are
 * offered to the web view first. exitGame hangs up the stream and releases the web view, and
 * onDestroy runs it as well, so it may run twice.
 */
package com.netease.android.cloudgame.gaming;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.netease.android.cloudgame.web.NWebView;

import app.api.ApiPaths;
import app.base.activity.BaseActivity;
import app.webrtc.client.RtcClient;

/**
 * The H5 game screen: runs a game page (run.html for a game code, or a page a web page opens with
 * type "land"/"port") full screen in an NWebView, in landscape unless the type is "port".
 */
public class GameActivity extends BaseActivity {
    public NWebView nWebView;
    /** The stream client of a TV build's game page; null on phones. */
    public RtcClient rtcClient;

    public static void start(Activity activity, String gameCode, String type) {
        // A game code abc gives webUrl followed by run.html?game_code=abc.
        openUrl(activity, ApiPaths.INSTANCE.webUrl + "run.html?game_code=" + gameCode, type);
    }

    public static void openUrl(Activity activity, String url, String type) {
        Intent intent = new Intent(activity, GameActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        // Any type other than port, including a missing one, gives sensor landscape.
        setRequestedOrientation("port".equals(type) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        nWebView = new NWebView(this, null);
        setContentView(nWebView);
        nWebView.get().loadUrl(getIntent().getStringExtra("Url"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early only when the web view reports it handled the result; otherwise the
        // activity's own handling runs.
        if (nWebView != null && nWebView.get().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** After a page's exitGame: the stream (if any) is hung up and the page's bridges released. */
    public void exitGame() {
        if (rtcClient != null) {
            rtcClient.hangUp();
        }
        if (nWebView != null) {
            nWebView.get().release();
            // Nulled so a second exitGame, such as the one from onDestroy after an earlier call,
            // does not release the page again.
            nWebView = null;
        }
    }

    @Override
    public void onDestroy() {
        exitGame();
        super.onDestroy();
    }
}

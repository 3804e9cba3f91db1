/*
 * Shows an app-upgrade prompt and then tracks the download in one screen, switching between a
 * prompt layout, a downloading layout and a finished layout. onCreate reads the UpgradeResponse
 * passed by start, starts WorkService, binds the views and buttons, and registers itself as a
 * listener on the shared UpgradeHelper facade. The helper's callbacks (onProgress, onError,
 * onSuccess and the others) and the buttons all feed into setState, which is the one place that
 * decides which views are visible. The int field state holds the current step, and onDestroy
 * unregisters the listener.
 */
package com.netease.android.cloudgame.enhance.upgrade;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.android.cloudgame.enhance.R;

import app.upgrade.FocusAnimation;
import app.upgrade.UpgradeClickListener;
import app.upgrade.UpgradeHelper;
import app.log.Logger2;
import app.util.AppUtils;

import java.io.Serializable;

import androidx.fragment.app.FragmentActivity;

public class UpgradeActivity extends FragmentActivity implements UpgradeHelper.UpgradeListener {

    public View displayLayout;
    public View downloadingLayout;
    public View finishLayout;
    public Button pauseButton;
    public Button resumeButton;
    public Button retryButton;
    public View downloadingErrorView;
    public ImageView downloadingImage;
    public ProgressBar progressBar;
    public TextView progressTips;
    public UpgradeResponse upgradeResponse;
    // 0 unknown,  1.等待触发,  2.下载中, 3.暂停, 4.下载完成，执行安装，  5.下载异常
    public int state = 0;

    /**
     * Entry point that packs the response under "upgrade_data", the same key onCreate reads back.
     */
    public static void start(Application application, UpgradeResponse upgradeResponse) {
        Intent intent = new Intent(application, UpgradeActivity.class);
        intent.putExtra("upgrade_data", upgradeResponse);
        // An Activity started from an Application context rather than an Activity must carry
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses to start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    @Override
    public void onError(int httpCode, final String errMsg) {
        // Moves to the error state; setState puts errMsg into the red progress text.
        setState(5, errMsg);
    }

    @Override
    public void onSuccess() {
        setState(4, null);
    }

    @Override
    public void onProgress(long downloadedBytes, long totalBytes) {
        // Percent is clamped to 0..100; e.g. 5,242,880 of 10,485,760 bytes gives 50, and the text
        // shows 5.00 and 10.00 MB if the format string uses two decimals.
        final int progress = (int) Math.max(0, Math.min(100, (downloadedBytes * 100) / totalBytes));
        final String desc = String.format(getString(R.string.enhance_upgrade_progress),
                downloadedBytes / 1024.0 / 1024.0, totalBytes / 1024.0 / 1024.0);
        // setState runs first because on the first progress call it replaces progressTips with the
        // default text; the lines below then overwrite it. Later calls in state 2 return early and
        // leave the text alone.
        setState(2, null);
        progressBar.setProgress(progress);
        progressTips.setText(desc);
    }

    @Override
    public void onDownloadResume() {
        setState(2, null);
    }

    @Override
    public void onDownloadPause() {
        setState(3, null);
    }

    @Override
    public void onUpgradeFound(UpgradeResponse upgradeResponse) {
        // A found upgrade is treated as a started download.
        setState(2, null);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enhance_upgrade_layout);

        Serializable serializable = null;
        if (getIntent() != null) {
            try {
                // Reading the serialized extra can throw; the failure is logged and serializable
                // stays null, so the activity finishes below.
                serializable = getIntent().getSerializableExtra("upgrade_data");
            } catch (Exception e) {
                Logger2.exception(e);
            }
        }

        if (serializable instanceof UpgradeResponse) {
            upgradeResponse = (UpgradeResponse) serializable;
        }

        // Without a response nothing can be shown or downloaded, so the screen closes before any
        // view is bound.
        if (upgradeResponse == null) {
            finish();
            return;
        }

        // The service is started before the user confirms, so its download notification listener
        // is in place for any later download.
        WorkService.startUpgrade(this, upgradeResponse);

        displayLayout = findViewById(R.id.enhance_upgrade_layout_display);
        downloadingLayout = findViewById(R.id.enhance_upgrade_layout_downloading);
        finishLayout = findViewById(R.id.enhance_upgrade_layout_finish);
        pauseButton = findViewById(R.id.enhance_upgrade_operate_pause);
        pauseButton.setOnClickListener(v -> ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).pause());
        FocusAnimation.setupFocusAnimation(pauseButton);
        resumeButton = findViewById(R.id.enhance_upgrade_operate_resume);
        resumeButton.setOnClickListener(v -> ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).resume());
        FocusAnimation.setupFocusAnimation(resumeButton);
        retryButton = findViewById(R.id.enhance_upgrade_operate_retry);
        FocusAnimation.setupFocusAnimation(retryButton);
        // This button is shown only in state 5, so the flag is true whenever it is visible and
        // tapped.
        retryButton.setOnClickListener(v -> ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).startDownload(upgradeResponse, 5 == state));
        downloadingImage = findViewById(R.id.enhance_upgrade_img_downloading);
        progressBar = findViewById(R.id.enhance_upgrade_progress_bar);
        downloadingErrorView = findViewById(R.id.enhance_upgrade_downloading_error);
        progressTips = findViewById(R.id.enhance_upgrade_progress_tips);

        if (!TextUtils.isEmpty(upgradeResponse.tips)) {
            TextView tips = findViewById(R.id.enhance_upgrade_title);
            tips.setText(upgradeResponse.tips);
            tips.setMovementMethod(new ScrollingMovementMethod());
        }
        TextView versionDesView = findViewById(R.id.enhance_upgrade_description);
        // The size is shown in MB; e.g. 52,428,800 bytes is 50.0.
        versionDesView.setText(String.format(getString(R.string.enhance_upgrade_tips_size), upgradeResponse.size / 1024.0 / 1024.0));

        Button startUpgradeButton = findViewById(R.id.enhance_upgrade_start);
        // Initial focus goes to the start button, so key navigation begins there.
        startUpgradeButton.requestFocus();
        startUpgradeButton.setFocusable(true);
        startUpgradeButton.setOnFocusChangeListener(new FocusAnimation.FocusListener());
        startUpgradeButton.setOnClickListener(
                v -> ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).startDownload(upgradeResponse, false));
        Button quitButton = findViewById(R.id.enhance_upgrade_quit);
        // The label follows quit: a forced update exits the app, an optional one only closes this
        // screen.
        quitButton.setText(upgradeResponse.forceUpdate ? R.string.enhance_upgrade_quit : R.string.enhance_upgrade_ignore);
        quitButton.setFocusable(true);
        quitButton.setOnFocusChangeListener(new FocusAnimation.FocusListener());
        quitButton.setOnClickListener(this::quit);
        Button downloadingRetryButton = findViewById(R.id.enhance_upgrade_done_retry);
        FocusAnimation.setupFocusAnimation(downloadingRetryButton);
        downloadingRetryButton.setOnClickListener(
                v -> ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).startDownload(upgradeResponse, true));
        Button installButton = findViewById(R.id.enhance_upgrade_done_install);
        FocusAnimation.setupFocusAnimation(installButton);
        installButton.setOnClickListener(new UpgradeClickListener(this));
        // state starts at 0, so this call always passes the early return and sets every layout's
        // visibility for the prompt step.
        setState(1, null);

        ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).listeners.add(this);
    }

    /**
     * Removing the listener stops the helper from calling into a destroyed activity.
     */
    public void onDestroy() {
        ((UpgradeHelper.UpgradeFacadeImpl) UpgradeHelper.instance).listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A failing restore of saved view state is logged instead of crashing the activity.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            Logger2.exception(e);
        }
        // isFinishing guards against calling finish twice when onCreate already finished for a
        // missing response.
        if (upgradeResponse == null && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception e) {
            Logger2.exception(e);
        }
        if (upgradeResponse == null && !isFinishing()) {
            finish();
        }
    }

    public void quit(View view) {
        if (upgradeResponse.forceUpdate) {
            AppUtils.exitApp();
        } else {
            finish();
        }
    }

    /**
     * Maps each state to visibility: 1 shows the prompt; 2, 3 and 5 show the downloading layout,
     * with pause in 2, resume in 3 and retry plus the error view in 5; 4 shows the finished
     * layout.
     */
    public final void setState(int newState, String errMsg) {
        // Repeating the current state does nothing, so the text and colours are not reset on every
        // progress tick.
        if (state == newState) {
            return;
        }
        state = newState;
        displayLayout.setVisibility(1 == state ? View.VISIBLE : View.GONE);
        downloadingLayout.setVisibility(2 == state || 3 == state || 5 == state  ? View.VISIBLE : View.GONE);
        finishLayout.setVisibility(4 == state ? View.VISIBLE : View.GONE);

        resumeButton.setVisibility(3 == state ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(2 == state ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(5 == state ? View.VISIBLE : View.GONE);
        downloadingErrorView.setVisibility(5 == state ? View.VISIBLE : View.GONE);
        downloadingImage.setVisibility(5 != state ? View.VISIBLE : View.GONE);
        // The progress text turns red only for an error and uses the brand colour otherwise.
        progressTips.setTextColor(getResources().getColor(5 == state ?
                R.color.enhance_upgrade_text_color_red :
                R.color.enhance_global_brand));

        if (2 == state) {
            progressTips.setText(R.string.enhance_upgrade_progress_default);
        }
        if (3 == state) {
            progressTips.setText(R.string.enhance_upgrade_err_user_pause);
        }
        if (4 == state) {
            progressTips.setText(R.string.enhance_upgrade_download_success);
        }
        if (5 == state) {
            // errMsg comes straight from onError.
            progressTips.setText(String.format(getString(R.string.enhance_upgrade_download_error), errMsg));
        }
    }
}

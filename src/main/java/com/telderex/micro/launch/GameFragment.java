/*
 * Hosts the game screen inside its activity: it shows the loading cover, the download progress and
 * the install prompts, and forwards lifecycle and quality changes to the streaming client held by
 * the presenter. The presenter must be set through setPresenter before any lifecycle callback,
 * because most of them cast it to GamePresenterImpl and read its fields. The host activity must
 * implement GameHost, and onCreate takes it from there. Download and install callbacks arrive
 * through FloatListener, update the progress views and the download dialog, and then show a
 * prompt. Each of those prompts is shown once per activity, using flags kept on GameActivity.
 */
package com.telderex.micro.launch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.vrviu.common.dialog.VrAlertDialog;
import com.vrviu.common.dialog.VrDownloadDialog;
import com.telderex.micro.view.MaskView;
import com.telderex.entity.FeatureConfig;
import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.core.MicroEventDispatcher;
import com.telderex.micro.track.EventParamBuilder;
import com.telderex.micro.core.LaunchStats;
import com.telderex.micro.session.GameSession;
import com.telderex.micro.core.MicroContextHolder;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.mask.MaskColorUtil;
import com.telderex.micro.game.FloatListener;
import com.telderex.micro.game.GameHost;
import com.telderex.micro.game.GamePresenter;
import com.telderex.micro.game.PresenterTask;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.PermissionRequest;
import com.telderex.sdk.YiKe;
import com.telderex.utils.YiKeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GameFragment extends Fragment implements FloatListener {
    private static final String TAG = "GameFragment";

    /**
     * Both values are in milliseconds. The splash image holds for 1200 ms, then fades for 800 ms,
     * so it is gone 2000 ms after fadeOutView starts.
     */
    private static final long LOADING_DISMISS_FADE_DELAY = 1200;
    private static final long LOADING_DISMISS_FADE_DURATION = 800;

    public View rootView;
    public TextView loadingVersion;
    public TextView loadingText;
    public ProgressBar progressBar;
    public TextView percentText;
    public View progressContainer;
    public View loadingLayout;
    public TextView gameStatus;
    /**
     * The APK path from the latest onDownloadComplete. It is stored even when the prompt is
     * skipped, so onRequestInstall always installs the newest download.
     */
    public String installApkPath;
    /**
     * Holds the package name passed to onInstalledLocally, not a file path. onRequestLocalApk
     * launches that package.
     */
    public String localApkPath;

    /**
     * Kept so that onViewCreated can apply a network state that arrived before the views existed.
     */
    public boolean netConnected;
    public FeatureConfig featureConfig;
    public boolean floatButtonEnabled;
    public GameHost host;
    public GamePresenter presenter;
    /**
     * Set true at the end of onViewCreated and cleared in onStop. onStart reads it to tell the
     * first start from a return out of the background.
     */
    public boolean foregrounded;
    public TextView progressText;
    public TextView streamInfo;

    public VrAlertDialog confirmDialog;
    public VrAlertDialog alertDialog;

    public TextView downInfoText;
    public VrDownloadDialog downloadDialog;
    public TextView leftTipText;
    public TextView rightTipText;

    public void setPresenter(GamePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GamePresenterImpl presenterImpl = (GamePresenterImpl) presenter;
        DisplayMetrics dm = SystemUtils.getWindowDisplayMetrics(presenterImpl.activity);
        LogUtil.d("GamePresenter", "onConfigurationChanged:dm=" + dm);
        // Compares screen areas so that the ratio is at least 1 whichever way the size changed.
        // For example, 1920x1080 shrinking to 1920x540 halves the area and gives a rate of 2.0, so
        // the view is rebuilt. A plain rotation from 1080x2340 to 2340x1080 keeps the area and
        // gives 1.0, so nothing is rebuilt. A zero area on either side gives Infinity, which is
        // excluded, and both zero gives NaN, which fails the comparison.
        int newArea = dm.widthPixels * dm.heightPixels;
        int oldArea = presenterImpl.screenHeight * presenterImpl.screenWidth;
        float rate;
        if (newArea > oldArea) {
            rate = (float) newArea / oldArea;
        } else {
            rate = (float) oldArea / newArea;
        }
        LogUtil.d("GamePresenter", "rate: " + rate);
        // 分辨率變化較大時重建渲染視圖
        if (rate > 1.5f && !Float.isInfinite(rate)) {
            ((FrameLayout) ((GameFragment) presenterImpl.view).rootView.findViewById(R.id.game_render_view)).removeAllViews();
            // Release the session before cleaning up the presenter, as exitGame also does. The
            // presenter task is then posted with a 200 ms delay so that the render view is rebuilt
            // after the new size has taken effect.
            GameSession.release();
            presenterImpl.cleanUp();
            AppExecutors.mainThread().execute(new PresenterTask(presenterImpl), 200);
        }
        // The new size is stored whether or not a rebuild happened, so the next change is measured
        // against the current size.
        presenterImpl.screenHeight = dm.heightPixels;
        presenterImpl.screenWidth = dm.widthPixels;
        adjustLoadingWidth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement GameHost, or this cast throws.
        host = (GameHost) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ params are not resolved
        // against a container. The returned view is attached by the fragment machinery.
        rootView = inflater.inflate(R.layout.yike_activity_game_layout, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("GameFragment", "onDestroy..");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d("GameFragment", "onDetach..");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d("GameFragment", "onPause..");
        // Pauses the streaming client only if the presenter has already created one.
        YiKe yiKe = ((GamePresenterImpl) presenter).yiKe;
        if (yiKe != null) {
            yiKe.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only answers to the request code 10001 are matched against pendingPermissionRequests. An
        // empty permissions array, as when the request is interrupted, leaves every request
        // pending.
        if (requestCode == 10001) {
            LogUtil.d("GameFragment", "onRequestPermissionsResult: permissions=" +
                    Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
            Iterator<PermissionRequest> iterator = pendingPermissionRequests.iterator();
            if (permissions.length > 0) {
                while (iterator.hasNext()) {
                    PermissionRequest request = iterator.next();
                    String[] rqPermissions = request.getPermissions();
                    List<String> grandPermList = new ArrayList<>();
                    List<String> denyPermList = new ArrayList<>();
                    for (int i = 0; i < permissions.length; i++) {
                        String perm = permissions[i];
                        boolean isRequired = false;
                        // Only results for permissions this request asked for are counted. For
                        // example, if the results are CAMERA granted and RECORD_AUDIO denied, a
                        // request for RECORD_AUDIO alone receives grand([]) and
                        // deny([RECORD_AUDIO]).
                        for (String rqPerm : rqPermissions) {
                            if (perm.equals(rqPerm)) {
                                isRequired = true;
                                break;
                            }
                        }
                        if (!isRequired) {
                            continue;
                        }
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grandPermList.add(permissions[i]);
                        } else {
                            denyPermList.add(permissions[i]);
                        }
                    }
                    // A request that shares no permission with this result stays in the list for a
                    // later answer.
                    if (grandPermList.size() == 0 && denyPermList.size() == 0) {
                        continue;
                    }
                    String[] grand = new String[grandPermList.size()];
                    grandPermList.toArray(grand);
                    // Both callbacks are called, even when one of the arrays is empty, and the
                    // request is then dropped from the list so it is not answered twice.
                    request.grand(grand);
                    String[] deny = new String[denyPermList.size()];
                    denyPermList.toArray(deny);
                    request.deny(deny);
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("GameFragment", "onResume..");
        YiKe yiKe = ((GamePresenterImpl) presenter).yiKe;
        if (yiKe != null) {
            yiKe.resume();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("GameFragment", "onStart..");
        // onViewCreated sets foregrounded true before the first onStart, so the first start sends
        // no event. After an onStop has cleared the flag, every later start reports a return to
        // the foreground.
        if (!foregrounded) {
            EventTrack.event("toggle_foreground");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("GameFragment", "onStop..");
        foregrounded = false;
        EventTrack.event("toggle_background");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingText = view.findViewById(R.id.loading_text);
        loadingVersion = view.findViewById(R.id.loading_version);
        loadingLayout = view.findViewById(R.id.loading_layout);
        progressBar = view.findViewById(R.id.loading_progress);
        percentText = view.findViewById(R.id.percent);
        progressContainer = view.findViewById(R.id.loading_progress_container);

        gameStatus = view.findViewById(R.id.game_status);
        progressText = view.findViewById(R.id.progress);
        streamInfo = view.findViewById(R.id.streamInfo);
        // Applies any network state that was received before the view existed.
        streamInfo.setVisibility(netConnected ? View.GONE : View.VISIBLE);
        downInfoText = view.findViewById(R.id.tv_down_info);
        // The download info text is visible only in debug builds.
        downInfoText.setVisibility(GConfig.isDebug() ? View.VISIBLE : View.GONE);

        // The dialog is created before the theme block below, which recolours its mask view.
        downloadDialog = new VrDownloadDialog(getActivity());
        downloadDialog.actionListener = downloadListener;

        leftTipText = view.findViewById(R.id.tv_left_tip);
        rightTipText = view.findViewById(R.id.tv_right_tip);

        ImageView fade = view.findViewById(R.id.iv_splash_anim);
        // The landscape cover image is used only when landscape is requested exactly. Every other
        // orientation gets the portrait image.
        fade.setImageResource(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ?
                R.mipmap.yike_ic_loading_bg : R.mipmap.yike_ic_loading_bg_port);
        fadeOutView(fade);

        adjustLoadingWidth();

        // 動態設置主題色
        try {
            GradientDrawable grad;
            // GradientDrawable.getColors needs API 24. On newer systems only the first gradient
            // colour is replaced. On older ones the drawable is reloaded and given the theme
            // colour fading to transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                grad = (GradientDrawable) loadingText.getBackground();
                int[] colors = grad.getColors();
                if (colors.length > 0) {
                    colors[0] = ThemeColors.getThemeColor(getActivity());
                }
                grad.setColors(colors);

            } else {
                grad = (GradientDrawable) getResources().getDrawable(R.drawable.yike_ic_loading_text_bg);
                grad.setColors(new int[]{ThemeColors.getThemeColor(getActivity()), Color.parseColor("#00FFFFFF")});
            }
            loadingText.setBackground(grad);

            // Layer index 1 of the progress drawable is taken as the clipped fill.
            // ClipDrawable.getDrawable needs API 23, so older systems keep the default fill
            // colour.
            LayerDrawable ld = (LayerDrawable) progressBar.getProgressDrawable();
            ClipDrawable cd = (ClipDrawable) ld.getDrawable(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((GradientDrawable) cd.getDrawable()).setColor(ThemeColors.getThemeColor(getActivity()));
            }

            if (downloadDialog != null) {
                MaskView maskView = downloadDialog.downloadView.maskView;
                maskView.paint.setColor(MaskColorUtil.getMaskColor(maskView.getContext()));
                maskView.invalidate();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "bindThemeColor e:" + e.getMessage());
        }

        // A value of 0 leaves the layout's own background in place.
        if (ThemeColors.loadBackground != 0) {
            loadingLayout.setBackgroundColor(ThemeColors.loadBackground);
        }

        // A null URL makes loadCoverImage use the URL stored in shared preferences.
        loadCoverImage(null);

        // Set before the presenter is notified, so that the onStart which follows view creation
        // sends no foreground event.
        foregrounded = true;
        ((GamePresenterImpl) presenter).onViewCreated();
    }

    public void updateQueueText(String text) {
        // The host sees only texts that contain the queue keyword string. The loading text shows
        // every text it is given.
        if (text.contains(getString(R.string.queue_status_keyword))) {
            host.showQueueText(text);
        }
        loadingText.setText(text);
    }

    public String getFabUrl() {
        String url = null;
        // Returns null when there is no feature config or it has no FAB section.
        if (featureConfig != null && featureConfig.getFAB() != null) {
            url = featureConfig.getFAB().getFAB_URL();
        }
        return url;
    }

    @Override
    public void onVideoLevelChanged(int level) {
        LogUtil.d(TAG, "FloatListener.onVideoLevel: " + level);
        YiKe yiKe = ((GamePresenterImpl) presenter).yiKe;
        if (yiKe != null) {
            yiKe.setVideoLevel(level);
        }
    }

    @Override
    public void onNetStateChanged(boolean connected) {
        LogUtil.d(TAG, "FloatListener.onNetStateChanged: " + connected);

        // 網絡狀態
        netConnected = connected;
        // This callback can arrive before onViewCreated, in which case only the flag is stored.
        if (streamInfo != null) {
            streamInfo.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDownloadComplete(String apkUrl, int option, final int queueState, int delay) {
        final String apkPath = apkUrl;
        // The progress bar is forced to 100 only for a full download. Otherwise the current
        // progress and tips stay as they are.
        if (YiKeUtil.isFullDownload) {
            progressBar.setProgress(100);
            percentText.setText(getString(R.string.yike_progress_text, 100f));
            leftTipText.setVisibility(View.GONE);
            rightTipText.setVisibility(View.GONE);
        }
        host.showDownloadComplete();
        if (downloadDialog != null) {
            downloadDialog.downloadView.setState(3);
        }
        installApkPath = apkPath;

        final GameActivity activity = (GameActivity) getActivity();
        if (activity != null) {
            // The install prompt is shown once per activity. When there is no activity, the gate
            // is skipped and the prompt is still scheduled.
            if (activity.mHasShowRequestInstall) {
                return;
            }
            activity.mHasShowRequestInstall = true;
        }

        // The delay is given in minutes. For example, a delay of 2 posts the action after 2 * 60 *
        // 1000 = 120000 ms, and a delay of 0 runs it on the next main-thread turn.
        AppExecutors.mainThread().execute(() -> handleDownloadAction(option, queueState, apkPath), delay * 60 * 1000);
    }

    private void handleDownloadAction(int option, final int queueState, String apkPath) {
        // The delay may outlast the game screen: a fragment that has left it shows nothing.
        if (!isAdded()) {
            return;
        }
        final String apkPathUri = apkPath;
        // option 1: 弹窗提示；2: Toast 提示；3: 无操作；4: 弹出悬浮球提示；5: 直接安装
        if (option == 1) {
            VrAlertDialog dialog = new VrAlertDialog(getActivity());
            dialog.message = getString(R.string.downloaded_alert_text);
            // A full download, or queueState 2, gets a single install button. Otherwise the user
            // can continue playing or install.
            if (YiKeUtil.isFullDownload || queueState == 2) {
                String positiveT = getString(R.string.alert_btn_to_install);
                DialogInterface.OnClickListener positiveL = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installApk(getActivity(), apkPathUri);
                    }
                };
                dialog.neutralText = positiveT;
                dialog.neutralListener = positiveL;
            } else {
                String neT = getString(R.string.alert_btn_continue);
                // The continue button only closes the dialog.
                dialog.negativeListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                dialog.negativeText = neT;
                String peT = getString(R.string.alert_btn_to_install);
                dialog.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installApk(getActivity(), apkPathUri);
                    }
                };
                dialog.positiveText = peT;
            }
            dialog.show();
        } else if (option == 2) {
            Toast.makeText(getActivity(), R.string.downloaded_alert_text, Toast.LENGTH_LONG).show();
        } else if (option == 3) {
            // do nothing
        } else if (option == 4) {
            host.showFloatTips(false);
        } else if (option == 5) {
            installApk(getActivity(), apkPathUri);
        }
    }

    /**
     * Matches the progress part of onDownloadComplete, but shows no install prompt and no delayed
     * action.
     */
    public void onResDownloadComplete() {
        if (YiKeUtil.isFullDownload) {
            progressBar.setProgress(100);
            percentText.setText(getString(R.string.yike_progress_text, 100f));
            leftTipText.setVisibility(View.GONE);
            rightTipText.setVisibility(View.GONE);
        }
        host.showResComplete();
        if (downloadDialog != null) {
            downloadDialog.downloadView.setState(5);
        }
    }

    public final void updateFloatButton() {
        // When the float button is disabled, this does nothing, so a button already shown is not
        // hidden. A missing config or FAB section counts as "show".
        if (floatButtonEnabled) {
            if (featureConfig == null || featureConfig.getFAB() == null || featureConfig.getFAB().getShowFAB()) {
                host.showFloatButton();
            } else {
                host.hideFloatButton();
            }
        }
    }

    @Override
    public void onRequestInstall() {
        LogUtil.d(TAG, "FloatListener.onRequestInstall");
        installApk(getActivity(), installApkPath);

    }

    /**
     * Install handling is left to InstallActivity, which receives the path in the "apkPath" extra.
     * The tracking events and status dispatch then run straight after the start request.
     */
    public static void installApk(Activity activity, String apkPath) {
        Intent intent = new Intent(activity, InstallActivity.class);
        intent.putExtra("apkPath", apkPath);
        activity.startActivity(intent);

        EventTrack.event("install_start");

        LaunchStats stats = MicroContextHolder.getLaunchStats();
        EventTrack.event("touch_go_install", EventParamBuilder.build(stats.eventKey, stats.eventValue));

        MicroEventDispatcher.instance().dispatchGameStatus(2560, null);
    }

    @Override
    public void onInstalledLocally(final String packageName) {
        // The package name is kept so that onRequestLocalApk can launch the same package later
        // from the float menu.
        localApkPath = packageName;
        host.showInstalled();
        if (downloadDialog != null) {
            downloadDialog.downloadView.setState(4);
        }
        // The "open installed app" prompt is shown once per activity, using its own flag separate
        // from the install prompt's.
        final GameActivity activity = (GameActivity) getActivity();
        if (activity != null) {
            if (activity.mHasShowRequestLocal) {
                return;
            }
            activity.mHasShowRequestLocal = true;
        }

        VrAlertDialog vrAlertDialog = new VrAlertDialog(getActivity());
        vrAlertDialog.message = getString(R.string.installed_alert_text);
        String neT = getString(R.string.installed_alert_continue);
        vrAlertDialog.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        vrAlertDialog.negativeText = neT;
        String peT = getString(R.string.install_alert_local);
        vrAlertDialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The installed app is started first and then the game exits, so the new app opens
                // as this activity finishes.
                launchInstalledApp(getActivity(), packageName);
                exitGame(GameFragment.this);
            }
        };
        vrAlertDialog.positiveText = peT;
        vrAlertDialog.show();
    }

    public static void launchInstalledApp(Activity activity, String packageName) {
        // Builds a launcher intent limited to the package and resolves it to a concrete activity.
        // That activity is then set as the explicit component before starting.
        Intent intent = new Intent();
        intent.setPackage(packageName);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);

        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);
        intent.setComponent(componentName);
        activity.startActivity(intent);

        LaunchStats stats = MicroContextHolder.getLaunchStats();
        EventTrack.event("touch_go_play", EventParamBuilder.build(stats.eventKey, stats.eventValue));
    }

    @Override
    public void onRequestLocalApk() {
        LogUtil.d(TAG, "FloatListener.onRequestLocalApk");
        launchInstalledApp(getActivity(), localApkPath);
        exitGame(GameFragment.this);
    }

    /**
     * Releases the session, cleans up the presenter, and then finishes the activity only if the
     * fragment is still attached.
     */
    public static void exitGame(GameFragment gf) {
        GameSession.release();
        ((GamePresenterImpl) gf.presenter).cleanUp();
        if (gf.getActivity() != null) {
            gf.getActivity().finish();
        }
    }

    @Override
    public void showAlert(String declaration) {
        VrAlertDialog vrAlertDialog = new VrAlertDialog(getActivity());
        vrAlertDialog.message = declaration;
        String statement = getString(R.string.alert_btn_iknow);
        vrAlertDialog.neutralText = statement;
        // The only button ends the game, so closing this alert always leaves the game screen.
        vrAlertDialog.neutralListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitGame(GameFragment.this);
            }
        };
        vrAlertDialog.show();
    }

    public final void adjustLoadingWidth() {
        // Views that are not portrait, including an unspecified orientation, get a progress area
        // 70% of the window width. For example, 2400 px gives 1680 px. The width is set on the
        // existing layout params without a new layout request.
        if (progressContainer != null && getActivity().getRequestedOrientation()
                != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            progressContainer.getLayoutParams().width =
                    (int) (SystemUtils.getWindowDisplayMetrics(getActivity()).widthPixels * 0.7f);
        }
    }

    /**
     * Holds the requests still waiting for a permission result. Entries are removed once any of
     * their permissions has been answered.
     */
    public final List<PermissionRequest> pendingPermissionRequests = new ArrayList<>();

    public final void loadCoverImage(String url) {
        // The tag holds the URL of the last cover image that loaded successfully.
        final Object oldUrl = loadingLayout.getTag();
        // An empty URL falls back to the stored URL, and that case is reloaded without checking
        // the tag. An explicit URL equal to the tag is skipped.
        if (TextUtils.isEmpty(url)) {
            url = SharePrefsUtil.readValue(getActivity().getApplicationContext(), "loadingImageUrl");
        } else if (oldUrl != null && TextUtils.equals((String) oldUrl, url)) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            final String finalUrl = url;
            // The URL is trimmed for loading, but the tag stores the untrimmed value that the next
            // comparison uses.
            Glide.with(getActivity())
                    .load(url.trim())
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            LogUtil.d(TAG, "loadingCoverImage onResourceReady");
                            loadingLayout.setBackground(resource);
                            // The tag is set only after success, so a failed load is retried on
                            // the next call.
                            loadingLayout.setTag(finalUrl);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            LogUtil.d(TAG, "loadingCoverImage onLoadCleared");
                        }
                    });
        }
    }

    public final VrDownloadDialog.DownloadDialogActions downloadListener = new VrDownloadDialog.DownloadDialogActions() {

        @Override
        public void onReDownload() {
            // Re-downloading is delegated to the static YiKe.downloadApp. The dialog stays as it
            // is.
            YiKe.downloadApp();
        }
    };

    public final void fadeOutView(final View view) {
        // The animated value runs from 1 to 0 and is applied as alpha on each frame.
        ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
        anim.setStartDelay(LOADING_DISMISS_FADE_DELAY);
        anim.setDuration(LOADING_DISMISS_FADE_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE at the end takes the faded image out of the layout, so it stops covering
                // the views under it.
                view.setVisibility(View.GONE);
            }
        });
        anim.addUpdateListener(animation -> view.setAlpha((float) animation.getAnimatedValue()));
        anim.start();
    }
}

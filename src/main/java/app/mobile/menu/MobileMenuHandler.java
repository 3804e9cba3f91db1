/*
 * Runs the in-game menu and floating ball shown over a cloud-phone stream. attach inflates the
 * menu, binds the two inner panels, registers the handler on the event bus and loads saved
 * settings. Bus subscriptions for ball taps, user info, socket connection, pushed pages, the
 * runtime encoder and back presses all feed the shared MenuState. Its downloadStatus byte is set
 * by the download callbacks: 1 idle, 2 downloading, 3 paused, 4 complete, 5 error, 6 launchable.
 * Buttons, dialogs and exit prompts branch on that byte. DownloadPanel also owns the high-fps
 * switch, which waits until both handleFps and onGamesPlaying have reported, and PingPanel paints
 * RTC samples while the menu is open.
 */
package app.mobile.menu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloud.push.data.ResponseGamesPlayingStatus;
import com.netease.android.cloud.push.data.ResponsePlayingPopupTime;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.IconButton;
import com.netease.android.cloudgame.commonui.view.IconTextView;
import com.netease.android.cloudgame.commonui.view.SwitchButton;
import com.netease.android.cloudgame.commonui.view.SwitchImageView;
import com.netease.android.cloudgame.config.MiniConfig;
import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.download.AbstractDownloader;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.view.dialog.FullSpeedDownloadDialog;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.MobileMenuQualityView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.MiniUtils;
import com.netease.android.cloudgame.web.NWebView;

import app.base.activity.BaseMiniActivity;
import common.util.DensityUtil;
import app.core.ServiceLocator;
import app.EnhanceSdk;
import app.event.EventBusHolder;
import gaming.faq.ui.FaqFragment;
import app.util.ConnectivityUtils;
import app.event.Subscribe;
import app.gaming.GameSession;
import app.gaming.MobileRunningContext;
import app.gaming.OpenPageClickListener;
import app.gaming.RestartGameUtil;
import app.gaming.RtcReporter;
import app.gaming.StateTracker;
import app.gaming.download.DownloadData;
import app.gaming.download.MiniDownload;
import com.netease.android.cloudgame.gaming.download.LiteVideoInfo;
import app.mobile.event.FragmentDestroyEvent;
import app.mobile.event.FragmentStopEvent;
import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;
import com.netease.android.cloudgame.gaming.view.notify.NetPoorDialog;
import com.netease.android.cloudgame.gaming.view.notify.CenterToastHandler;
import gaming.ui.PaymentBallHandler;
import app.log.Logger2;
import app.mini.MiniAccountManager;
import app.mini.MiniDialogHandler;
import app.mini.MiniState;
import app.mini.PatchUtilsKtKt;
import app.mini.VirtualAppController;
import app.api.ApiPaths;
import app.core.network.NetworkChangeListener;
import app.core.network.NetworkMonitor2;
import gaming.pip.PipListener;
import gaming.pip.PipRegistry;
import gaming.pip.PipServiceImpl;
import app.settings.ConfigFlags;
import app.settings.MiniConfig2;
import app.ui.dialog.DialogFactory;
import app.ui.dialog.MessageDialog;
import app.ui.timer.CountUpHelper;
import app.util.ActionCallback;
import app.util.JsonUtil;
import app.util.TimeUtils;
import app.webrtc.client.net.NetStat;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

import androidx.core.view.ViewCompat;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.core.network.NetworkChangeListener;
import app.core.network.NetworkMonitor2;

/**
 * One instance per attached menu container. Its fields are public and the inner panels read them
 * through MobileMenuHandler.this, so MenuState, DownloadPanel and PingPanel share this object's
 * views, session and reporter.
 */
public class MobileMenuHandler {
    public View menuView;
    public View panelView;
    /**
     * Chooses how onSlideUpdate moves the menu: 1 uses translationX, and any other value moves it
     * through its left margin. The int default 0 takes the margin path.
     */
    public int screenSide;
    /**
     * attach assigns this before any bindViews runs. DownloadPanel.bindViews writes
     * state.ballHidden, so the order matters.
     */
    public MenuState state;
    public NWebView webView;
    /**
     * Holds the last suppressUi argument passed to updateDownloadStatus. When true, setMenuVisible
     * measures the download button again on open.
     */
    public boolean suppressUi;
    public MobileMenuQualityView qualityView;
    public final PingPanel pingPanel = new PingPanel();
    public final DownloadPanel downloadPanel = new DownloadPanel();
    /**
     * Written by updateVipInfo from the latest user info; it decides the VIP row's text and button
     * label.
     */
    public boolean isVip = false;
    /**
     * Set by the fragment-stop event and cleared by the resume event. While it is true, back
     * presses do not open the quit dialog.
     */
    public boolean paused = false;
    public final FrameLayout container;
    public final BallView.FloatingHandler floatingHandler;
    public final GameSession session;
    public final IRtcReporter rtcReporter;

    /**
     * Looks up the game session from the context and caches its RTC reporter. The session is
     * dereferenced here, so the context must resolve to one. attach fills in the views and state
     * afterwards.
     */
    public MobileMenuHandler(FrameLayout container, Context context) {
        this.container = container;
        floatingHandler = new BallView.FloatingHandler();
        session = ActivityUtils.getGameSession(context);
        rtcReporter = session.getRtcReporter();
    }

    /**
     * Sets up the floating ball and the in-game menu over a cloud-phone stream in the screen's menu
     * container, registers the handler on the bus and applies the user's settings (net overlay, key
     * transparency, mouse sensitivity, fps) to it. Both cloud-phone screens call this: MobileActivity
     * and MobileGamingFragment, which plays in place in the home screen. The screen unregisters the
     * handler and unbinds its download panel when it goes.
     */
    public static MobileMenuHandler attach(FrameLayout menuLayout) {
        Context context = menuLayout.getContext();
        MobileMenuHandler menuHandler = new MobileMenuHandler(menuLayout, context);
        // Initial state is downloadStatus 1 (idle), with ball-hidden read from the saved
        // preference. The other flags start false.
        menuHandler.state = menuHandler.new MenuState((byte) 1, false, false, false, false,
                ActivityUtils.isHideFloatBall(context), null);
        menuHandler.menuView = LayoutInflater.from(context).inflate(R.layout.gaming_mobile_view_menu, menuLayout, false);
        menuLayout.addView(menuHandler.menuView);
        menuHandler.qualityView = menuHandler.menuView.findViewById(R.id.gaming_mobile_view_menu_quality);
        // The count-up helper must exist before bindViews. bindViews registers the panel for
        // network changes, and onNetworkChanged uses the helper on the first switch to mobile
        // data.
        menuHandler.downloadPanel.countUpHelper = new CountUpHelper(menuHandler.menuView);
        menuHandler.downloadPanel.countUpHelper.listener = new CountdownCallback(menuHandler.downloadPanel);
        // Both panels need menuView inflated above, because each bindViews returns early when
        // menuView is null.
        menuHandler.downloadPanel.bindViews();
        menuHandler.pingPanel.bindViews();
        EventBusHolder.bus.register(menuHandler);
        // Shows the ball without changing its hidden flag.
        menuHandler.refreshFloatingBall(false);
        // applySettings receives the loaded settings and pushes them into the switches that the
        // bindViews calls above created.
        menuHandler.session.getSettingLoader().load(menuHandler.session, menuHandler::applySettings);
        return menuHandler;
    }

    /**
     * Ends the game through the session and hands the activity's finish to exitGame as its
     * callback. A container whose context is not an Activity does nothing.
     */
    public static void finishHostActivity(MobileMenuHandler handler) {
        if (handler.container.getContext() instanceof Activity) {
            ActivityUtils.getGameSession(handler.container.getContext())
                    .exitGame(((Activity) handler.container.getContext())::finish);
        }
    }

    /**
     * Per-frame listener for the open animation. The animated value runs from 0 to the container
     * width, so the offset (value minus width) runs from -width to 0 and the menu slides in from
     * the left edge. Example: width 1080 and value 540 give an offset of -540. Frames that arrive
     * after the menu has detached are dropped.
     */
    public void onSlideUpdate(ValueAnimator animator) {
        Object animatedValue = animator.getAnimatedValue();
        if (animatedValue instanceof Float) {
            int value = ((Float) animatedValue).intValue();
            View menuView = this.menuView;
            if (menuView != null && ViewCompat.isAttachedToWindow(menuView)) {
                // Side 1 moves the view by translation. Other sides reset the top margin and shift
                // the left margin, which lays the view out again on every frame.
                if (screenSide == 1) {
                    this.menuView.setTranslationX(value - container.getWidth());
                } else {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.menuView.getLayoutParams();
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = value - container.getWidth();
                    this.menuView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Tapping the dimmed background closes the menu the same way as the close button: visibility
     * 8, View.GONE.
     */
    public void onBackgroundClick(View view) {
        setMenuVisible(8);
    }

    public void onCloseClick(View view) {
        setMenuVisible(8);
    }

    /**
     * Showing is skipped while the menu is visible (visibility 0), so the ball is not shown over
     * an open menu. Hiding always applies.
     */
    public final void updateFloatingBall(boolean show) {
        if (show) {
            View menuView = this.menuView;
            if (menuView == null || menuView.getVisibility() != 0) {
                floatingHandler.show(container);
            }
        } else {
            floatingHandler.hide();
        }
    }

    /**
     * Single entry point for opening (0) and closing (any other value) the menu. Opening reports
     * usage, starts the slide-in, subscribes PingPanel to RTC samples and posts
     * MenuVisibilityEvent(true). Closing unsubscribes, marks the session idle, reselects the
     * operation tab for cloud-phone runs, posts false and shows the ball again.
     */
    public final void setMenuVisible(int visibility) {
        View menuView = this.menuView;
        if (menuView != null) {
            menuView.setVisibility(visibility);
        }
        if (visibility == 0) {
            ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_menu", null);
            // The auto-quality report is sent only on open, for a MobileRunningContext session,
            // and only when auto image quality is on both in config and in ConfigFlags.
            if (session instanceof MobileRunningContext && MiniConfig2.INSTANCE.isAutoImageQualityOn()
                    && ConfigFlags.autoImageQuality) {
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("menu_image_quality_auto");
            }
            // suppressUi is left over from the last updateDownloadStatus. In that case the
            // download button is laid out again before the slide starts.
            if (suppressUi) {
                downloadPanel.downloadButton.requestLayout();
            }
            // The slide runs 500 ms at a constant rate from 0 to the container's current width.
            // AnimationEndListener is told when the run ends.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, container.getWidth());
            animator.setDuration(500L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimationEndListener(this));
            animator.addUpdateListener(this::onSlideUpdate);
            animator.start();
        }
        if (visibility == 0) {
            // PingPanel is added here and removed on close, so it receives samples only while the
            // menu is open.
            IRtcReporter reporter = rtcReporter;
            if (reporter != null) {
                ((RtcReporter) reporter).addListener(pingPanel);
            }
            EventBusHolder.bus.post(new MenuVisibilityEvent(true));
        } else {
            if (session != null) {
                IRtcReporter reporter = rtcReporter;
                if (reporter != null) {
                    ((RtcReporter) reporter).removeListener(pingPanel);
                }
                // The session is told it is idle on every close.
                session.onIdle();
                // For cloud-phone runs the operation tab is selected again, so the next open
                // starts on it.
                if (session.getRuntimeRequest() != null && session.getRuntimeRequest().isCloudMobile()) {
                    pingPanel.setOperationSelected(true);
                }
            }
            EventBusHolder.bus.post(new MenuVisibilityEvent(false));
        }
        // Every close shows the floating ball again, which keeps the ball and the open menu apart.
        if (visibility != 0) {
            refreshFloatingBall(false);
        }
    }

    /**
     * Always shows the ball in the container. With updateHidden, the handler's hidden flag becomes
     * true when the configured package is not installed on the device.
     */
    public final void refreshFloatingBall(boolean updateHidden) {
        floatingHandler.show(container);
        if (updateHidden) {
            floatingHandler.setHidden(!MiniUtils.INSTANCE.isPackageInstalled(container.getContext(), MiniConfig2.INSTANCE.getApkPackage()));
        }
    }

    /**
     * Callback for the settings loader started in attach. It copies showNetwork into the state and
     * into whichever net switch variant was bound, and announces the network overlay only when it
     * is enabled. It also forwards key transparency and mouse sensitivity, and records whether the
     * server fps is 30 so onSocketConnected can skip a second settings request.
     */
    public final void applySettings(CommonSettingResponse response) {
        DownloadPanel panel = downloadPanel;
        // Chained assignment: state.netEnabled and the local both receive response.showNetwork.
        boolean showNetwork = state.netEnabled = response.showNetwork;
        SwitchButton netSwitch = panel.netSwitch;
        if (netSwitch != null) {
            netSwitch.setChecked(showNetwork);
        }
        SwitchImageView netSwitchImage = panel.netSwitchImage;
        if (netSwitchImage != null) {
            netSwitchImage.setIsOn(response.showNetwork);
        }
        if (response.showNetwork) {
            EventBusHolder.bus.post(new NotifyDialogView.NetStatusEvent(true));
        }
        // The transparency setting is a progress value. CommonSettingResponse.progress2Alpha
        // converts it to an alpha before the input view receives it.
        EventBusHolder.bus
                .post(new InputView.JoyPadAlphaEvent(CommonSettingResponse.progress2Alpha(response.keyTransparency)));
        LayoutUtils.mouseSensitivity = response.getMouseSensitivity();
        CommonSettingResponse.Game game = response.game;
        if (game != null) {
            // serverLock30 stays null when the response has no game block, and onSocketConnected
            // then requests the settings again.
            panel.serverLock30 = game.fps == 30;
        }
        // An unfinished lite-video download saved as JSON under mini_store is resumed here, but
        // only when parsing yields an object whose isValid() is true.
        LiteVideoInfo liteVideo = JsonUtil.fromJson(
                MiniConfig2.INSTANCE.getString("mini_store", "lite_video_unfinished", ""), LiteVideoInfo.class);
        if (liteVideo != null && liteVideo.isValid()) {
            // The resumed download starts on its own and shows no notification.
            liteVideo.autoResume = true;
            liteVideo.showNotification = false;
            Logger2.info("MobileMenuHandler", "liteVideo: " + liteVideo);
            // Resuming needs both a downloader and a runtime request on the session.
            if (session.getDownloader() != null && session.getRuntimeRequest() != null) {
                AbstractDownloader<String> downloader = session.getDownloader();
                Context context = container.getContext();
                downloader.downloadLiteVideo(context, liteVideo);
            }
        }
    }

    /**
     * A tap that reports shown opens the menu. If the package is already installed, the panel
     * first switches to status 6 (launch). Then the menu opens, trial time and user info are
     * requested over the bus, and the ball hides. Any other tap closes the menu.
     */
    @Subscribe("on_ball_tap")
    public final void onBallTap(BallView.TapEvent event) {
        if (event.shown) {
            DownloadPanel panel = downloadPanel;
            if (MiniUtils.INSTANCE.isPackageInstalled(container.getContext(), MiniConfig2.INSTANCE.getApkPackage())) {
                Button button = panel.downloadButton;
                if (button != null) {
                    button.setVisibility(8);
                }
                // Status 6 relabels the download button as launch. Logging is on and the UI is not
                // suppressed.
                panel.updateDownloadStatus((byte) 6, true, false);
            }
            setMenuVisible(0);
            // Both events carry method references to this handler's onTrialRemain and onUserInfo
            // as their callbacks.
            EventBusHolder.bus.post(new PaymentBallHandler.TrialRemainEvent(this::onTrialRemain));
            EventBusHolder.bus.post(new PaymentBallHandler.SyncUserInfoEvent(this::onUserInfo));
            floatingHandler.hide();
            ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_run_ball", null);
        } else {
            setMenuVisible(8);
        }
    }

    /**
     * Stores the user info, refreshes the VIP area and may schedule the in-game download notice.
     * The notice is scheduled only under all of these conditions: download is enabled,
     * download_delay is positive, the device is not low-performance, a game is playing, the status
     * is neither 4 nor 6, and tips_shown has not been stored.
     */
    @Subscribe("on_user_info")
    public final void onUserInfo(UserInfoResponse userInfo) {
        state.userInfo = userInfo;
        pingPanel.updateVipInfo(userInfo);
        DownloadPanel panel = downloadPanel;
        boolean isOpenMiniDownload = MiniConfig2.INSTANCE.getBoolean("mini", "download_office_switch", false);
        int delay = MiniConfig2.INSTANCE.getInt("mini", "download_delay", 0);
        if (isOpenMiniDownload && delay > 0 && !ConnectivityUtils.isLowPerformance(container.getContext())
                && userInfo != null && userInfo.GamePlaying != null) {
            byte status = state.downloadStatus;
            if (status != 4 && status != 6 && !ActivityUtils.getPrefs().getBoolean("tips_shown", false)) {
                UserInfoResponse.PlayingInfo gamePlaying = userInfo.GamePlaying;
                long playedSeconds = gamePlaying.playTime;
                // Seconds played equal the seconds elapsed on the elapsed-real-time clock since
                // the server sync, plus the synced playTime. Example: delay 600, playTime 120 and
                // a sync 60 s ago give playingTime 180 and remain 420, so the notice fires after
                // 420000 ms.
                long playingTime = (SystemClock.elapsedRealtime() - gamePlaying.syncElapsedTime) / 1000L + playedSeconds;
                long remain = delay - playingTime;
                Logger2.info("MobileMenuHandler",
                        "config delay:" + delay + " playingTime:" + playingTime + " delay:" + remain);
                if (remain > 0L) {
                    // The runnable is created once and reused, so removeCallbacks cancels the
                    // earlier schedule. Repeated user-info updates therefore leave a single
                    // pending notice.
                    if (panel.delayedStart != null) {
                        CGApp.getMainHandler().removeCallbacks(panel.delayedStart);
                    }
                    if (panel.delayedStart == null) {
                        panel.delayedStart = () -> panel.onDelayedStart();
                    }
                    CGApp.getMainHandler().postDelayed(panel.delayedStart, remain * 1000L);
                }
            }
        }
        // Restart and PiP visibility are recomputed on every user-info update, whichever branch
        // ran above.
        panel.updateOptionVisibility();
    }

    /**
     * Target of the TrialRemainEvent callback posted on ball tap. The response is ignored.
     */
    @Subscribe("on_trial_remain")
    public final void onTrialRemain(TrialGameRemainResp resp) {
    }

    /**
     * Settles fps once the stream connects. If applySettings or an earlier request has already
     * recorded serverLock30, handleFps runs at once. Otherwise the common settings are requested,
     * and onCommonSetting records serverLock30 before it calls handleFps.
     */
    @Subscribe("on_socket_connected")
    public void onSocketConnected(SocketConnectedEvent event) {
        DownloadPanel panel = downloadPanel;
        boolean lockFps = event.lockFps;
        boolean authFps = event.authFps;
        Boolean serverLock30 = panel.serverLock30;
        if (serverLock30 != null) {
            panel.handleFps(lockFps, serverLock30, authFps);
        } else {
            session.getSettingLoader().requestCommonSetting(session,
                    response -> panel.onCommonSetting(lockFps, authFps, response));
        }
    }

    /**
     * Clears paused, so back presses open the quit dialog again.
     */
    @Subscribe("mobile fragment resume")
    public void onFragmentResume(FragmentDestroyEvent event) {
        paused = false;
    }

    /**
     * Also fires when the FAQ is opened from the menu, because that click posts FragmentStopEvent.
     */
    @Subscribe("mobile fragment stop")
    public void onFragmentStop(FragmentStopEvent event) {
        paused = true;
    }

    /**
     * A back press opens the status-dependent quit dialog unless the screen is paused.
     */
    @Subscribe("on_back_press")
    public void onBackPress(BackPressEvent event) {
        Logger2.info("MobileMenuHandler", "on_back_press " + paused);
        if (!paused) {
            downloadPanel.showQuitDialog();
        }
    }

    /**
     * Shows a server-pushed web page over the stream. The NWebView is created on first use, added
     * to the container and given the RTC player as its stats source. Later messages reuse it. The
     * URL gets uid, platform and a millisecond timestamp appended, and the view is raised above
     * the stream. Any exception while building or loading is logged and dropped.
     */
    @Subscribe("on_push_message")
    public void onPushMessage(ResponsePlayingPopupTime time) {
        // Messages that report invalid data are ignored before any view is created.
        if (time.isInValidData()) {
            return;
        }
        if (webView == null) {
            (webView = new NWebView(container.getContext(), null)).getWebView().initSettings();
            container.addView(webView);
            webView.get().statsListener.statsSource = ((RtcReporter) rtcReporter).player;
        }
        try {
            Uri.Builder builder = Uri.parse(time.url).buildUpon();
            builder.appendQueryParameter("uid", ServiceLocator.get(MiniAccountManager.class).getCurrentUid());
            builder.appendQueryParameter("platform", "2");
            // t changes on every call, so repeated pushes of the same page load different URLs.
            builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis()));
            webView.getWebView().loadUrl(builder.toString());
            webView.bringToFront();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Forwards the new quality label when the quality view exists in the inflated layout.
     */
    @Subscribe("mobile_resolution")
    public final void onMobileResolution(ResolutionEvent event) {
        if (qualityView != null) {
            qualityView.setQuality(event.quality);
        }
    }

    /**
     * Passes both the quality and its auto value to the quality view.
     */
    @Subscribe("set_auto_quality")
    public void onAutoQuality(MobileMenuQualityView.AutoQualityEvent event) {
        MobileMenuQualityView qualityView = this.qualityView;
        if (qualityView != null) {
            qualityView.setAutoQuality(event.quality, event.autoValue);
        }
    }

    /**
     * getLoginSuccess() marks the panel as installing. A state of 0 makes a finished package
     * launchable (6) rather than installable (4).
     */
    @Subscribe("va_install")
    public void onVaInstall(MiniState event) {
        downloadPanel.updateInstallState(event.getLoginSuccess(), event.getState() == 0);
    }

    /**
     * Entry into full-speed download from the poor-network prompt. It is allowed only when config
     * permits it and is_download_complete is false. Idle (1), paused (3) and error (5, unless
     * errorCode is 4) need a confirmation on mobile data. Example: status 2 starts immediately,
     * and status 3 on Wi-Fi also starts immediately.
     */
    @Subscribe("net poor full speed download")
    public void onNetPoorDownload(NetPoorDialog.NetPoorFullSpeedEvent event) {
        if (MiniConfig2.INSTANCE.isFullSpeedDownloadAllowed()
                && !MiniConfig2.INSTANCE.getBoolean("mini", "is_download_complete", false)) {
            byte status = state.downloadStatus;
            if (status != 1 && status != 3 && (status != 5 || downloadPanel.errorCode == 4)) {
                downloadPanel.startFullSpeedDownload();
            } else if (NetworkMonitor2.instance.isMobile()) {
                DownloadPanel panel = downloadPanel;
                panel.showMobileDataConfirm(panel::startFullSpeedDownload);
            } else {
                downloadPanel.startFullSpeedDownload();
            }
        }
    }

    /**
     * Runtime half of the fps decision. The encoder name is matched case-sensitively against the
     * comma-separated lock_30fps config. Any entry contained in the name sets runtimeLock30Fps;
     * for example, the list "e1,e2" and encoder "x-e2" give true. runtimeChecked records that this
     * half has arrived. If handleFps has already run, handleFpsInternal finishes the decision.
     */
    @Subscribe("op_games_playing")
    public void onGamesPlaying(ResponseGamesPlayingStatus status) {
        String runtimeEncoder = status.getRuntimeEncoder();
        // An empty or missing encoder leaves the runtime flags unchanged, so a pending handleFps
        // keeps waiting.
        if (runtimeEncoder != null && !runtimeEncoder.isEmpty()) {
            Logger2.info("MobileMenuHandler", "op_games_playing, do check, runtime decoder: " + runtimeEncoder);
            DownloadPanel panel = downloadPanel;
            CharSequence lockList = MiniConfig2.INSTANCE.getString("mini", "lock_30fps", "");
            boolean runtimeLock30Fps = false;
            if (lockList.length() != 0) {
                Iterator iterator = StringsKt.split(lockList, new String[]{","}, false, 0).iterator();
                while (iterator.hasNext()) {
                    if (StringsKt.contains(runtimeEncoder, (String) iterator.next(), false)) {
                        runtimeLock30Fps = true;
                        break;
                    }
                }
            }
            panel.runtimeLock30Fps = runtimeLock30Fps;
            Logger2.info("MobileMenuHandler", "handleFpsForRuntime , runtimeLock30Fps: " + panel.runtimeLock30Fps
                    + ", hasLock30Fps: " + panel.hasLock30Fps);
            panel.runtimeChecked = true;
            if (panel.isHighFpsPending) {
                // isLock30 combines the settings lock with the runtime lock. lockAnyway is the
                // runtime lock alone, and it forces a server request even when the switch already
                // matches.
                panel.handleFpsInternal(panel.hasLock30Fps || panel.runtimeLock30Fps, panel.runtimeLock30Fps);
            }
            return;
        }
        Logger2.info("MobileMenuHandler", "op_games_playing, empty encoder");
    }

    @Subscribe("on_user_leave_event")
    public void onUserLeave(UserLeaveEvent event) {
    }

    /**
     * Renders an HTML string as UTF-8 text/html with no base URL. Empty or null strings are
     * ignored.
     */
    @Subscribe("on_load_html")
    public void onLoadHtml(LoadHtmlEvent event) {
        if (TextUtils.isEmpty(event.html)) {
            return;
        }
        // Same web overlay as the push popup, loaded with the given page.
        if (webView == null) {
            (webView = new NWebView(container.getContext(), null)).getWebView().initSettings();
            container.addView(webView);
            webView.get().statsListener.statsSource = ((RtcReporter) rtcReporter).player;
        }
        webView.getWebView().loadDataWithBaseURL(null, event.html, "text/html", "utf-8", null);
        webView.bringToFront();
    }

    /**
     * Posted by setMenuVisible on every open (true) and every close (false).
     */
    public static final class MenuVisibilityEvent {
        public final boolean visible;

        public MenuVisibilityEvent(boolean visible) {
            this.visible = visible;
        }
    }

    /** The stream's quality level changed (e.g. after a resolution switch). */
    public static final class ResolutionEvent {
        public final String quality;

        public ResolutionEvent(String quality) {
            this.quality = quality;
        }
    }

    /**
     * Carries the raw HTML that onLoadHtml renders.
     */
    public static final class LoadHtmlEvent {
        public final String html;

        public LoadHtmlEvent(String html) {
            this.html = html;
        }
    }

    /**
     * Mutable menu state shared by the panels and the bus handlers. downloadStatus is the byte
     * that every download branch switches on.
     */
    public final class MenuState {
        public byte downloadStatus;
        public boolean netEnabled;
        /**
         * True while handleFpsInternal shows the high-fps row.
         */
        public boolean fpsVisible;
        /**
         * Follows the high-fps switch position.
         */
        public boolean fpsOn;
        /**
         * Cleared while an fps change request is in flight, and set back to true when the request
         * succeeds or fails.
         */
        public boolean highFpsPending;
        /**
         * Follows the hide-ball switch.
         */
        public boolean ballHidden;
        public UserInfoResponse userInfo;

        public MenuState(byte downloadStatus, boolean netEnabled, boolean fpsVisible, boolean fpsOn,
                boolean highFpsPending, boolean ballHidden, UserInfoResponse userInfo) {
            this.downloadStatus = downloadStatus;
            this.netEnabled = netEnabled;
            this.fpsVisible = fpsVisible;
            this.fpsOn = fpsOn;
            this.highFpsPending = highFpsPending;
            this.ballHidden = ballHidden;
            this.userInfo = null;
        }
    }

    /**
     * Runs the menu's package download area, the net, ball and fps switches, and the restart and
     * PiP rows. It listens to its own downloadTask, to network changes after bindViews, and to PiP
     * once PiP is offered. Each download callback maps to one status byte through
     * updateDownloadStatus. Clicks, network changes and dialogs then branch on that byte.
     */
    public final class DownloadPanel implements MiniDownload.Listener, NetworkChangeListener, PipListener {
        public TextView fullSpeedButton;
        public IconButton downloadButton;
        public ProgressBar downloadProgress;
        public ImageView ivRed;
        public DownloadData downloadInfo;
        /**
         * Runnable for the delayed download notice. onUserInfo creates it once and reuses it.
         */
        public Runnable delayedStart;
        public CountUpHelper countUpHelper;
        public SwitchButton netSwitch;
        public SwitchButton hideBallSwitch;
        public SwitchButton highFpsSwitch;
        public SwitchImageView netSwitchImage;
        public SwitchImageView hideBallSwitchImage;
        public SwitchImageView highFpsSwitchImage;
        public LinearLayout networkLayout;
        public LinearLayout hideBallLayout;
        public LinearLayout highFpsLayout;
        public LinearLayout downloadLayout2;
        public LinearLayout restartLayout;
        public LinearLayout pipLayout;
        public Button restartButton;
        public Button pipButton;
        public View operationPanel;
        public View downloadLayout3;
        public View dividerView;
        public ConstraintLayout downloadContainer;
        public TextView downloadTitle;
        public TextView downloadTip;
        public boolean isVertical = false;
        /**
         * Whole percent downloaded. Every text that shows it caps it at 99.
         */
        public int downloadPercentInt = 0;
        public final MiniDownload.ApiImpl downloadTask;
        /**
         * Last code from onDownloadError. Code 4 makes the error retry call startDownload instead
         * of retry, code 3 shows the no-space toast, and codes 2 and 6 are retried on Wi-Fi.
         */
        public int errorCode;
        /**
         * Bytes still to fetch. Used by the mobile-data size prompt and passed to the full-speed
         * dialog.
         */
        public long remainingBytes;
        /**
         * Set once a progress callback arrives. The completion dialog appears only after that.
         */
        public boolean hasProgress;
        /**
         * While true, network changes neither pause nor resume the task.
         */
        public boolean fullSpeedRunning;
        public FullSpeedDownloadDialog fullSpeedDialog;
        /**
         * Boxed so that null means the server fps setting is not known yet.
         */
        public Boolean serverLock30;
        /**
         * Cellular count-up ticks, added up each time the network returns to Wi-Fi.
         */
        public int savedTime;
        public boolean pendingFlag;
        /**
         * The cellular fields are read once at construction. cellular_increase_switch must equal
         * 1, and the remind time defaults to 60.
         */
        public final boolean cellularIncreaseEnabled;
        public final boolean cellularIncreaseSingle;
        public final int cellularRemindTime;
        public final String cellularRemindText;
        public final boolean useRemoteTime;
        /**
         * Total package size, falling back to 2147483648 bytes (2 GiB) when unknown.
         */
        public long downloadSize;
        /**
         * Set by handleFps and cleared by handleFpsInternal: the settings half of the fps decision
         * has arrived.
         */
        public boolean isHighFpsPending;
        /**
         * Set by onGamesPlaying and cleared by handleFpsInternal: the runtime half has arrived.
         */
        public boolean runtimeChecked;
        /**
         * Settings-side lock: either the local or the server 30 fps lock.
         */
        public boolean hasLock30Fps;
        /**
         * The fps state as the panel currently believes it; true means high fps.
         */
        public boolean isHighFps60;
        public boolean runtimeLock30Fps;
        /**
         * Wall-clock time of the last home key press. hasFocus below records previewItemSet at
         * that moment.
         */
        public long lastHomeKeyTimeMills;
        public boolean hasFocus;

        /**
         * Runs as a field initializer of MobileMenuHandler, before attach sets menuView and state.
         * So it only creates the download task, subscribes to it and reads config. bindViews binds
         * the views later.
         */
        public DownloadPanel() {

            downloadTask = new MiniDownload.ApiImpl();
            downloadTask.addListener(this);
            errorCode = 0;
            remainingBytes = 0L;
            hasProgress = false;
            fullSpeedRunning = false;
            fullSpeedDialog = null;
            serverLock30 = null;
            savedTime = 0;
            pendingFlag = false;
            cellularIncreaseEnabled = MiniConfig2.INSTANCE.getInt("mini", "cellular_increase_switch", 0) == 1;
            cellularIncreaseSingle = Intrinsics.areEqual(MiniConfig2.INSTANCE.getStringOrNull("mini", "cellular_increase_type"), "single");
            cellularRemindTime = MiniConfig2.INSTANCE.getInt("mini", "cellular_increase_remind_time", 60);
            cellularRemindText = MiniConfig2.INSTANCE.getString("mini", "cellular_increase_remind_text", "");
            PatchUtilsKtKt.isPatchDisabled();
            useRemoteTime = false;
            downloadSize = 0L;
            isHighFpsPending = false;
            runtimeChecked = false;
            hasLock30Fps = false;
            isHighFps60 = false;
            runtimeLock30Fps = false;
            lastHomeKeyTimeMills = 0L;
            hasFocus = false;
        }

        /**
         * On the first PiP use with configured tips, a confirmation is shown. Confirming stores
         * has_show_pip_first_tips, so the tip is skipped next time, and then enters PiP. With no
         * tips, no activity, or after the first time, PiP is entered at once. The click is
         * reported in every case.
         */
        public void onPipClick(View view) {
            String pipTipsContent = MiniConfig2.INSTANCE.getPipTips();
            boolean isFirstTipShow = ConfigFlags.store.getBoolean("has_show_pip_first_tips", false);
            Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
            if (!TextUtils.isEmpty(pipTipsContent) && activity != null && !isFirstTipShow) {
                String sureText = CGApp.getAppResources().getString(R.string.general_pip_first_tips_confirm);
                String cancelText = CGApp.getAppResources().getString(R.string.common_cancel);
                View.OnClickListener sureListener = v -> {
                    ConfigFlags.store.putBoolean("has_show_pip_first_tips", true);
                    enterPip();
                };
                MessageDialog confirmDialog = new MessageDialog(activity);
                confirmDialog.messageText = pipTipsContent;
                confirmDialog.sureText = sureText;
                confirmDialog.sureListener = sureListener;
                confirmDialog.cancelText = cancelText;
                confirmDialog.cancelListener3 = null;
                confirmDialog.create();
                Intrinsics.checkNotNullExpressionValue(confirmDialog, "dialog");
                confirmDialog.show();
            } else {
                enterPip();
            }
            ((ReporterImpl) EnhanceSdk.getReporter()).reportPairVarargs("click_smallplay", new String[0]);
        }

        /**
         * Stores the server lock only when the response has a game block. Otherwise handleFps is
         * not called and serverLock30 stays null.
         */
        public void onCommonSetting(boolean localLock30, boolean authFps30, CommonSettingResponse response) {
            CommonSettingResponse.Game game = response.game;
            if (game != null) {
                handleFps(localLock30, serverLock30 = game.fps == 30, authFps30);
            }
        }

        /**
         * Dispatches on status. Idle starts the download (asking first on mobile data), paused
         * retries, downloading pauses, complete installs and closes the menu. Error restarts from
         * scratch for code 4 and otherwise retries. Launchable opens the package. The click
         * listener in bindViews repeats this same dispatch.
         */
        public void onDownloadButtonClick(View view) {
            MobileMenuHandler handler = MobileMenuHandler.this;
            byte status = handler.state.downloadStatus;
            if (status == 1) {
                if (NetworkMonitor2.instance.isMobile()) {
                    showMobileDataConfirm(new ShowMenuTask(this));
                } else {
                    startDownload(true);
                }
            } else if (status == 3) {
                if (NetworkMonitor2.instance.isMobile()) {
                    showMobileDataConfirm(downloadTask::retry);
                } else {
                    downloadTask.retry();
                }
            } else if (status == 2) {
                downloadTask.pause();
            } else if (status == 4) {
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_full_package_installed", null);
                MiniUtils.INSTANCE.installPackage(MobileMenuHandler.this.container.getContext(), downloadTask.getFile(),
                        MiniConfig2.INSTANCE.getApkPackage(), null);
                MobileMenuHandler.this.setMenuVisible(8);
            } else if (status == 5) {
                if (errorCode == 4) {
                    downloadTask.startDownload(handler.container.getContext(), downloadInfo, true, false);
                } else if (NetworkMonitor2.instance.isMobile()) {
                    showMobileDataConfirm(downloadTask::retry);
                } else {
                    downloadTask.retry();
                }
            } else if (status == 6) {
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_full_package_open", null);
                MiniUtils.INSTANCE.launchOrInstall(MobileMenuHandler.this.container.getContext(),
                        MobileMenuHandler.this.downloadPanel.downloadTask.getFile(), MiniConfig2.INSTANCE.getApkPackage());
                MobileMenuHandler.this.setMenuVisible(8);
            }
        }

        /**
         * Same confirmation rule as onNetPoorDownload, with a click report first.
         */
        public void onFullSpeedButtonClick(View view) {
            ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("mini_full_speed_download_btn_1");
            byte status = MobileMenuHandler.this.state.downloadStatus;
            if (status != 1 && status != 3 && (status != 5 || errorCode == 4)) {
                startFullSpeedDownload();
            } else if (NetworkMonitor2.instance.isMobile()) {
                showMobileDataConfirm(this::startFullSpeedDownload);
            } else {
                startFullSpeedDownload();
            }
        }

        @Override
        public void onNetworkConnected() {
            Logger2.info("MobileMenuHandler", "network connected");
        }

        /**
         * Body of the delayed-notice runnable. The notice appears only if the download is still
         * idle or paused when it fires.
         */
        public void onDelayedStart() {
            byte status = MobileMenuHandler.this.state.downloadStatus;
            if (status == 1 || status == 3) {
                showDownloadNotice();
            }
        }

        /**
         * Callback from the full-speed dialog. It turns full speed off on the task, clears the
         * stored full-speed flag, and restores the quality that was active before
         * startFullSpeedDownload forced low. It returns null to fit the Kotlin Unit-returning
         * callback type.
         */
        public kotlin.Unit onFullSpeedStop() {
            downloadTask.setFullSpeed(false);
            fullSpeedRunning = false;
            ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("mini_full_speed_download_stop");
            ConfigFlags.store.putBoolean("has_enter_full_speed_download_mode", false);
            MobileMenuHandler handler = MobileMenuHandler.this;
            MobileMenuQualityView qualityView = handler.qualityView;
            GameSession session = handler.session;
            String lastQuality = qualityView.getLastQuality();
            if (session != null && lastQuality != null) {
                session.setQuality(lastQuality, null);
            }
            return null;
        }

        /**
         * Switches all five option rows between vertical (1) and horizontal (0) LinearLayout
         * orientation. Nothing changes unless every row was found.
         */
        public final void setVertical(boolean vertical) {
            LinearLayout layout = hideBallLayout;
            if (layout != null && networkLayout != null && highFpsLayout != null && downloadLayout2 != null
                    && restartLayout != null) {
                layout.setOrientation(vertical ? 1 : 0);
                networkLayout.setOrientation(vertical ? 1 : 0);
                highFpsLayout.setOrientation(vertical ? 1 : 0);
                downloadLayout2.setOrientation(vertical ? 1 : 0);
                restartLayout.setOrientation(vertical ? 1 : 0);
            }
        }

        /**
         * Sends the fps change for the current game to the server. Both switch variants are
         * disabled while the request runs. On success they are re-enabled, the choice is stored on
         * the context, the switch and fpsOn are synced if they differ, isHighFps60 follows, and
         * frame_rate is reported. On failure the switch is re-enabled but flipped back.
         */
        public void switchHighFps(boolean highFps) {
            // Without a runtime request there is no game code to send, so nothing happens.
            if (MobileMenuHandler.this.session.getRuntimeRequest() == null) {
                return;
            }
            View fpsSwitch = highFpsSwitch;
            if (fpsSwitch != null) {
                fpsSwitch.setEnabled(false);
            }
            ImageView fpsSwitchImage = highFpsSwitchImage;
            if (fpsSwitchImage != null) {
                fpsSwitchImage.setEnabled(false);
            }
            MobileMenuHandler handler = MobileMenuHandler.this;
            handler.state.highFpsPending = false;
            SimpleHttp.Request request = new SimpleHttp.Request<SimpleHttp.Response>(ApiPaths.format(
                    "/api/v2/client_data_transparent_transmission/%s",
                    handler.session.getRuntimeRequest().gameCode)) {
                {
                    // Body shape: user_id, game_code, op set to change_fps, and op_data.fps set to
                    // "high" or "30".
                    try {
                        JSONObject body = new JSONObject();
                        JSONObject opData = new JSONObject();
                        opData.put("fps", highFps ? "high" : "30");
                        body.put("user_id", ServiceLocator.get(MiniAccountManager.class).getCurrentUid());
                        body.put("game_code", MobileMenuHandler.this.session.getRuntimeRequest().gameCode);
                        body.put("op", "change_fps");
                        body.put("op_data", opData);
                        content = body.toString();
                    } catch (JSONException e) {
                        // the request is sent without a body
                    }
                    successCallback = response -> onFpsSwitchSuccess(highFps, response);
                    // On failure the UI and flags roll back: the switches show the opposite of the
                    // request, state.highFpsPending becomes true, and fpsOn and isHighFps60 both
                    // become !highFps.
                    errorCallback = (code, msg) -> {
                        View switchButton = DownloadPanel.this.highFpsSwitch;
                        if (switchButton != null) {
                            switchButton.setEnabled(true);
                            DownloadPanel.this.highFpsSwitch.setChecked(!highFps);
                        }
                        ImageView switchImage = DownloadPanel.this.highFpsSwitchImage;
                        if (switchImage != null) {
                            switchImage.setEnabled(true);
                            DownloadPanel.this.highFpsSwitchImage.setIsOn(!highFps);
                        }
                        DownloadPanel panel = DownloadPanel.this;
                        MenuState menuState = MobileMenuHandler.this.state;
                        menuState.highFpsPending = true;
                        panel.isHighFps60 = menuState.fpsOn = !highFps;
                        Logger2.info("MobileMenuHandler", "high-fps switch failure, code = " + code + ", msg = " + msg);
                    };
                }

                public void onFpsSwitchSuccess(boolean highFps, SimpleHttp.Response response) {
                    Logger2.info("MobileMenuHandler", "high-fps switch success");
                    View switchButton = DownloadPanel.this.highFpsSwitch;
                    if (switchButton != null) {
                        switchButton.setEnabled(true);
                    }
                    ImageView switchImage = DownloadPanel.this.highFpsSwitchImage;
                    if (switchImage != null) {
                        switchImage.setEnabled(true);
                    }
                    MobileMenuHandler handler = MobileMenuHandler.this;
                    handler.state.highFpsPending = true;
                    ActivityUtils.setHighFpsEnabled(handler.container.getContext(), highFps);
                    HashMap<String, Object> extras = new HashMap<>();
                    if (MobileMenuHandler.this.session.getRuntimeRequest() != null) {
                        // type is 1 for high fps and 0 for 30. It is added only when a runtime
                        // request exists.
                        extras.put("type", highFps ? 1 : 0);
                    }
                    SwitchButton checkedSwitch = DownloadPanel.this.highFpsSwitch;
                    // Only a switch that disagrees with the result is moved, and only then is
                    // fpsOn written here.
                    if (checkedSwitch != null && checkedSwitch.isChecked() != highFps) {
                        checkedSwitch.setChecked(highFps);
                        MobileMenuHandler.this.state.fpsOn = highFps;
                    }
                    SwitchImageView onSwitch = DownloadPanel.this.highFpsSwitchImage;
                    if (onSwitch != null && onSwitch.isOn != highFps) {
                        onSwitch.setIsOn(highFps);
                        MobileMenuHandler.this.state.fpsOn = highFps;
                    }
                    DownloadPanel.this.isHighFps60 = highFps;
                    ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("frame_rate", extras);
                }
            };
            SimpleHttp.Request.send(request);
        }

        /**
         * Shows a five-second centre toast the first time the network overlay is turned off.
         * Turning it on never shows the toast. The shared preferences are opened on first use
         * under cg_mini_local in private mode (0) and cached on ConfigFlags.
         */
        public final void showNetTips(boolean isOpen) {
            SharedPreferences sp = ConfigFlags.sharedPrefs;
            if (sp == null) {
                sp = CGApp.getAppContext().getSharedPreferences("cg_mini_local", 0);
                ConfigFlags.sharedPrefs = sp;
                Intrinsics.checkNotNullExpressionValue(sp, "sp");
            }
            if (sp.getBoolean("is_first_close_net_tips", true) && !isOpen) {
                ConfigFlags.store.putBoolean("is_first_close_net_tips", false);
                String tips = CGApp.getAppContext().getString(R.string.gaming_net_stat_tips);
                EventBusHolder.bus.post(new CenterToastHandler.CenterToastEvent(tips, 5000));
            }
        }

        /**
         * Non-cancelable dialog asking whether to start the package download. It is skipped when
         * the activity is missing or finishing, and in PiP mode on API 26 and later. tips_shown is
         * stored before the dialog shows, so onUserInfo stops scheduling it. Confirming starts an
         * idle download or retries a paused one and shows a toast. Both choices are reported.
         */
        public final void showDownloadNotice() {
            Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
            if (activity != null && !activity.isFinishing()) {
                if (Build.VERSION.SDK_INT >= 26 && activity.isInPictureInPictureMode()) {
                    return;
                }
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_ingame_download_notice", null);
                ActivityUtils.getPrefs().edit().putBoolean("tips_shown", true).apply();
                String message = activity.getString(R.string.gaming_download_dialog_prompt);
                String sure = activity.getString(R.string.gaming_download_start_download_now);
                String cancel = activity.getString(R.string.gaming_download_continue_play);
                View.OnClickListener sureListener = view -> {
                    byte status = MobileMenuHandler.this.state.downloadStatus;
                    if (status == 1) {
                        startDownload(false);
                    } else if (status == 3) {
                        downloadTask.retry();
                    }
                    DensityUtil.showToast(activity.getString(R.string.gaming_download_has_start_download));
                    ((ReporterImpl) EnhanceSdk.getReporter())
                            .reportUserActionWithParams("mini_ingame_download_notice_1", null);
                };
                View.OnClickListener cancelListener = view -> ((ReporterImpl) EnhanceSdk.getReporter())
                        .reportUserActionWithParams("mini_ingame_download_notice_2", null);
                MessageDialog noticeDialog = new MessageDialog(activity);
                noticeDialog.messageText = message;
                noticeDialog.sureText = sure;
                noticeDialog.sureListener = sureListener;
                noticeDialog.cancelText = cancel;
                noticeDialog.cancelListener3 = cancelListener;
                noticeDialog.create();
                Intrinsics.checkNotNullExpressionValue(noticeDialog, "dialog");
                noticeDialog.cancelable = false;
                noticeDialog.setCanceledOnTouchOutside(false);
                noticeDialog.show();
            }
        }

        /**
         * errorCode is stored before the status changes, so later clicks and network changes
         * branch on the new code.
         */
        @Override
        public void onDownloadError(int code, String msg) {
            Logger2.info("MobileMenuHandler", "onDownloadError, code: " + code + ", msg: " + msg);
            errorCode = code;
            updateDownloadStatus((byte) 5, true, false);
            // Code 3 also shows the no-space error toast.
            if (MobileMenuHandler.this.state.downloadStatus == 5 && errorCode == 3) {
                DensityUtil.showErrorToast(CGApp.getAppResources().getString(R.string.gaming_download_no_space));
            }
        }

        /**
         * Asks before downloading over mobile data, with the remaining size shown in GB and
         * highlighted. remainingBytes falls back to downloadSize when it is not positive. Example:
         * 1610612736 / 1073741824 = 1.5, which #.## formats as "1.5GB". onConfirm runs only from
         * the OK button. Nothing is shown in PiP or without an activity.
         */
        public final void showMobileDataConfirm(ActionCallback onConfirm) {
            Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= 26 && activity.isInPictureInPictureMode()) {
                    return;
                }
                DecimalFormat format = new DecimalFormat("#.##");
                if (remainingBytes <= 0L) {
                    remainingBytes = downloadSize;
                }
                String sizeText = format.format(remainingBytes / 1.073741824E09) + "GB";
                String message = activity.getString(R.string.gaming_download_by_mobile_data_prompt) + sizeText;
                // The colour span covers exactly the appended size text: it starts at the message
                // length minus the size text's length.
                int start = message.length() - sizeText.length();
                int length = sizeText.length();
                SpannableStringBuilder messageBuilder = DensityUtil.createSpannable(message, start, length,
                        CGApp.getAppResources().getColor(R.color.common_dialog_foreground_color));
                String sure = CGApp.getAppResources().getString(R.string.common_ok);
                String cancel = CGApp.getAppResources().getString(R.string.common_cancel);
                View.OnClickListener sureListener = view -> onConfirm.call();
                MessageDialog dialog = new MessageDialog(activity);
                dialog.messageText = messageBuilder;
                dialog.sureText = sure;
                dialog.sureListener = sureListener;
                dialog.cancelText = cancel;
                dialog.cancelListener3 = null;
                dialog.create();
                Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
                dialog.show();
            }
        }

        @Override
        public void onDownloadComplete() {
            updateDownloadStatus((byte) 4, true, false);
        }

        /**
         * Requires a quality view, an activity and valid download data; otherwise it does nothing.
         * It drops stream quality to low, closes the menu and shows the full-speed dialog with the
         * current status, progress, remaining bytes and task. onFullSpeedStop reverses the quality
         * change and clears fullSpeedRunning.
         */
        public final void startFullSpeedDownload() {
            MobileMenuHandler handler = MobileMenuHandler.this;
            if (handler.qualityView != null) {
                Activity activity = ActivityUtils.getActivityFromContext(handler.container.getContext());
                if (activity != null) {
                    DownloadData info = downloadInfo;
                    if (info != null && info.isValid()) {
                        GameSession session = MobileMenuHandler.this.session;
                        if (session != null) {
                            session.setQuality("low", null);
                        }
                        MobileMenuHandler.this.setMenuVisible(8);
                        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("mini_full_speed_download_start");
                        (fullSpeedDialog = new FullSpeedDownloadDialog(activity, MobileMenuHandler.this.state.downloadStatus,
                                downloadProgress.getProgress(), remainingBytes, downloadTask, downloadInfo,
                                this::onFullSpeedStop)).show();
                        fullSpeedRunning = true;
                    }
                }
            }
        }

        /**
         * Updates the RTC property, the size, the progress bar and the tip text, and sets status 2
         * without logging. Example: 536870912 of 2147483648 bytes gives progress 25,
         * downloadPercentInt 25 and remainingBytes 1610612736.
         */
        @Override
        public void onDownloadProgress(long downloadedSize, long totalBytes) {
            IRtcReporter reporter = MobileMenuHandler.this.rtcReporter;
            if (reporter != null) {
                Long downloaded = downloadedSize;
                ((RtcReporter) reporter).rtcProps.put(IRtcReporter.RtcProp.download_progress, downloaded);
            }
            if (totalBytes > 0L) {
                downloadSize = totalBytes;
            }
            // A total of zero or less falls back to 2147483648 bytes, so the divisions below never
            // divide by zero.
            if (downloadSize <= 0L) {
                downloadSize = 2147483648L;
            }
            // The bar is clamped to 0..100. The tip caps the text percent at 99, so 100% is not
            // shown while downloading.
            int progress = (int) Math.max(0L, Math.min(100L, downloadedSize * 100L / downloadSize));
            long total = downloadSize;
            downloadPercentInt = (int) (downloadedSize / 1.048576E06 / (total / 1.048576E06) * 100.0);
            remainingBytes = total - downloadedSize;
            String percentText = CGApp.getAppResources().getString(R.string.gaming_download_progress_text)
                    + Math.min(downloadPercentInt, 99) + "%";
            updateDownloadStatus((byte) 2, false, false);
            downloadProgress.setProgress(progress);
            downloadTip.setText(percentText);
            hasProgress = true;
        }

        /**
         * On low-performance devices the whole download area is hidden and the fact is reported.
         * The return value lets bindViews skip download setup.
         */
        public final boolean checkLowPerformance(Context context) {
            boolean isLow = ConnectivityUtils.isLowPerformance(context);
            if (isLow) {
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("low_performance", null);
            }
            downloadContainer.setVisibility(isLow ? 8 : 0);
            return isLow;
        }

        @Override
        public void onDownloadStart() {
            updateDownloadStatus((byte) 2, true, false);
        }

        /**
         * Central status writer. It stores the status and suppressUi, then restyles the title, red
         * dot, button text and icon, tip, progress bar and full-speed button for that status.
         * Status 4 may also show the install dialog or install directly. log only controls the
         * info line.
         */
        public final void updateDownloadStatus(byte status, boolean log, boolean suppressUi) {
            if (log) {
                Logger2.info("MobileMenuHandler", "updateDownloadStatus " + (int) status);
            }
            MobileMenuHandler handler = MobileMenuHandler.this;
            handler.state.downloadStatus = status;
            handler.suppressUi = suppressUi;
            TextView title = downloadTitle;
            Resources resources;
            int titleRes;
            if (status != 6 && status != 4) {
                resources = CGApp.getAppResources();
                titleRes = R.string.gaming_download_go_download_game;
            } else {
                resources = CGApp.getAppResources();
                titleRes = R.string.gaming_download_already_downloaded;
            }
            title.setText(resources.getString(titleRes));
            downloadButton.setVisibility(0);
            boolean hideRed;
            // The red dot appears only when config enables it, the device is not low-performance,
            // and the status is neither downloading (2) nor launchable (6). For example, paused
            // (3) shows it.
            if (MiniConfig2.INSTANCE.getBoolean("mini", "download_red_dot_enable", false)
                    && !ConnectivityUtils.isLowPerformance(MobileMenuHandler.this.container.getContext()) && status != 2
                    && status != 6) {
                hideRed = false;
            } else {
                hideRed = true;
            }
            // The ball handler's hidden flag is set to true exactly when the red dot is visible.
            // ivRed uses INVISIBLE (4), so its space stays in the layout.
            MobileMenuHandler.this.floatingHandler.setHidden(!hideRed);
            ivRed.setVisibility(hideRed ? 4 : 0);
            // Paused with full speed allowed: the button offers a full-speed continue with no
            // icon. The tip always shows the paused percent, capped at 99.
            if (status == 3) {
                if (MiniConfig2.INSTANCE.isFullSpeedDownloadAllowed()) {
                    downloadButton.setText(R.string.gaming_download_full_speed_continue);
                    downloadButton.setIcon(null);
                } else {
                    downloadButton.setText(R.string.gaming_download_continue);
                    downloadButton.setIcon(R.drawable.gaming_ic_icon_cp_download);
                }
                String pauseText = CGApp.getAppResources().getString(R.string.gaming_download_pause_text)
                        + Math.min(downloadPercentInt, 99) + "%";
                downloadTip.setText(pauseText);
            } else if (status == 4) {
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_full_package_completed", null);
                downloadButton.setText(R.string.common_upgrade_click_install);
                downloadButton.setIcon(null);
                Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
                // When suppressUi is true, status 4 changes only the button text.
                if (!suppressUi) {
                    // Without the virtual-app runtime, an install dialog appears only if progress
                    // was seen in this panel's lifetime and the activity is not in PiP. A file
                    // already found complete at idle therefore gets no dialog.
                    if (!VirtualAppController.isVaAvailable()) {
                        if (activity != null && hasProgress
                                && (Build.VERSION.SDK_INT < 26 || !activity.isInPictureInPictureMode())) {
                            String message = activity.getString(R.string.gaming_download_done_prompt);
                            String install = activity.getString(R.string.gaming_download_install_now);
                            String cancel = activity.getString(R.string.gaming_download_continue_play);
                            View.OnClickListener sureListener = v -> {
                                ((ReporterImpl) EnhanceSdk.getReporter())
                                        .reportUserActionWithParams("mini_full_package_installed", null);
                                MiniUtils.INSTANCE.installPackage(MobileMenuHandler.this.container.getContext(), downloadTask.getFile(),
                                        MiniConfig2.INSTANCE.getApkPackage(), null);
                                MobileMenuHandler.this.setMenuVisible(8);
                                ((ReporterImpl) EnhanceSdk.getReporter())
                                        .reportUserActionWithParams("mini_full_package_compeleted_notice_1", null);
                            };
                            View.OnClickListener cancelListener = v -> ((ReporterImpl) EnhanceSdk.getReporter())
                                    .reportUserActionWithParams("mini_full_package_compeleted_notice_2", null);
                            MessageDialog dialog = new MessageDialog(activity);
                            dialog.messageText = message;
                            dialog.sureText = install;
                            dialog.sureListener = sureListener;
                            dialog.cancelText = cancel;
                            dialog.cancelListener3 = cancelListener;
                            dialog.create();
                            Intrinsics.checkNotNullExpressionValue(dialog, "dialog");
                            dialog.show();
                            ((ReporterImpl) EnhanceSdk.getReporter())
                                    .reportUserActionWithParams("mini_full_package_compeleted_notice", null);
                        }
                    } else {
                        // When isVaAvailable() and vaReady both hold, the panel only shows
                        // installing; otherwise the package installer starts. In both cases the
                        // install is reported and the menu closes.
                        if (VirtualAppController.isVaAvailable() && VirtualAppController.vaReady) {
                            updateInstallState(true, false);
                        } else {
                            MiniUtils.INSTANCE.installPackage(MobileMenuHandler.this.container.getContext(), downloadTask.getFile(),
                                    MiniConfig2.INSTANCE.getApkPackage(), null);
                        }
                        ((ReporterImpl) EnhanceSdk.getReporter())
                                .reportUserActionWithParams("mini_full_package_installed", null);
                        MobileMenuHandler.this.setMenuVisible(8);
                    }
                }
            } else if (status == 2) {
                downloadButton.setText(R.string.gaming_download_pause);
                downloadButton.setIcon(R.drawable.gaming_ic_icon_cp_pause);
            } else if (status == 5) {
                downloadButton.setText(R.string.common_retry);
                downloadButton.setIcon(null);
                downloadTip.setText(R.string.gaming_download_error_pls_download_again);
            } else if (status == 6) {
                downloadButton.setText(R.string.general_download_launch);
                downloadButton.setIcon(null);
            }
            // The progress bar and tip are gone (8) once the package is complete or launchable.
            downloadProgress.setVisibility(status != 6 && status != 4 ? 0 : 8);
            downloadTip.setVisibility(status != 6 && status != 4 ? 0 : 8);
            TextView fullSpeed = fullSpeedButton;
            if (fullSpeed != null) {
                fullSpeed.setVisibility(
                        !MiniConfig2.INSTANCE.isFullSpeedDownloadAllowed() || status == 4 || status == 6 ? 8 : 0);
            }
        }

        @Override
        public void onDownloadLaunchable() {
            updateDownloadStatus((byte) 6, true, false);
        }

        /**
         * Installing hides the action row (INVISIBLE keeps its space) and shows the installing
         * title. When finished, it sets status 6 or 4 directly without calling
         * updateDownloadStatus, so only the title and button text change. Without downloadLayout3
         * nothing changes.
         */
        public final void updateInstallState(boolean isInstalling, boolean isLaunchable) {
            View layout3 = this.downloadLayout3;
            if (layout3 != null) {
                if (isInstalling) {
                    layout3.setVisibility(4);
                    downloadTitle.setText(R.string.general_installing);
                } else {
                    layout3.setVisibility(0);
                    downloadTitle.setText(R.string.gaming_download_already_downloaded);
                    if (isLaunchable) {
                        MobileMenuHandler.this.state.downloadStatus = 6;
                        downloadButton.setText(R.string.general_download_launch);
                    } else {
                        MobileMenuHandler.this.state.downloadStatus = 4;
                        downloadButton.setText(R.string.gaming_download_install_now);
                    }
                }
            }
        }

        /**
         * Records when home was pressed and whether the activity had previewItemSet at that
         * moment.
         */
        @Override
        public void onHomeKeyPressed() {
            lastHomeKeyTimeMills = System.currentTimeMillis();
            Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
            if (activity instanceof BaseMiniActivity) {
                hasFocus = ((BaseMiniActivity) activity).previewItemSet;
            }
            Logger2.info("MobileMenuHandler",
                    "onPressHomeKey, lastHomeKeyTimeMills: " + lastHomeKeyTimeMills + ", hasFocus: " + hasFocus);
        }

        public final void startDownloadByUser() {
            startDownload(true);
        }

        /**
         * Finds the menu controls, wires their listeners and decides which rows appear. Each
         * switch is either a SwitchButton or a SwitchImageView depending on the layout, and only
         * the matching field is set. The network listener is registered whenever menuView exists.
         * Download setup needs config, a capable device and valid data, and it ends with
         * downloadTask.prepare.
         */
        public final void bindViews() {
            View menuView = MobileMenuHandler.this.menuView;
            if (menuView == null) {
                return;
            }
            operationPanel = menuView.findViewById(R.id.gaming_mobile_view_menu_operation_panel);
            networkLayout = (LinearLayout) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_network_layout);
            View netView = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_switch_net_stat);
            // The SwitchButton variant passes its fromUser flag to the setting loader. The image
            // variant always passes true.
            if (netView instanceof SwitchButton) {
                (netSwitch = (SwitchButton) netView).setOnCheckedChangeListener((button, isChecked, fromUser) -> {
                    if (isChecked) {
                        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_run_net_state", null);
                    }
                    EventBusHolder.bus.post(new NotifyDialogView.NetStatusEvent(isChecked));
                    MobileMenuHandler.this.session.getSettingLoader().setShowNetwork(MobileMenuHandler.this.session,
                            isChecked, fromUser);
                    showNetTips(isChecked);
                    MobileMenuHandler.this.state.netEnabled = isChecked;
                });
            } else if (netView instanceof SwitchImageView) {
                (netSwitchImage = (SwitchImageView) netView).setOnSwitchChangeListener((view, fromUser, isOn) -> {
                    if (isOn) {
                        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_run_net_state", null);
                    }
                    EventBusHolder.bus.post(new NotifyDialogView.NetStatusEvent(isOn));
                    MobileMenuHandler.this.session.getSettingLoader().setShowNetwork(MobileMenuHandler.this.session,
                            isOn, true);
                    showNetTips(isOn);
                    MobileMenuHandler.this.state.netEnabled = isOn;
                });
            }
            highFpsLayout = (LinearLayout) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_high_fps_layout);
            View fpsView = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_high_fps_ball);
            // On the SwitchButton, only changes with fromUser true send a server request. Other
            // changes only update fpsOn.
            if (fpsView instanceof SwitchButton) {
                (highFpsSwitch = (SwitchButton) fpsView).setOnCheckedChangeListener((button, isChecked, fromUser) -> {
                    if (fromUser) {
                        switchHighFps(isChecked);
                        StateTracker.markFpsSwitched();
                    }
                    MobileMenuHandler.this.state.fpsOn = isChecked;
                });
            } else if (fpsView instanceof SwitchImageView) {
                (highFpsSwitchImage = (SwitchImageView) fpsView).setOnSwitchChangeListener((view, fromUser, isOn) -> {
                    switchHighFps(isOn);
                    StateTracker.markFpsSwitched();
                    MobileMenuHandler.this.state.fpsOn = isOn;
                });
            }
            hideBallLayout = (LinearLayout) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_hide_ball_layout);
            View ballView = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_hide_ball);
            // The initial hide-ball position comes from the saved preference. state.ballHidden
            // copies it before the listener is attached, so seeding the switch posts no HideEvent.
            if (ballView instanceof SwitchButton) {
                (hideBallSwitch = (SwitchButton) ballView)
                        .setChecked(ActivityUtils.isHideFloatBall(MobileMenuHandler.this.container.getContext()));
                MenuState menuState = MobileMenuHandler.this.state;
                SwitchButton ballSwitch = hideBallSwitch;
                menuState.ballHidden = ballSwitch.isChecked();
                ballSwitch.setOnCheckedChangeListener((button, isChecked, fromUser) -> {
                    // A change made by the user notifies the ball, saves the preference and
                    // reports. state.ballHidden follows every change.
                    if (fromUser) {
                        EventBusHolder.bus.post(new BallView.HideEvent(isChecked));
                        ActivityUtils.setHideFloatBall(MobileMenuHandler.this.container.getContext(), isChecked);
                        String event = isChecked ? "floating_ball_hide" : "floating_ball_show";
                        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams(event, null);
                    }
                    MobileMenuHandler.this.state.ballHidden = isChecked;
                });
            } else if (ballView instanceof SwitchImageView) {
                (hideBallSwitchImage = (SwitchImageView) ballView)
                        .setIsOn(ActivityUtils.isHideFloatBall(MobileMenuHandler.this.container.getContext()));
                MenuState menuState = MobileMenuHandler.this.state;
                SwitchImageView ballSwitchImage = hideBallSwitchImage;
                menuState.ballHidden = ballSwitchImage.isOn;
                ballSwitchImage.setOnSwitchChangeListener((view, fromUser, isOn) -> {
                    EventBusHolder.bus.post(new BallView.HideEvent(isOn));
                    ActivityUtils.setHideFloatBall(MobileMenuHandler.this.container.getContext(), isOn);
                    String event = isOn ? "floating_ball_hide" : "floating_ball_show";
                    ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams(event, null);
                    MobileMenuHandler.this.state.ballHidden = isOn;
                });
            }
            downloadContainer = (ConstraintLayout) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_download_layout);
            downloadLayout2 = (LinearLayout) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_download_layout_2);
            downloadLayout3 = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_download_layout_3);
            downloadTitle = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_download_title);
            downloadButton = (IconButton) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_download_btn);
            fullSpeedButton = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_full_speed_download_btn);
            downloadTip = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_download_tip);
            downloadProgress = (ProgressBar) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_download_progress_bar);
            ivRed = (ImageView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_download_red);
            boolean miniDownloadEnable = MiniConfig2.INSTANCE.getBoolean("mini", "download_office_switch", false);
            Logger2.info("MobileMenuHandler", "isOpenDownloadSwitch: " + miniDownloadEnable);
            // Registered before the download checks, so network changes arrive even when the
            // download area is hidden.
            NetworkMonitor2.instance.addListener(this);
            if (miniDownloadEnable && !checkLowPerformance(MobileMenuHandler.this.container.getContext())) {
                // Built from the configured package, URL and apk_md5. Invalid data hides the
                // download area and gives the operation panel an 8 dp margin instead.
                if (!(downloadInfo = new DownloadData(MiniConfig2.INSTANCE.getApkPackage(), MiniConfig2.INSTANCE.getDownloadUrl(),
                        MiniConfig2.INSTANCE.getString("mini", "apk_md5", ""))).isValid()) {
                    Logger2.error("MobileMenuHandler", "handleMiniDownload data invalid");
                    downloadContainer.setVisibility(8);
                    View panel = operationPanel;
                    if (panel != null) {
                        DensityUtil.setViewMargins(panel, DensityUtil.dp(8));
                    }
                } else {
                    // Same status dispatch as onDownloadButtonClick.
                    downloadButton.setOnClickListener(view -> {
                        MobileMenuHandler handler = MobileMenuHandler.this;
                        byte status = handler.state.downloadStatus;
                        if (status == 1) {
                            if (NetworkMonitor2.instance.isMobile()) {
                                showMobileDataConfirm(new ShowMenuTask(this));
                            } else {
                                startDownloadByUser();
                            }
                        } else if (status == 3) {
                            if (NetworkMonitor2.instance.isMobile()) {
                                showMobileDataConfirm(downloadTask::retry);
                            } else {
                                downloadTask.retry();
                            }
                        } else if (status == 2) {
                            downloadTask.pause();
                        } else if (status == 4) {
                            ((ReporterImpl) EnhanceSdk.getReporter())
                                    .reportUserActionWithParams("mini_full_package_installed", null);
                            MiniUtils.INSTANCE.installPackage(MobileMenuHandler.this.container.getContext(), downloadTask.getFile(),
                                    MiniConfig2.INSTANCE.getApkPackage(), null);
                            MobileMenuHandler.this.setMenuVisible(8);
                        } else if (status == 5) {
                            if (errorCode == 4) {
                                downloadTask.startDownload(handler.container.getContext(), downloadInfo, true, false);
                            } else if (NetworkMonitor2.instance.isMobile()) {
                                showMobileDataConfirm(downloadTask::retry);
                            } else {
                                downloadTask.retry();
                            }
                        } else if (status == 6) {
                            ((ReporterImpl) EnhanceSdk.getReporter())
                                    .reportUserActionWithParams("mini_full_package_open", null);
                            MiniUtils.INSTANCE.launchOrInstall(MobileMenuHandler.this.container.getContext(),
                                    MobileMenuHandler.this.downloadPanel.downloadTask.getFile(),
                                    MiniConfig2.INSTANCE.getApkPackage());
                            MobileMenuHandler.this.setMenuVisible(8);
                        }
                    });
                    if (fullSpeedButton != null) {
                        if (MiniConfig2.INSTANCE.isFullSpeedDownloadAllowed()) {
                            fullSpeedButton.setVisibility(0);
                            fullSpeedButton.setOnClickListener(view -> {
                                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("mini_full_speed_download_btn_1");
                                byte status = MobileMenuHandler.this.state.downloadStatus;
                                // A confirmation is needed only for idle, paused, or an error with
                                // a code other than 4, and only on mobile data.
                                if (status != 1 && status != 3 && (status != 5 || errorCode == 4)) {
                                    startFullSpeedDownload();
                                } else if (NetworkMonitor2.instance.isMobile()) {
                                    showMobileDataConfirm(this::startFullSpeedDownload);
                                } else {
                                    startFullSpeedDownload();
                                }
                            });
                        } else {
                            fullSpeedButton.setVisibility(8);
                        }
                    }
                    // Runs last, so the click listeners exist before the task is prepared.
                    downloadTask.prepare(MobileMenuHandler.this.container.getContext(), downloadInfo);
                }
            } else {
                downloadContainer.setVisibility(8);
                View panel = operationPanel;
                if (panel != null) {
                    DensityUtil.setViewMargins(panel, DensityUtil.dp(8));
                }
            }
            restartLayout = (LinearLayout) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_restart_layout);
            restartButton = (Button) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_restart);
            dividerView = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_line_divider);
            // The restart row and divider appear only when restart is enabled and all three views
            // exist.
            if (MiniConfig2.INSTANCE.isRestartEnabled()) {
                LinearLayout layout = restartLayout;
                if (layout != null && restartButton != null && dividerView != null) {
                    layout.setVisibility(0);
                    dividerView.setVisibility(0);
                    ExtFunctionsKt.setClickListener(restartButton, view -> restartGame());
                }
            }
            pipLayout = (LinearLayout) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_pip_layout);
            pipButton = (Button) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_pip_btn);
            // PiP is offered only when smallplay_switch_apk2 is 1 and Build.MODEL is not an exact
            // entry in the comma-separated smallplay_disable_model list. For example, the list
            // "A,B" with model "B" disables it.
            int pipSwitch = MiniConfig2.INSTANCE.getInt("mini", "smallplay_switch_apk2", 0);
            boolean pipEnable = true;
            if (pipSwitch == 1) {
                CharSequence disabledModels = MiniConfig2.INSTANCE.getString("mini", "smallplay_disable_model", "");
                if (disabledModels.length() != 0
                        && StringsKt.split(disabledModels, new String[]{","}, false, 0).contains(Build.MODEL)) {
                    pipEnable = false;
                }
            } else {
                pipEnable = false;
            }
            if (pipEnable && PipServiceImpl.isViewPipSupported(MobileMenuHandler.this.container)) {
                View divider = dividerView;
                if (divider != null) {
                    divider.setVisibility(0);
                }
                LinearLayout layout = pipLayout;
                if (layout != null && pipButton != null) {
                    layout.setVisibility(0);
                    ExtFunctionsKt.setClickListener(pipButton, this::onPipClick);
                }
                // PipRegistry.listeners is guarded by its own monitor, and unbind removes the
                // panel under the same lock.
                synchronized (PipRegistry.listeners) {
                    PipRegistry.listeners.add(this);
                }
                ((ReporterImpl) EnhanceSdk.getReporter()).reportPairVarargs("mini_smallplay", new String[0]);
            }
            // isVertical starts false, so the rows start horizontal.
            setVertical(isVertical);
        }

        /** Undoes bindViews' registrations with NetworkMonitor2 and PipRegistry. */
        public final void unbind() {
            NetworkMonitor2.instance.removeListener(this);
            synchronized (PipRegistry.listeners) {
                PipRegistry.listeners.remove(this);
            }
        }

        /**
         * The start report fires only when reportStart is true and no download has been recorded
         * before. user_started is written on every call, and then a normal download starts with
         * both flags false.
         */
        public final void startDownload(boolean reportStart) {
            if (reportStart && !ActivityUtils.isDownloadStarted()) {
                ((ReporterImpl) EnhanceSdk.getReporter())
                        .reportUserActionWithParams("mini_full_package_start_download", null);
            }
            ActivityUtils.getPrefs().edit().putBoolean("user_started", true).apply();
            downloadTask.startDownload(MobileMenuHandler.this.container.getContext(), downloadInfo, false, false);
        }

        /**
         * Recomputes restart and PiP visibility. The divider stays visible if either one is shown.
         * Restart also needs RestartGameUtil.INSTANCE.isRestartAllowed().
         */
        public final void updateOptionVisibility() {
            boolean restartEnabled = MiniConfig2.INSTANCE.isRestartEnabled();
            boolean showRestart = restartEnabled && RestartGameUtil.INSTANCE.isRestartAllowed();
            boolean pipEnable;
            if (MiniConfig2.INSTANCE.getInt("mini", "smallplay_switch_apk2", 0) == 1) {
                CharSequence disabledModels = MiniConfig2.INSTANCE.getString("mini", "smallplay_disable_model", "");
                pipEnable = disabledModels.length() == 0
                        || !StringsKt.split(disabledModels, new String[]{","}, false, 0).contains(Build.MODEL);
            } else {
                pipEnable = false;
            }
            boolean showPip = pipEnable && PipServiceImpl.isViewPipSupported(MobileMenuHandler.this.container);
            LinearLayout layout = restartLayout;
            if (layout != null && restartButton != null) {
                layout.setVisibility(showRestart ? 0 : 8);
            }
            LinearLayout pip = this.pipLayout;
            if (pip != null && pipButton != null) {
                pip.setVisibility(showPip ? 0 : 8);
            }
            View divider = this.dividerView;
            if (divider != null) {
                divider.setVisibility(!showRestart && !showPip ? 8 : 0);
            }
        }

        /**
         * Ready or changed download data moves the panel to downloading (2).
         */
        public void onDownloadInfoReady(DownloadData info) {
            updateDownloadStatus((byte) 2, true, false);
        }

        /**
         * When PiP is VIP-only (smallplay_vip_apk2) and the account is not VIP, a pay prompt opens
         * instead. Otherwise PiP starts on the container and the entry time is stored in
         * last_enter_pip_mills.
         */
        public final void enterPip() {
            if (MiniConfig2.INSTANCE.getBoolean("mini", "smallplay_vip_apk2", false)
                    && !ServiceLocator.get(MiniAccountManager.class).isVip()) {
                Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
                if (activity != null) {
                    DialogFactory dialogFactory = DialogFactory.instance;
                    int tipsRes = R.string.general_pip_vip_tips;
                    int goPayRes = R.string.general_go_pay;
                    int notNowRes = R.string.general_not_now;
                    OpenPageClickListener openPageClickListener = new OpenPageClickListener(activity);
                    dialogFactory.createDialog(activity, "", ExtFunctionsKt.getStringRes(tipsRes),
                            ExtFunctionsKt.getStringRes(goPayRes), ExtFunctionsKt.getStringRes(notNowRes),
                            openPageClickListener, null).show();
                }
            } else {
                PipServiceImpl.enterPip(MobileMenuHandler.this.container, null);
                ConfigFlags.store.putLong("last_enter_pip_mills", System.currentTimeMillis());
            }
        }

        /**
         * Builds the exit dialog from the download state; the default is a plain confirm that ends
         * the game. The branches below apply unless manual_download is set or both isVaAvailable()
         * and vaReady hold. Idle, downloading or paused show a two-text warning with the capped
         * percent, where OK keeps playing and the other button quits. Complete offers install or
         * quit. Launchable with the package installed offers to open it.
         */
        public void showQuitDialog() {
            String title = CGApp.getAppResources().getString(R.string.gaming_quit_title_dc);
            String sure = CGApp.getAppResources().getString(R.string.common_ok);
            String cancel = CGApp.getAppResources().getString(R.string.common_cancel);
            View.OnClickListener sureListener = view -> {
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_menu_back_aboard", null);
                MobileMenuHandler.finishHostActivity(MobileMenuHandler.this);
            };
            boolean manualDownload = MiniConfig2.INSTANCE.getBoolean("mini", "manual_download", false);
            View.OnClickListener cancelListener = null;
            String message = "";
            if (!manualDownload && (!VirtualAppController.isVaAvailable() || !VirtualAppController.vaReady)) {
                MobileMenuHandler handler = MobileMenuHandler.this;
                byte status = handler.state.downloadStatus;
                if (status != 3 && status != 2 && status != 1) {
                    if (status == 4) {
                        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_exit_confirm_install", null);
                        title = CGApp.getAppResources().getString(R.string.gaming_download_install_prompt);
                        sure = CGApp.getAppResources().getString(R.string.gaming_download_install_now);
                        cancel = CGApp.getAppResources().getString(R.string.common_quit_game);
                        sureListener = view -> {
                            ((ReporterImpl) EnhanceSdk.getReporter())
                                    .reportUserActionWithParams("mini_exit_confirm_install_1", null);
                            MiniUtils.INSTANCE.installPackage(MobileMenuHandler.this.container.getContext(), downloadTask.getFile(),
                                    MiniConfig2.INSTANCE.getApkPackage(), null);
                            MobileMenuHandler.this.setMenuVisible(8);
                        };
                        cancelListener = view -> {
                            ((ReporterImpl) EnhanceSdk.getReporter())
                                    .reportUserActionWithParams("mini_exit_confirm_install_2", null);
                            MobileMenuHandler.finishHostActivity(MobileMenuHandler.this);
                        };
                    } else if (status == 6 && MiniUtils.INSTANCE.isPackageInstalled(handler.container.getContext(), MiniConfig2.INSTANCE.getApkPackage())) {
                        ((ReporterImpl) EnhanceSdk.getReporter())
                                .reportUserActionWithParams("mini_exit_confirm_open_local", null);
                        title = CGApp.getAppResources().getString(R.string.gaming_download_open_local_game_prompt);
                        sure = CGApp.getAppResources().getString(R.string.common_ok);
                        cancel = CGApp.getAppResources().getString(R.string.common_cancel);
                        sureListener = view -> {
                            ((ReporterImpl) EnhanceSdk.getReporter())
                                    .reportUserActionWithParams("mini_exit_confirm_open_local_1", null);
                            MiniUtils.INSTANCE.launchOrInstall(MobileMenuHandler.this.container.getContext(), downloadTask.getFile(),
                                    MiniConfig2.INSTANCE.getApkPackage());
                        };
                        cancelListener = view -> {
                            ((ReporterImpl) EnhanceSdk.getReporter())
                                    .reportUserActionWithParams("mini_exit_confirm_open_local_2", null);
                            MobileMenuHandler.finishHostActivity(MobileMenuHandler.this);
                        };
                    }
                } else {
                    ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_exit_confirm_download", null);
                    message = CGApp.getAppResources().getString(R.string.gaming_download_game_is_downloading);
                    title = CGApp.getAppResources().getString(R.string.gaming_download_quit_may_stop_download_progress)
                            + Math.min(downloadPercentInt, 99) + "%";
                    sure = CGApp.getAppResources().getString(R.string.common_cancel);
                    cancel = CGApp.getAppResources().getString(R.string.gaming_quit);
                    sureListener = view -> ((ReporterImpl) EnhanceSdk.getReporter())
                            .reportUserActionWithParams("mini_exit_confirm_download_1", null);
                    cancelListener = view -> {
                        MobileMenuHandler.finishHostActivity(MobileMenuHandler.this);
                        ((ReporterImpl) EnhanceSdk.getReporter())
                                .reportUserActionWithParams("mini_exit_confirm_download_2", null);
                    };
                }
            }
            Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
            if (activity != null) {
                // Nothing is shown while the activity is in PiP.
                if (Build.VERSION.SDK_INT >= 26 && activity.isInPictureInPictureMode()) {
                    return;
                }
                // An empty message selects the single-text MessageDialog, with the title as its
                // text. A message needs DialogFactory's dialog, which has both a title and a
                // message.
                if (message.isEmpty()) {
                    MessageDialog quitDialog = new MessageDialog(activity);
                    quitDialog.messageText = title;
                    quitDialog.sureText = sure;
                    quitDialog.sureListener = sureListener;
                    quitDialog.cancelText = cancel;
                    quitDialog.cancelListener3 = cancelListener;
                    quitDialog.create();
                    Intrinsics.checkNotNullExpressionValue(quitDialog, "dialog");
                    quitDialog.show();
                } else {
                    DialogFactory.instance.createDialog(activity, title, message, sure, cancel, sureListener,
                            cancelListener).show();
                }
            }
        }

        /**
         * Settings half of the fps decision. Example: local false, server false and auth true give
         * lock30 false and fps30 true, so isHighFps60 becomes false. If onGamesPlaying has already
         * set runtimeChecked, the decision finishes now; otherwise it waits for that event.
         */
        public void handleFps(boolean localLock30, boolean serverLock30, boolean authFps30) {
            boolean lock30 = localLock30 || serverLock30;
            boolean fps30 = authFps30 || serverLock30;
            Logger2.info("MobileMenuHandler", "handleFps, localLock30=" + localLock30 + " serverLock30=" + serverLock30
                    + " authFps30=" + authFps30);
            isHighFpsPending = true;
            hasLock30Fps = lock30;
            isHighFps60 = !fps30;
            if (runtimeChecked) {
                handleFpsInternal(lock30 || runtimeLock30Fps, runtimeLock30Fps);
            }
        }

        @Override
        public void onDownloadPaused() {
            updateDownloadStatus((byte) 3, true, false);
        }

        @Override
        public void onDownloadWaiting(long downloadedSize, long totalBytes) {
            onDownloadProgress(downloadedSize, totalBytes);
        }

        @Override
        public void onDownloadDataChanged(DownloadData data) {
            downloadInfo = data;
            onDownloadInfoReady(data);
        }

        @Override
        public void startDownload() {
            startDownload(false);
        }

        /**
         * Idle callback. It marks status 1, then takes one of three paths. A finished file moves
         * to complete (4). On Wi-Fi without manual_download, the download starts at once.
         * Otherwise the panel shows either the initial go-download text, when no download was ever
         * started, or a paused percent and bar computed from the bytes on disk.
         */
        @Override
        public void onDownloadIdle() {
            updateDownloadStatus((byte) 1, true, false);
            remainingBytes = downloadSize;
            boolean manualDownload = MiniConfig2.INSTANCE.getBoolean("mini", "manual_download", false);
            if (downloadTask.isFileAvailable()) {
                updateDownloadStatus((byte) 4, true, false);
            } else if (!manualDownload && NetworkMonitor2.instance.isWifi()) {
                // start downloading right away on Wi-Fi
                MiniConfig2.INSTANCE.putBoolean("mini_store", "is_download_complete", false);
                downloadTask.startDownload(MobileMenuHandler.this.container.getContext(), downloadInfo, false, false);
            } else {
                long downloaded;
                if (useRemoteTime && PatchUtilsKtKt.isPatchReady()) {
                    downloaded = PatchUtilsKtKt.getPatchProgress();
                } else {
                    // Bytes already on disk for the partial file.
                    downloaded = downloadTask.getFileCurrentLength();
                }
                if (!ActivityUtils.isDownloadStarted()) {
                    downloadProgress.setVisibility(8);
                    downloadTip.setVisibility(8);
                    if (MiniConfig2.INSTANCE.isFullSpeedDownloadAllowed()) {
                        downloadButton.setText(R.string.gaming_download_full_speed_go_download_game);
                    } else {
                        downloadButton.setText(R.string.gaming_download_go_download_game);
                    }
                    downloadButton.setIcon(null);
                } else {
                    long remain = remainingBytes;
                    String percentText = CGApp.getAppResources().getString(R.string.gaming_download_pause_text)
                            + (int) (downloaded / 1.048576E06 / ((remain <= 0L ? 1L : remain) / 1.048576E06) * 100.0)
                            + "%";
                    long remain2 = remainingBytes;
                    // Divisors are clamped to 1 when remainingBytes is zero or negative, so an
                    // unknown size cannot divide by zero.
                    int progress = (int) Math.max(0L, Math.min(100L, downloaded * 100L / (remain2 <= 0L ? 1L : remain2)));
                    downloadTip.setText(percentText);
                    downloadProgress.setProgress(progress);
                }
                double downloadedMb = downloaded / 1.048576E06;
                long remain = remainingBytes;
                downloadPercentInt = (int) (downloadedMb / ((remain <= 0L ? 1L : remain) / 1.048576E06) * 100.0);
                // remainingBytes then drops by the bytes already on disk.
                remainingBytes -= downloaded;
                MiniConfig2.INSTANCE.putBoolean("mini_store", "is_download_complete", false);
            }
        }

        /**
         * Runs once both halves have arrived and resets both flags, so the next decision again
         * needs both. A lock hides the fps row and targets 30 fps. Without a lock, the target is
         * 60 fps until the first manual setting (first_set_fps_manual defaults to true), and after
         * that the stored choice.
         */
        public void handleFpsInternal(boolean isLock30, boolean lockAnyway) {
            Logger2.info("MobileMenuHandler", "handleFpsInternal , isLock30: " + isLock30 + ", lockAnyway: " + lockAnyway);
            runtimeChecked = false;
            isHighFpsPending = false;
            boolean is60Fps;
            boolean canShowFps;
            if (isLock30) {
                is60Fps = false;
                canShowFps = false;
            } else {
                if (EnhanceSdk.getContext().getSharedPreferences("gaming_common", 0)
                        .getBoolean("first_set_fps_manual", true)) {
                    is60Fps = true;
                } else {
                    is60Fps = ActivityUtils.isHighFpsSet(MobileMenuHandler.this.container.getContext());
                }
                canShowFps = true;
            }
            Logger2.info("MobileMenuHandler", "handleFpsInternal, canShowFps=" + canShowFps + " is60Fps=" + is60Fps
                    + " isCurrent60Fps=" + isHighFps60);
            if (highFpsLayout != null && MobileMenuHandler.this.session.getRuntimeRequest() != null) {
                RuntimeRequest request = MobileMenuHandler.this.session.getRuntimeRequest();
                // The row is also hidden when the runtime request reports isHmyGame, isHszGame or
                // isAliGame.
                if (canShowFps && !request.isHmyGame() && !MobileMenuHandler.this.session.getRuntimeRequest().isHszGame()
                        && !MobileMenuHandler.this.session.getRuntimeRequest().isAliGame()) {
                    MobileMenuHandler.this.state.fpsVisible = true;
                    highFpsLayout.setVisibility(0);
                } else {
                    MobileMenuHandler.this.state.fpsVisible = false;
                    highFpsLayout.setVisibility(8);
                }
            }
            // If the believed state already matches, the switch is synced, and a request is sent
            // only when lockAnyway or force_first_set_fps (default true) calls for it. A mismatch
            // always sends one. Example: no lock and a first-time setting give is60Fps true; with
            // isHighFps60 false that is a mismatch, so switchHighFps(true) runs.
            if (isHighFps60 == is60Fps) {
                SwitchButton fpsSwitch = this.highFpsSwitch;
                if (fpsSwitch != null && fpsSwitch.isChecked() != is60Fps) {
                    fpsSwitch.setChecked(is60Fps);
                    MobileMenuHandler.this.state.fpsOn = is60Fps;
                }
                if (lockAnyway || MiniConfig2.INSTANCE.getBoolean("mini", "force_first_set_fps", true)) {
                    switchHighFps(is60Fps);
                    isHighFps60 = is60Fps;
                }
            } else {
                switchHighFps(is60Fps);
                isHighFps60 = is60Fps;
            }
        }

        /**
         * Shows the restart dialog, whose callback closes the menu and returns null for the Kotlin
         * Unit type, and reports the click with from set to ball. Without an activity nothing
         * happens.
         */
        public final void restartGame() {
            if (ActivityUtils.getActivityFromView(MobileMenuHandler.this.container) != null) {
                RestartGameUtil.INSTANCE.showRestartDialog(() -> {
                    MobileMenuHandler.this.setMenuVisible(8);
                    return null;
                });
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("from", "ball");
                ((ReporterImpl) EnhanceSdk.getReporter()).reportUserV2(ReportLevel.NORMAL, "click_restart_game", extras);
            }
        }

        @Override
        public void onNetworkDisconnected() {
            Logger2.info("MobileMenuHandler", "network disconnected");
        }

        /**
         * On mobile data, an active or idle download is paused unless downloads are manual or full
         * speed is running. If the cellular count-up is enabled, it restarts from 0 with 1000L and
         * cellularRemindTime. On Wi-Fi, a paused download, or an error with code 2 or 6, is
         * retried under the same conditions. The elapsed count is then added to savedTime before
         * the counter resets and its tick is removed.
         */
        @Override
        public void onNetworkChanged() {
            MiniConfig2 config = MiniConfig2.INSTANCE;
            boolean manualDownload = config.getBoolean("mini", "manual_download", false);
            if (NetworkMonitor2.instance.isMobile()) {
                byte status = MobileMenuHandler.this.state.downloadStatus;
                if ((status == 2 || status == 1) && !manualDownload && !fullSpeedRunning) {
                    downloadTask.pause();
                }
                if (cellularIncreaseEnabled) {
                    CountUpHelper helper = countUpHelper;
                    helper.startCount = 0;
                    helper.currentCount = 0;
                    helper.start(1000L, cellularRemindTime);
                }
            } else if (NetworkMonitor2.instance.isWifi()) {
                byte status = MobileMenuHandler.this.state.downloadStatus;
                boolean resume;
                if (status == 3) {
                    resume = true;
                } else {
                    resume = status == 5 && (errorCode == 6 || errorCode == 2);
                }
                if (resume && !manualDownload && !fullSpeedRunning) {
                    downloadTask.retry();
                }
                if (cellularIncreaseEnabled) {
                    int saved = savedTime;
                    CountUpHelper helper = countUpHelper;
                    savedTime = saved + helper.currentCount;
                    helper.currentCount = helper.startCount;
                    helper.view.removeCallbacks(helper.tickRunnable);
                }
            }
        }
    }

    /**
     * Menu-side view of connection and account data. onSample paints region and latency from RTC
     * samples, updateVipInfo fills the VIP and paid-time rows, and setOperationSelected toggles
     * the operation tab.
     */
    public final class PingPanel implements RtcReporter.SampleListener {
        public TextView regionText;
        public TextView delayText;
        public View operationView;
        public View operationLayout;
        public View leftLayout;
        public Button chargeButton;
        public View vipTimeLayout;
        public View vipLayout;
        public View backgroundView;
        public TextView noVipTip;
        public TextView vipTimeExpire;
        public TextView freeTimeName;
        public TextView freeTimeExpire;
        public TextView vipExpireText;
        public TextView vipName;
        public TextView vipTimeName;
        public View paymentLayout;
        public TextView vipButton;
        public TextView payVipTimeButton;
        public boolean initialized = false;

        /**
         * Samples are painted only when both text views and the container are attached and the
         * menu is visible. Otherwise they are dropped.
         */
        @Override
        public final void onSample(RtcReporter.SampleInfo info) {
            TextView region = this.regionText;
            boolean visible;
            if (region != null && this.delayText != null && ViewCompat.isAttachedToWindow(region) && this.delayText.isAttachedToWindow()) {
                View menuView = MobileMenuHandler.this.menuView;
                visible = (menuView == null ? 8 : menuView.getVisibility()) == 0
                        && MobileMenuHandler.this.container.isAttachedToWindow();
            } else {
                visible = false;
            }
            if (visible) {
                RuntimeRequest request = MobileMenuHandler.this.session.getRuntimeRequest();
                TextView regionView = this.regionText;
                RtcReporter.RtcSample sample = (RtcReporter.RtcSample) info;
                if (regionView != null && ViewCompat.isAttachedToWindow(regionView)) {
                    // The region line stays blank when the runtime request or its region name is
                    // missing.
                    regionView.setText(request != null && !TextUtils.isEmpty(request.regionName)
                            ? "服务器:" + request.regionName + " " : "");
                }
                MobileMenuHandler.this.session.getRuntimeRequest();
                TextView delayView = this.delayText;
                if (delayView != null && ViewCompat.isAttachedToWindow(delayView)) {
                    NetStat stat = sample.stats;
                    if (stat.valid) {
                        long rtt = stat.latency;
                        String text = "延时:" + rtt + "ms";
                        int length = text.length();
                        SpannableStringBuilder builder = new SpannableStringBuilder(text);
                        // A sample without a range gets RtcReporter.DEFAULT_RANGE stored on it.
                        if (sample.range == null) {
                            sample.range = RtcReporter.DEFAULT_RANGE;
                        }
                        // Latency below range.low stays uncoloured. From low upward, the text
                        // after the three-character label (offset 3) takes colour level 1, and at
                        // range.high or above it takes level 2. Example: low 100, high 200 and rtt
                        // 150 give level 1. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                        if (rtt >= sample.range.low) {
                            builder.setSpan(new ForegroundColorSpan(rtt >= sample.range.high
                                    ? sample.getNetStateColor("delay", 2) : sample.getNetStateColor("delay", 1)), 3, length, 33);
                        }
                        delayView.setText(builder, TextView.BufferType.SPANNABLE);
                    } else {
                        // Invalid stats clear the delay text.
                        delayView.setText("");
                    }
                }
            }
        }

        /**
         * Finds the ping, navigation and payment views and wires the close, background, exit, FAQ
         * and charge clicks. It seeds the region and a zero delay, and starts the operation tab
         * selected and bold. Payment controls are hidden when pay is not supported.
         */
        public final void bindViews() {
            View menuView = MobileMenuHandler.this.menuView;
            if (menuView == null) {
                return;
            }
            regionText = (TextView) menuView.findViewById(R.id.gaming_mobile_view_menu_region);
            this.delayText = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_delay);
            operationLayout = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_operation_layout);
            chargeButton = (Button) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_charge);
            leftLayout = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_left);
            backgroundView = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_bg);
            backgroundView.setOnClickListener(MobileMenuHandler.this::onBackgroundClick);
            MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_close).setOnClickListener(MobileMenuHandler.this::onCloseClick);
            View operation = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_operation);
            this.operationView = operation;
            if (operation != null) {
                operation.setSelected(true);
                View selectedView = this.operationView;
                if (selectedView instanceof TextView) {
                    TextView textView = (TextView) selectedView;
                    if (selectedView.isSelected()) {
                        textView.setTypeface(Typeface.defaultFromStyle(1));
                    } else {
                        textView.setTypeface(Typeface.defaultFromStyle(0));
                    }
                }
                this.operationView.setOnClickListener(v -> setOperationSelected(true));
            }
            ((IconTextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_exit))
                    .setOnClickListener(v -> {
                        // Exit closes the menu first, then shows the same quit dialog as a back
                        // press.
                        MobileMenuHandler.this.setMenuVisible(8);
                        MobileMenuHandler.this.downloadPanel.showQuitDialog();
                    });
            RuntimeRequest request = MobileMenuHandler.this.session.getRuntimeRequest();
            if (request != null && regionText != null && !TextUtils.isEmpty(request.regionName)) {
                regionText.setText("服务器:" + request.regionName);
            }
            TextView delay = this.delayText;
            if (delay != null) {
                delay.setText("延时:0ms");
            }
            View faqView = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_faq);
            faqView.setOnClickListener(v -> {
                // Posting FragmentStopEvent sets paused in this handler, so back presses are
                // ignored until a resume event arrives.
                EventBusHolder.bus.post(new FragmentStopEvent());
                FaqFragment.open(faqView.getContext(), false);
                MobileMenuHandler.this.setMenuVisible(8);
            });
            noVipTip = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_no_vip_tip);
            this.paymentLayout = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_payment_layout);
            vipTimeLayout = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_time_layout);
            vipTimeName = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_time_name);
            payVipTimeButton = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_pay_vip_time_btn);
            vipTimeExpire = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_time_expire_text);
            freeTimeName = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_mini_free_time_name);
            freeTimeExpire = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_mini_free_time_expire_text);
            vipLayout = MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_layout);
            vipName = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_mini_vip_name);
            vipExpireText = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_vip_expire_text);
            vipButton = (TextView) MobileMenuHandler.this.menuView.findViewById(R.id.gaming_mobile_view_menu_pay_vip_btn);
            Button charge = chargeButton;
            if (charge != null) {
                charge.setOnClickListener(v -> {
                    ((ReporterImpl) EnhanceSdk.getReporter()).reportUserActionWithParams("mini_menu_get_time", null);
                    Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
                    if (activity != null) {
                        // The dialog's callback posts SyncUserInfoEvent with onUserInfo, so the
                        // VIP area can be refreshed from fresh user info.
                        ServiceLocator.get(MiniDialogHandler.class).showDialog(activity, null,
                                () -> EventBusHolder.bus
                                        .post(new PaymentBallHandler.SyncUserInfoEvent(MobileMenuHandler.this::onUserInfo)),
                                null, -1);
                    }
                });
                if (!MiniConfig2.INSTANCE.isPaySupported()) {
                    chargeButton.setVisibility(8);
                }
            }
            // When pay is unsupported, both the payment layout and the charge button are hidden.
            if (!MiniConfig2.INSTANCE.isPaySupported()) {
                View payment = this.paymentLayout;
                if (payment != null) {
                    payment.setVisibility(8);
                }
                Button chargeView = chargeButton;
                if (chargeView != null) {
                    chargeView.setVisibility(8);
                }
            }
        }

        /**
         * Does nothing unless all seven required views and vipTimeName exist. With user info it
         * fills the names, free time, VIP and paid-time rows and sets the RTC play id, then
         * refreshes the quality label when a runtime request exists. A null userInfo changes
         * nothing.
         */
        public final void updateVipInfo(UserInfoResponse userInfo) {
            if (vipLayout != null && vipTimeLayout != null && vipTimeExpire != null && freeTimeName != null
                    && freeTimeExpire != null && vipExpireText != null && this.vipName != null) {
                TextView timeName = vipTimeName;
                if (timeName != null) {
                    if (userInfo != null) {
                        timeName.setText(MiniConfig.INSTANCE.getFeeTimeName());
                        freeTimeName.setText(MiniConfig.INSTANCE.getFreeTimeName());
                        this.vipName.setText(MiniConfig.INSTANCE.getVipTimeName());
                        // isPad picks R.array.time_count_format_array; other devices use the _eng
                        // array.
                        freeTimeExpire.setText(TimeUtils.INSTANCE.formatWithPatterns(userInfo.getFreeTimeLeft(),
                                ActivityUtils.isPad(ActivityUtils.getActivityFromView(MobileMenuHandler.this.container))
                                        ? R.array.time_count_format_array
                                        : R.array.time_count_format_array_eng));
                        TextView tip = noVipTip;
                        if (tip != null) {
                            ExtFunctionsKt.gone(tip);
                        }
                        MobileMenuHandler.this.isVip = userInfo.isVip();
                        // The VIP row shows when pay and subscription are both on, or when the
                        // user is already VIP. The buy button is hidden unless both are on, so a
                        // VIP without subscription sales sees status only.
                        if (MiniConfig2.INSTANCE.isPaySupported() && MiniConfig2.INSTANCE.isVipSubscriptionSwitch()
                                || MobileMenuHandler.this.isVip) {
                            ExtFunctionsKt.visible(vipLayout);
                            if (!MiniConfig2.INSTANCE.isPaySupported() || !MiniConfig2.INSTANCE.isVipSubscriptionSwitch()) {
                                TextView button = this.vipButton;
                                if (button != null) {
                                    ExtFunctionsKt.gone(button);
                                }
                            }
                            // The selected state marks an active VIP.
                            vipLayout.setSelected(MobileMenuHandler.this.isVip);
                            MobileMenuHandler handler = MobileMenuHandler.this;
                            if (handler.isVip) {
                                vipExpireText.setText(ActivityUtils.isPad(ActivityUtils.getActivityFromView(handler.container))
                                        ? userInfo.getMenuVipInfoMobile()
                                        : userInfo.getMenuVipShortInfoMobile());
                                TextView button = this.vipButton;
                                if (button != null) {
                                    button.setText(R.string.general_mobile_menu_renew_vip);
                                }
                            } else {
                                vipExpireText.setText(ExtFunctionsKt.getStringRes(R.string.general_mobile_menu_not_open_vip));
                                TextView button = this.vipButton;
                                if (button != null) {
                                    button.setText(R.string.general_mobile_menu_open_vip);
                                }
                            }
                            Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
                            if (activity != null) {
                                TextView button = this.vipButton;
                                if (button != null) {
                                    ExtFunctionsKt.expandTouchArea(button, DensityUtil.dp(30), DensityUtil.dp(4), 0,
                                            DensityUtil.dp(4));
                                    this.vipButton.setOnClickListener(view -> {
                                        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("click_mini_member_btn");
                                        ServiceLocator.get(MiniDialogHandler.class).showDialog(activity, null, null, null, 1);
                                    });
                                }
                            }
                        } else {
                            ExtFunctionsKt.gone(vipLayout);
                        }
                        // The paid-time row shows when pay and the paid-time switch are on, or
                        // when paid time remains. It is selected while paid time is above zero.
                        if (MiniConfig2.INSTANCE.isPaySupported() && MiniConfig2.INSTANCE.isMPayTimeSwitch()
                                || userInfo.getMPayTime() > 0L) {
                            ExtFunctionsKt.visible(vipTimeLayout);
                            if (!MiniConfig2.INSTANCE.isPaySupported() || !MiniConfig2.INSTANCE.isMPayTimeSwitch()) {
                                TextView button = this.payVipTimeButton;
                                if (button != null) {
                                    ExtFunctionsKt.gone(button);
                                }
                            }
                            vipTimeLayout.setSelected(userInfo.getMPayTime() > 0L);
                            Activity activity = ActivityUtils.getActivityFromView(MobileMenuHandler.this.container);
                            vipTimeExpire.setText(TimeUtils.INSTANCE.formatWithPatterns(userInfo.getMPayTime(),
                                    ActivityUtils.isPad(activity) ? R.array.time_count_format_array
                                            : R.array.time_count_format_array_eng));
                            if (activity != null) {
                                TextView button = this.payVipTimeButton;
                                if (button != null) {
                                    button.setText(ExtFunctionsKt.getStringRes(R.string.general_mobile_menu_open_vip_time));
                                    ExtFunctionsKt.expandTouchArea(this.payVipTimeButton, DensityUtil.dp(30),
                                            DensityUtil.dp(4), 0, DensityUtil.dp(4));
                                    this.payVipTimeButton.setOnClickListener(view -> {
                                        ((ReporterImpl) EnhanceSdk.getReporter()).reportUserAction("click_mini_vip_time_btn");
                                        ServiceLocator.get(MiniDialogHandler.class).showDialog(activity, null, null, null, 0);
                                    });
                                }
                            }
                        } else {
                            ExtFunctionsKt.gone(vipTimeLayout);
                        }
                        UserInfoResponse.PlayingInfo gamePlaying = userInfo.GamePlaying;
                        // A non-empty play id is handed to the session's RTC reporter.
                        if (gamePlaying != null && !TextUtils.isEmpty(gamePlaying.playId)) {
                            IRtcReporter reporter = MobileMenuHandler.this.session.getRtcReporter();
                            String playId = userInfo.GamePlaying.playId;
                            ((RtcReporter) reporter).playId = playId;
                        }
                    }
                    if (MobileMenuHandler.this.session.getRuntimeRequest() != null && userInfo != null) {
                        MobileMenuHandler handler = MobileMenuHandler.this;
                        MobileMenuQualityView quality = handler.qualityView;
                        if (quality != null) {
                            quality.setQuality(handler.session.getRuntimeRequest().quality);
                        }
                    }
                }
            }
        }

        /**
         * Selecting makes the tab bold (style 1) and shows the operation layout. Deselecting makes
         * it normal (style 0) and hides the layout. Both views must exist.
         */
        public void setOperationSelected(boolean selected) {
            View operation = this.operationView;
            if (operation != null && operationLayout != null) {
                operation.setSelected(selected);
                View selectedView = this.operationView;
                if (selectedView instanceof TextView) {
                    TextView textView = (TextView) selectedView;
                    if (selectedView.isSelected()) {
                        textView.setTypeface(Typeface.defaultFromStyle(1));
                    } else {
                        textView.setTypeface(Typeface.defaultFromStyle(0));
                    }
                }
                operationLayout.setVisibility(!selected ? 8 : 0);
            }
        }
    }
}

/*
 * Hosts a cloud-PC stream in runtime mode. The launch intent's RuntimeRequest is recorded in
 * recent games and started on a GameRuntimeController, then onCreate attaches an RtcClient,
 * registers a GamingMenu on the event bus and loads user settings into it. onPause and onResume
 * implement background hang-up through hangUpTracker: onPause decides from the last loaded
 * settings whether halting is allowed and stamps startTime, and onResume uses the elapsed time to
 * either resume directly or first enqueue a HangUpRequest. startTime survives activity recreation
 * through the saved instance state, back quits through GameQuitUtil, and finish() requests
 * portrait first.
 */
package com.netease.android.cloudgame.gaming;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.api.ApiPaths;
import app.base.activity.BaseActivity;
import com.netease.android.cloudgame.application.CGApp;
import app.ui.timer.CutOutUtil;
import gaming.pip.PipServiceImpl;
import app.event.EventBusHolder;
import app.mobile.menu.GamingMenu;
import app.gaming.DeviceManager;
import app.gaming.GameHost;
import app.gaming.GameQuitUtil;
import app.gaming.GameRuntimeController;
import app.gaming.GameSession;
import gaming.touch.ActivityUtils;
import gaming.touch.MouseState;
import gaming.touch.KeyEventHandler;
import gaming.ui.DurationFormatter;
import gaming.ui.HangUpRequest;
import app.log.Logger2;
import app.util.RecentGames;
import app.webrtc.client.RtcClient;
import common.util.DensityUtil;

import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class RuntimeActivity extends BaseActivity implements GameHost, GameSession.SessionProvider {

    /**
     * Unlike MobileActivity.start, the default transition animation is kept. The caller is
     * finished unless it is its task's root.
     */
    public static void start(Activity activity, RuntimeRequest request) {
        if (!request.isReady()) return;
        Intent intent = new Intent(activity, RuntimeActivity.class);
        intent.putExtra("request", request);
        if (ActivityUtils.launchFailed(activity, intent)) return;
        if (!activity.isTaskRoot()) activity.finish();
    }

    /**
     * The fade variant launches without finishing the caller and ignores whether the launch
     * failed.
     */
    public static void startWithTransition(Activity activity, RuntimeRequest request, boolean animationFade) {
        if (!animationFade) {
            start(activity, request);
            return;
        }
        if (!request.isReady()) return;
        Intent intent = new Intent(activity, RuntimeActivity.class);
        intent.putExtra("request", request);
        ActivityUtils.launchFailed(activity, intent);
    }

    public final GameSession api = new GameRuntimeController(null);

    /**
     * Hang-up state shared by onPause, onResume and the saved instance state: paused, haltAllowed
     * and startTime. startTime is the wall-clock pause time in milliseconds, where 0 means none is
     * recorded.
     */
    public final DurationFormatter hangUpTracker = new DurationFormatter();

    public RtcClient view;

    public GamingMenu gamingMenu;

    @Override
    public final GameSession get() {
        return api;
    }

    @Override
    public RtcClient getView() {
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.info("RuntimeActivity", "onCreate");
        onNewIntent(getIntent());
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        DensityUtil.applyImmersive(this);
        // Unlike the mobile activity, content is laid out into the display cutout and set as the
        // whole content view.
        CutOutUtil.setLayoutInCutout(this, true);
        setContentView(R.layout.gaming_activity_runtime);
        view = new RtcClient();
        view.runtimeMode = true;

        CGRtcConfig.INSTANCE.configRtcApi();
        View rootView = view.attachView(this, findViewById(R.id.root_view));
        CGRtcConfig.INSTANCE.addLayoutListener(rootView);
        api.attachView(view);

        setBackPressHandler(new PipServiceImpl());

        // The floating ball and the cloud-PC menu over the stream.
        FrameLayout root = findViewById(R.id.gaming_runtime_menu_container);
        // Registered on the bus here and unregistered in onDestroy; refreshBall runs once the menu
        // is built.
        gamingMenu = new GamingMenu(root, this);
        EventBusHolder.bus.register(gamingMenu);
        gamingMenu.refreshBall();
        // Once the views are up, the user's settings (and with them the keyboard/mouse layout) apply.
        getWindow().getDecorView().post(() -> api.getSettingLoader().load(api, gamingMenu::applySettings));

        // The screen layout is recomputed once more, 300 ms after creation.
        getWindow().getDecorView().postDelayed(() -> {
            DensityUtil.updateScreenLayout(this);
        }, 300);

    }

    @Override
    public final void onNewIntent(Intent intent) {
        Object object = null;
        try {
            if (intent != null)
                object = intent.getSerializableExtra("request");
        } catch (Exception e) {
            Logger2.error(e);
        }
        if (object instanceof RuntimeRequest) {
            RuntimeRequest request = (RuntimeRequest) object;
            // The game code is added to recent games before start, so it is recorded even when
            // start fails and the activity finishes.
            RecentGames.add(this, request.gameCode);
            if (api.start(request))
                return;
        }
        finish();
    }

    @Override
    public final void onDestroy() {
        Logger2.info("RuntimeActivity", "onDestroy");
        if (gamingMenu != null) EventBusHolder.bus.unregister(gamingMenu);
        api.release();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        Logger2.info("RuntimeActivity", "onResume");
        if (view != null)
            view.setSpeakerOn(false);

        // resumeAction is the session's pause(), which either runs now or is handed to a
        // HangUpRequest. If the user is not playing their own game, or halting was not allowed on
        // the last pause, it runs at once.
        RuntimeRequest request = api.getRuntimeRequest();
        Runnable resumeAction = api::pause;
        hangUpTracker.paused = false;
        if (request != null && !request.isPlayingMyGame()) {
            resumeAction.run();
        } else if (!hangUpTracker.haltAllowed) {
            resumeAction.run();
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            long pauseTime = hangUpTracker.startTime;
            long elapsed = currentTimeMillis - pauseTime;
            // 后台挂机超过 15 秒时先查询挂机信息，再恢复会话
            if (pauseTime != 0L && elapsed >= 15000L && request != null) {
                HangUpRequest hangUpRequest = new HangUpRequest(hangUpTracker, ApiPaths.config.baseUrl + "/api/v2/users/@me/pc-halt-info", resumeAction, elapsed);
                SimpleHttp.INSTANCE.enqueue(hangUpRequest);
            } else {
                hangUpTracker.startTime = 0L;
                resumeAction.run();
            }
        }
        super.onResume();
    }

    @Override
    public final void onPause() {
        // When the back-press handler exits fullscreen, onPause returns early, skipping the
        // speaker, the hang-up state and delayStop.
        if (getBackPressHandler() != null && getBackPressHandler().exitFullscreen(this)) {
            super.onPause();
            return;
        }
        Logger2.info("RuntimeActivity", "onPause");
        if (view != null)
            view.setSpeakerOn(true);
        // For someone else's game only paused is set, and haltAllowed keeps its previous value.
        // Otherwise haltAllowed is recomputed on every pause from allowHaltBackend in the last
        // loaded settings, and is false if none have loaded.
        if (api.getRuntimeRequest() != null && !api.getRuntimeRequest().isPlayingMyGame()) {
            hangUpTracker.paused = true;
        } else if (hangUpTracker.haltAllowed = api.getSettingLoader().last != null && api.getSettingLoader().last.allowHaltBackend) {
            hangUpTracker.paused = true;
            hangUpTracker.startTime = System.currentTimeMillis();
            // The notice is shown only while the activity is not finishing, the RTC connection is
            // up and notifications are enabled for the app.
            if (!isFinishing() && api.getRtcConnection() != null && api.getRtcConnection().isConnected()) {
                if (androidx.core.app.NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        DensityUtil.showToast("\u60a8\u7684\u7aef\u6e38\u5df2\u81ea\u52a8\u8fdb\u5165\u540e\u53f0\u6302\u673a\u72b6\u6001");
                    } else {
                        // 通过代理通知服务显示 Toast，失败时退回普通提示
                        Toast toast = Toast.makeText(CGApp.getContext(), null, Toast.LENGTH_SHORT);
                        toast.setText("\u60a8\u7684\u7aef\u6e38\u5df2\u81ea\u52a8\u8fdb\u5165\u540e\u53f0\u6302\u673a\u72b6\u6001");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        boolean shown = true;
                        try {
                            // getService is invoked statically by reflection, and the static
                            // sService field is overwritten with the proxy, whose calls go through
                            // DensityUtil.invokeNotificationService. A null service or any
                            // Throwable here leaves shown false and falls back to
                            // DensityUtil.showToast.
                            Method getService = Toast.class.getDeclaredMethod("getService");
                            getService.setAccessible(true);
                            Object service = getService.invoke(null);
                            if (service != null) {
                                Class<?> notificationManagerClass = Class.forName("android.app.INotificationManager");
                                Object serviceProxy = Proxy.newProxyInstance(toast.getClass().getClassLoader(), new Class[]{notificationManagerClass},
                                        (proxyInstance, invokedMethod, args) -> DensityUtil.invokeNotificationService(service, proxyInstance, invokedMethod, args));
                                Field serviceField = Toast.class.getDeclaredField("sService");
                                serviceField.setAccessible(true);
                                serviceField.set(null, serviceProxy);
                                toast.show();
                            } else {
                                shown = false;
                            }
                        } catch (Throwable e) {
                            shown = false;
                        }
                        if (!shown) {
                            DensityUtil.showToast("\u60a8\u7684\u7aef\u6e38\u5df2\u81ea\u52a8\u8fdb\u5165\u540e\u53f0\u6302\u673a\u72b6\u6001");
                        }
                    }
                }
            }
        }
        // Runs on every pause except the fullscreen early return, whether or not the game may hang
        // up in the background.
        api.delayStop(15000);
        super.onPause();
    }

    @Override
    public final void onStop() {
        Logger2.info("RuntimeActivity", "onStop");
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        api.onIdle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
            api.onIdle();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger2.info("RuntimeActivity", "onSaveInstanceState");
        if (outState != null) {
            // startTime is saved so a recreated activity can still measure its time in the
            // background. On restore, the current value is the default when the key is absent.
            outState.putLong("hangup_pause_time", hangUpTracker.startTime);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger2.info("RuntimeActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            hangUpTracker.startTime = savedInstanceState.getLong("hangup_pause_time", hangUpTracker.startTime);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is reapplied each time the window regains focus, not only in
            // onCreate.
            DensityUtil.applyImmersive(this);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back goes to GameQuitUtil instead of the default finish.
        GameQuitUtil.tryQuitGame(this);
    }

    /**
     * Initialized with the other field initializers at construction despite its position, so it
     * exists before any key dispatch.
     */
    public final KeyEventHandler keyHandler = new KeyEventHandler();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Same routing as in MobileActivity: back is always consumed, external non-built-in
        // devices go to keyHandler with api, and other keys take the window's normal path.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 虚拟返回键：抬起时按返回处理
            if (event.getDevice() == null || event.getDevice().isVirtual()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                }
            } else {
                // 实体返回键交给会话处理
                MouseState.handleBackKey(api, event);
            }
            return true;
        }
        if (event != null) {
            if (!DeviceManager.isBuiltIn(event.getDevice())) {
                if (DeviceManager.isExternal(event.getDevice()))
                    return keyHandler.handle(api, event);
            }
        }

        Window window = getWindow();
        if (window != null && event != null)
            return window.superDispatchKeyEvent(event) || event.dispatch(this, window.getDecorView().getKeyDispatcherState(), this);
        return false;

    }

    /**
     * 结束前在 Android 8.1 及以上恢复竖屏。
     */
    @Override
    public void finish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            try {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (IllegalStateException e) {
                // 忽略
            }
        }
        // super.finish() runs whether or not the orientation request succeeded.
        super.finish();
    }
}

/*
 * Hosts a mobile cloud-game stream. The RuntimeRequest carried in the launch intent starts a
 * MobileRunningContext session. onCreate then builds an RtcClient view over the root layout,
 * attaches it to the session, and adds the in-game panel and the floating menu. Lifecycle
 * callbacks drive the session: every resume calls pause(), stop schedules delayStop, and destroy
 * releases it, while the speaker is off in the foreground and back on once stopped. Key events
 * split three ways: back is always consumed, keys from external non-built-in devices go to the
 * KeyEventHandler, and the rest follow the normal window dispatch.
 */
package com.netease.android.cloudgame.gaming;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.api.ApiPaths;
import app.base.activity.BaseMiniActivity;
import app.ui.timer.CutOutUtil;
import app.EnhanceSdk;
import app.event.EventBusHolder;
import com.netease.android.cloudgame.gaming.Input.InputView;
import app.mobile.MobileHangUpQuitRequest;
import gaming.pip.PipServiceImpl;
import app.gaming.DeviceManager;
import app.gaming.GameHost;
import app.gaming.GameSession;
import app.gaming.MobileRunningContext;
import app.gaming.web.GamingPanelController;
import gaming.touch.ActivityUtils;
import gaming.touch.MouseState;
import gaming.touch.KeyEventHandler;
import app.mobile.menu.BackPressEvent;
import app.mobile.menu.MobileMenuHandler;
import image.upload.ActivityResultListener;
import app.log.Logger2;
import app.webrtc.client.RtcClient;
import common.util.DensityUtil;

import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class MobileActivity extends BaseMiniActivity implements GameHost, GameSession.SessionProvider {

    /**
     * Does nothing if the request is not ready or the launch fails. On success it suppresses the
     * transition animation and finishes the caller unless the caller is the root of its task, so
     * the task is never left empty.
     */
    public static void start(Activity activity, RuntimeRequest request) {
        if (!request.isReady()) {
            return;
        }
        Intent intent = new Intent(activity, MobileActivity.class);
        intent.putExtra("request", request);
        if (ActivityUtils.launchFailed(activity, intent)) {
            return;
        }
        activity.overridePendingTransition(0, 0);
        if (!activity.isTaskRoot()) activity.finish();
    }

    /**
     * With animationFade false this is exactly start(). With true it launches the same way, still
     * with no transition animation, but never finishes the caller.
     */
    public static void startWithTransition(Activity activity, RuntimeRequest request, boolean animationFade) {
        if (!animationFade) start(activity, request);
        else {
            if (!request.isReady())
                return;
            Intent intent = new Intent(activity, MobileActivity.class);
            intent.putExtra("request", request);
            if (ActivityUtils.launchFailed(activity, intent))
                return;
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * One instance shared by the view, panel, key handler and lifecycle callbacks; get() hands
     * this same object to GameSession.SessionProvider callers.
     */
    public final GameSession session = new MobileRunningContext();

    public final KeyEventHandler keyHandler = new KeyEventHandler();

    public RtcClient view;

    public MobileMenuHandler menuHandler;

    public GamingPanelController panel;

    @Override
    public final GameSession get() {
        return session;
    }

    @Override
    public RtcClient getView() {
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.info("MobileActivity", "onCreate");
        // Runs before super.onCreate so the session is started from the intent first. If the
        // request is missing or start fails, finish() is requested but the rest of onCreate still
        // builds the views.
        onNewIntent(getIntent());
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        DensityUtil.applyImmersive(this);
        CutOutUtil.setLayoutInCutout(this, false);
        // Inside the base fragment layout, so the menu's FAQ opens over the game.
        getLayoutInflater().inflate(R.layout.gaming_mobile_activity, getRootLayout());
        view = new RtcClient();
        // The RTC API is configured before the view is attached, and the layout listener goes on
        // the root that attachView returns. session.attachView follows both, so the session binds
        // to a view already in the layout.
        CGRtcConfig.INSTANCE.configRtcApi();
        View rootView = view.attachView(this, findViewById(R.id.root_view));
        CGRtcConfig.INSTANCE.addLayoutListener(rootView);
        session.attachView(view);
        // The in-game panel: business handler (biz controller launch), device controller, upload and location results.
        panel = new GamingPanelController(rootView, session);

        // The same handler is checked in onConfigurationChanged, where exitFullscreen returning
        // true skips the layout update.
        setBackPressHandler(new PipServiceImpl());

        // The floating ball and the in-game menu over the stream.
        menuHandler = MobileMenuHandler.attach(findViewById(R.id.gaming_mobile_menu_container));
        // Once the views are up, the input view's layout (key-mouse with touch mouse by default) binds and loads its plan.
        getWindow().getDecorView().post(() -> EventBusHolder.bus.post(new InputView.KeyBoardChangeEvent()));

        // The hang-up quit request for the game code is sent only when the session holds a runtime
        // request.
        if (session.getRuntimeRequest() != null) {
            String gameCode = session.getRuntimeRequest().gameCode;
            MobileHangUpQuitRequest request = new MobileHangUpQuitRequest(this, ApiPaths.config.baseUrl + "/api/v2/game-hang-up", gameCode);
            SimpleHttp.INSTANCE.enqueue(request);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger2.info("MobileActivity", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger2.info("MobileActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDestroy() {
        Logger2.info("MobileActivity", "onDestroy");
        // menuHandler is null if onCreate never reached the menu attach. Otherwise it is taken off
        // the event bus and its download panel is unbound before the session is released.
        if (menuHandler != null) {
            EventBusHolder.bus.unregister(menuHandler);
            menuHandler.downloadPanel.unbind();
        }
        session.release();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        Logger2.info("MobileActivity", "onResume");
        // The speaker is off while the activity is resumed and is turned back on in onStop;
        // session.pause() is called on every resume.
        if (view != null)
            view.setSpeakerOn(false);
        session.pause();
        super.onResume();
    }

    @Override
    public final void onPause() {
        // In picture-in-picture mode only the log line is skipped. Both paths call super.onPause,
        // and neither touches the session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode()) {
            super.onPause();
            return;
        }
        Logger2.info("MobileActivity", "onPause");
        super.onPause();
    }

    @Override
    public final void onStop() {
        Logger2.info("MobileActivity", "onStop");
        if (view != null)
            view.setSpeakerOn(true);
        // The session is not stopped at once: delayStop is given 15000, so the stop is deferred,
        // and onDestroy still releases the session.
        session.delayStop(15000);
        super.onStop();
    }

    /**
     * Last orientation applied to the render view. -1 matches no Configuration value, so the first
     * landscape or portrait change always goes through.
     */
    public int orientation = -1;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getBackPressHandler() != null && getBackPressHandler().exitFullscreen(this))
            return;

        // Landscape renders unrotated and portrait with rotation, each followed by
        // updateLayoutRatio. Any other value is still recorded, so a repeat of it is ignored.
        if (orientation != newConfig.orientation) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (view != null) {
                    view.setRenderRotate(false);
                    view.updateLayoutRatio();
                }
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (view != null) {
                    view.setRenderRotate(true);
                    view.updateLayoutRatio();
                }
            }
            orientation = newConfig.orientation;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Object object = null;
        try {
            // getSerializableExtra can throw while unpacking extras. The error is logged and
            // object stays null, which leads to finish().
            if (intent != null)
                object = intent.getSerializableExtra("request");
        } catch (Exception e) {
            Logger2.error(e);
        }
        // finish() runs for a null or non-RuntimeRequest extra and also when session.start returns
        // false.
        if (object instanceof RuntimeRequest && session.start((RuntimeRequest) object))
            return;
        finish();
    }


    @Override
    public final void onBackPressed() {
        // The default implementation is not called, so back never finishes the activity here;
        // subscribers on the event bus receive BackPressEvent instead.
        EventBusHolder.bus.post(new BackPressEvent());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back from any device is consumed. For a virtual or deviceless key, ACTION_DOWN is
        // dropped and only ACTION_UP triggers onBackPressed.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 虚拟返回键：抬起时按返回处理
            if (event.getDevice() == null || event.getDevice().isVirtual()) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPressed();
                }
            } else {
                // 实体返回键交给会话处理
                MouseState.handleBackKey(session, event);
            }
            return true;
        }

        if (event != null) {
            // Keys from a device that is not built in and is external go straight to the
            // KeyEventHandler with the session, bypassing the window.
            if (!DeviceManager.isBuiltIn(event.getDevice())) {
                if (DeviceManager.isExternal(event.getDevice()))
                    return keyHandler.handle(session, event);
            }
        }

        // Otherwise this is the same two-step dispatch as Activity's default: the window first,
        // then KeyEvent.dispatch to this activity's callbacks.
        Window window = getWindow();
        if (window != null && event != null)
            return window.superDispatchKeyEvent(event) || event.dispatch(this, window.getDecorView().getKeyDispatcherState(), this) ? true : false;
        return false;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any user interaction reports session.onIdle(), in addition to the touch-end check in
        // dispatchTouchEvent.
        session.onIdle();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the end of a gesture calls onIdle; ACTION_DOWN and ACTION_MOVE pass straight to the
        // normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
            session.onIdle();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EnhanceSdk gets every result. The session's event callback is then cast to
        // ActivityResultListener, so any non-null callback the session holds must implement that
        // interface.
        EnhanceSdk.INSTANCE.onActivityResult(requestCode, resultCode, data);
        if (session.getEventCallback() != null)
            ((ActivityResultListener) session.getEventCallback()).onActivityResult(requestCode, resultCode, data);
    }
}

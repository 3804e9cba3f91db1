/*
 * Fragment that runs one cloud game session. onCreateView takes a RuntimeRequest from the
 * arguments, starts the session, builds the stream renderer and the menu, and queues the hang-up
 * quit and game info requests. onViewCreated may queue a config request that ends in a login
 * dialog. Resume and stop, whether from the lifecycle or from FragmentDestroyEvent and
 * FragmentStopEvent on the bus, go through resumeGame and stopGame. Key, motion and back input go
 * to the session or onto the bus as BackPressEvent. The bus registration made in onCreate is
 * removed in onDestroy.
 */
package app.mobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.config.MiniConfig;
import com.netease.android.cloudgame.db.AccountKey;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.CGRtcConfig;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.core.ShakeHandler;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.interfaces.ConfigKey;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.MiniUtils;

import app.api.ApiPaths;
import app.base.activity.BaseActivity;
import app.base.activity.BaseMiniActivity;
import app.base.activity.GameFragment;
import app.dialog.CommonDialogConfig;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.fragment.BaseMiniFragment;
import app.gaming.DeviceManager;
import app.gaming.GameHost;
import app.gaming.GameSession;
import app.gaming.GameStateFlags;
import app.gaming.MobileRunningContext;
import app.log.Logger2;
import app.mini.MiniAccountManager;
import app.mini.MiniPlatformManager;
import app.mobile.event.FragmentDestroyEvent;
import app.mobile.event.FragmentStopEvent;
import app.mobile.menu.BackPressEvent;
import app.mobile.menu.MobileMenuHandler;
import app.mobile.menu.UserLeaveEvent;
import app.core.ServiceLocator;
import app.core.common.model.MobileGameInfo;
import app.EnhanceSdk;
import app.settings.ConfigFlags;
import app.settings.MiniConfig2;
import app.settings.PrefUtil;
import app.util.TimeUtils;
import app.webrtc.client.RtcClient;
import gaming.touch.KeyEventHandler;
import image.upload.ActivityResultListener;

import java.io.Serializable;
import java.util.Date;

public class MobileGamingFragment extends GameFragment implements GameSession.SessionProvider, GameHost {

    /**
     * Static accessor so listeners in this package, such as FragmentExitClickListener, can reach
     * the fragment's host activity.
     */
    public static BaseMiniActivity activityOf(MobileGamingFragment f) {
        return f.getMiniActivity();
    }

    /**
     * One session per fragment instance. It is started in onCreateView, returned by get(), and
     * released in onDestroy.
     */
    public final GameSession controller = new MobileRunningContext();

    public View rootView;
    public final KeyEventHandler keyHandler = new KeyEventHandler();
    /**
     * -1 matches neither landscape nor portrait, so the first real orientation passed to
     * onOrientationChanged always differs and is applied.
     */
    public int orientation = -1;
    /**
     * Set when a Back key goes down and cleared when it comes up, so a Back release with no press
     * seen here posts nothing.
     */
    public boolean backPressed = false;
    /**
     * Null until onCreateView creates it, which is why each use before then is guarded.
     */
    public RtcClient gameRenderer;
    public MobileMenuHandler menuHandler;
    /**
     * Only set by GameInfoRequest when the game has shake enabled, so it may stay null for the
     * fragment's whole life.
     */
    public ShakeHandler shakeHandler;

    /**
     * Posts at most one dialog. The new-user text wins when its free time is positive; otherwise a
     * new day may post the daily text. Text missing from the server falls back to a formatted
     * resource built from the free-time name and timeLeft.
     */
    public static void showLoginToast(boolean isNewUserToday, String timeLeft, boolean isNewDay, MobileGameInfo result) {
        boolean newUserTodayShown = false;
        if (isNewUserToday) { // 游戏新注册用户
            String newUserToast = result.newUserToast;
            if (newUserToast == null || newUserToast.isEmpty()) {
                newUserToast = ExtFunctionsKt.getFormattedStringRes(R.string.general_new_user_login_top_toast_txt,
                        MiniConfig.INSTANCE.getFreeTimeName(), MiniConfig.INSTANCE.getFreeTimeName(), timeLeft);
            }
            // If the new user has no positive free time, newUserTodayShown stays false and the
            // daily branch below can still run.
            if (result.newUserFreeTime != null && result.newUserFreeTime > 0) {
                EventBusHolder.bus.post(new CommonDialogConfig(newUserToast, Integer.MAX_VALUE));
                newUserTodayShown = true;
            }
        }
        if (!newUserTodayShown && isNewDay) { // 每日首次登录
            String newDayToast = result.dailyToast;
            if (newDayToast == null || newDayToast.isEmpty()) {
                newDayToast = ExtFunctionsKt.getFormattedStringRes(R.string.general_today_login_top_toast_txt,
                        MiniConfig.INSTANCE.getFreeTimeName(), MiniConfig.INSTANCE.getFreeTimeName(), timeLeft);
            }
            // All four checks must pass: with dailyFreeTime 30 and limit 60 the dialog shows, but
            // with 60 and 60, or a null value, it does not.
            if (result.dailyFreeTime != null && result.dailyFreeTimeLimit != null && result.dailyFreeTime > 0
                    && result.dailyFreeTimeLimit > 0 && result.dailyFreeTime < result.dailyFreeTimeLimit) {
                EventBusHolder.bus.post(new CommonDialogConfig(newDayToast, Integer.MAX_VALUE));
            }
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    backPressed = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP && backPressed) {
                    backPressed = false;
                    EventBusHolder.bus.post(new BackPressEvent());
                }
                return true;
            }

            if (!DeviceManager.isVirtual(event.getDevice()) && DeviceManager.isGamepad(event.getDevice())) {
                return keyHandler.handle(controller, event);
            }
        }
        return false;
    }

    @Override
    public boolean onMotionEvent(MotionEvent event) {
        // A finger lifted or a cancelled gesture marks the session idle. The event is never
        // consumed, so views still receive it.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            controller.onIdle();
        }
        return false;
    }

    @Override
    public RtcClient getGameView() {
        return gameRenderer;
    }

    @Override
    public final boolean onBackPressed() {
        EventBusHolder.bus.post(new BackPressEvent());
        return true;
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EnhanceSdk.INSTANCE.onActivityResult(requestCode, resultCode, data);
        if (controller.getEventCallback() != null) {
            ((ActivityResultListener) controller.getEventCallback()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final GameSession get() {
        return controller;
    }

    @Override
    public void onFragmentShow() {
        controller.onIdle();
    }

    @Override
    public void onFragmentHide() {
        EventBusHolder.bus.post(new UserLeaveEvent());
    }

    /**
     * Runs from onResume and from a FragmentDestroyEvent on the bus. It starts a ShakeHandler
     * listening again after stopGame detached it.
     */
    public final void resumeGame() {
        Logger2.debug("MobileFragment", "onResume");

        if (gameRenderer != null) {
            gameRenderer.setSpeakerOn(false);
        }

        controller.pause();

        if (shakeHandler != null) {
            shakeHandler.startListening();
        }
    }

    @Subscribe("mobile fragment resume")
    public void on(FragmentDestroyEvent event) {
        resumeGame();
    }

    /**
     * If the host's back-press handler reports that it left fullscreen, the method returns before
     * this.orientation is stored, so the next call compares against the old value.
     */
    public final void onOrientationChanged(int orientation) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.getBackPressHandler() != null && activity.getBackPressHandler().exitFullscreen(activity)) {
                Logger2.info("MobileFragment", "onConfigurationChanged BaseActivity in pip");
                return;
            }
        }
        // Repeated calls with the same value do nothing. A value that is neither landscape nor
        // portrait is stored without touching the renderer.
        if (this.orientation != orientation) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (gameRenderer != null) {
                    gameRenderer.setRenderRotate(false);
                    gameRenderer.updateLayoutRatio();
                }
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (gameRenderer != null) {
                    gameRenderer.setRenderRotate(true);
                    gameRenderer.updateLayoutRatio();
                }
            }
            this.orientation = orientation;
        }
    }

    /**
     * Runs from onStop and from a FragmentStopEvent. It turns the speaker on, detaches the shake
     * sensor listener, and clears its registered flag before asking the session for a delayed stop
     * of 15000.
     */
    public final void stopGame() {
        Logger2.debug("MobileFragment", "onStop");

        if (gameRenderer != null) {
            gameRenderer.setSpeakerOn(true);
        }

        if (shakeHandler != null) {
            SensorManager sensorManager = shakeHandler.sensorManager;
            if (sensorManager != null) {
                sensorManager.unregisterListener(shakeHandler);
            }
            // Cleared together with the unregister, so the flag matches the listener's real state
            // when resumeGame starts listening again.
            shakeHandler.registered = false;
        }

        controller.delayStop(15000);
    }

    @Subscribe("mobile fragment stop")
    public void on(FragmentStopEvent event) {
        stopGame();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.info("MobileFragment", "onConfigurationChanged, " + newConfig);
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes the two @Subscribe handlers. The matching unregister is in onDestroy.
        EventBusHolder.bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.debug("MobileFragment", "onCreateView");
        // A missing Bundle or a failing getSerializable leaves req null, which the check below
        // treats as no request.
        Serializable req = null;
        Bundle args = getArguments();
        if (args != null) {
            try {
                req = args.getSerializable("request");
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        // When the request is missing or the session refuses to start, the activity is finished,
        // but the view is still built and returned.
        if (!(req instanceof RuntimeRequest) || !controller.start((RuntimeRequest) req)) {
            getMiniActivity().finish();
        }
        // The host activity is no SessionProvider: the views of the layout find the session here.
        gaming.touch.ActivityUtils.attachSession(controller);
        rootView = inflater.inflate(R.layout.gaming_mobile_activity, container, false);
        ConfigFlags.enabled = false;
        GameStateFlags.enabled = false;

        // Keeps the screen on while streaming. onDestroyView clears the flag.
        getMiniActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getMiniActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The renderer must exist before it is attached to the root layout and handed to the
        // session.
        gameRenderer = new RtcClient();
        CGRtcConfig.INSTANCE.configRtcApi();

        ConstraintLayout conf_slot = rootView.findViewById(R.id.root_view);
        View rendererView = gameRenderer.attachView(getMiniActivity(), conf_slot);
        CGRtcConfig.INSTANCE.addLayoutListener(rendererView);

        controller.attachView(gameRenderer);
        // The floating ball and the in-game menu over the stream: Back and leaving the app go to it.
        menuHandler = MobileMenuHandler.attach(rootView.findViewById(R.id.gaming_mobile_menu_container));
        // Once the views are up, the input view's layout (key-mouse with touch mouse by default) binds and loads its plan.
        rootView.post(() -> EventBusHolder.bus.post(new com.netease.android.cloudgame.gaming.Input.InputView.KeyBoardChangeEvent()));

        // The hang-up quit request is sent only when the session holds a runtime request, since it
        // needs that request's game code.
        if (controller.getRuntimeRequest() != null) {
            String gameCode = controller.getRuntimeRequest().gameCode;
            String url = ApiPaths.ApiConfig.baseUrl + "/api/v2/game-hang-up";
            SimpleHttp.dispatcher.enqueue(new FragmentHangUpQuitRequest(this, url, gameCode));
        }

        GameInfoRequest request = new GameInfoRequest(this, ApiPaths.buildUrl("/api/v2/games/%s", "wjdlglr_minimkt"));
        SimpleHttp.dispatcher.enqueue(request);

        // Applies the current orientation once, because onConfigurationChanged only fires on later
        // changes.
        if (getContext() != null) {
            onOrientationChanged(getContext().getResources().getConfiguration().orientation);
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        Logger2.debug("MobileFragment", "onDestroy");

        // Releases the session before the bus registration is dropped. Nulling the sensor manager
        // makes a later stopGame skip its unregister call.
        controller.release();
        if (shakeHandler != null) {
            shakeHandler.sensorManager = null;
        }

        EventBusHolder.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Undoes the flag added in onCreateView, and takes the menu off the bus.
        getMiniActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (menuHandler != null) {
            EventBusHolder.bus.unregister(menuHandler);
            // Only reached when onCreateView built the menu, since menuHandler is null otherwise.
            menuHandler.downloadPanel.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        Logger2.debug("MobileFragment", "onPause");
        super.onPause();
    }

    @Override
    public final void onResume() {
        // resumeGame runs before super.onResume, while onStop runs stopGame before super.onStop.
        resumeGame();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger2.debug("MobileFragment", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStop() {
        stopGame();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger2.debug("MobileFragment", "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        // In the free model no login toast logic runs at all.
        if (!MiniConfig2.INSTANCE.isFreeModel()) {
            String uid = ServiceLocator.get(MiniAccountManager.class).getCurrentUid();
            boolean isGuest = ServiceLocator.get(MiniAccountManager.class).isGuest();
            Long loginTime = ServiceLocator.get(MiniAccountManager.class).getUserId();
            int leftTime = ServiceLocator.get(MiniAccountManager.class).getLoginType(AccountKey.MOBILE_FREE_TIME_LEFT, 0);

            // Requires a logged-in, non-guest uid with positive time left; otherwise nothing is
            // stored or sent.
            if (uid != null && loginTime != null && !isGuest && leftTime > 0) {
                String leftTimeText = TimeUtils.INSTANCE.formatWithPatterns(leftTime, R.array.time_count_format_array);
                // The flag defaults to true, so a uid with no stored value counts as a first login
                // until it is written false below.
                boolean isFirstLogin = PrefUtil.getBoolean("SP_MINI_FIRST_LOGIN" + uid, true);
                // loginTime is multiplied by 1000 before the same-day check, so a first login
                // whose time falls on another day is not a new user today.
                boolean isNewUserToday = isFirstLogin && TimeUtils.INSTANCE.isSameDay(loginTime * 1000L);

                String lastLoginDate = PrefUtil.getString("SP_MINI_LAST_LOGIN_DATE" + uid, "");
                String todayDate = TimeUtils.INSTANCE.getSimpleChineseDateFormatter3().format(new Date(System.currentTimeMillis()));
                // An empty stored date never equals today's date, so a uid with no saved date
                // counts as a new day.
                boolean isNewDay = !lastLoginDate.equals(todayDate);

                // Both prefs are written before the request is sent, so a failed request does not
                // bring the dialog back later that day.
                if (isFirstLogin) {
                    PrefUtil.putBoolean("SP_MINI_FIRST_LOGIN" + uid, false);
                }
                if (isNewDay) {
                    PrefUtil.putString("SP_MINI_LAST_LOGIN_DATE" + uid, todayDate);
                }

                if (isNewUserToday || isNewDay) {
                    MicroConfigRequest request = new MicroConfigRequest(this, ApiPaths.buildUrl("/api/v1/micro_configs"));
                    String gameId = ServiceLocator.get(MiniPlatformManager.class).getConfig(ConfigKey.GAME_ID);
                    request.params.put("game_id", gameId);
                    String appChannel = ServiceLocator.get(MiniPlatformManager.class).getConfig(ConfigKey.APP_CHANNEL);
                    request.params.put("app_channel", appChannel);
                    String appKey = MiniUtils.INSTANCE.getApkMd5();
                    request.params.put("app_key", appKey);
                    // The captured flags and the formatted time go to showLoginToast only when the
                    // config response arrives.
                    request.successCallback = result -> showLoginToast(isNewUserToday, leftTimeText, isNewDay, result);
                    request.failureCallback = (code, msg) -> Logger2.error("MobileFragment", msg);
                    SimpleHttp.dispatcher.enqueue(request);
                }
            }
        }
    }
}

/*
 * Builds and drives the in-game floating menu. A ball view opens a menu panel that is inflated on
 * first use, and event-bus subscribers fill that panel with settings, user and trial info, key and
 * plan selectors, web overlays and payment handling. The menu and its child views are created on
 * the first tap and kept in fields that later handlers test for null, so most handlers do nothing
 * before that first inflation. Showing the panel registers MenuHandler as a latency sample
 * listener, and hiding it unregisters the listener, so the delay text updates only while the panel
 * is visible. Visibility changes go through applyMenuVisibility, which also restores the ball and
 * the operation tab.
 */
package app.mobile.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.netease.android.cloud.push.data.ResponsePlayingPopupTime;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.view.IconTextView;
import com.netease.android.cloudgame.enhance.analysis.ReportLevel;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.enhance.utils.EnhanceWebView;
import com.netease.android.cloudgame.gaming.GamePayActivity;
import com.netease.android.cloudgame.gaming.Input.InputView;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.net.CommonSettingResponse;
import com.netease.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.gaming.net.KeyMappingResponse;
import com.netease.android.cloudgame.gaming.view.menu.BallView;
import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;
import com.netease.android.cloudgame.gaming.view.menu.MenuKeyBoardMouseMode;
import com.netease.android.cloudgame.gaming.view.menu.MenuQualityView;
import com.netease.android.cloudgame.gaming.view.menu.MenuSeekBarView;
import com.netease.android.cloudgame.gaming.view.menu.MenuSwitchView;
import com.netease.android.cloudgame.gaming.view.menu.PlaceHolderKeyView;
import com.netease.android.cloudgame.gaming.view.menu.PlanSelectorView;
import com.netease.android.cloudgame.gaming.view.notify.NotifyDialogView;
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp;
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse;
import com.netease.android.cloudgame.web.NWebView;

import app.gaming.RtcReporter;
import app.gaming.keymapping.KeyMappingController;
import app.gaming.GameQuitUtil;
import app.gaming.GameSession;
import gaming.pip.PipServiceImpl;
import gaming.ui.LivePopupHandler;
import gaming.ui.PaymentBallHandler;
import gaming.ui.PayTrackEvent;
import gaming.touch.ActivityUtils;
import gaming.touch.LayoutUtils;
import app.gaming.web.PcPaymentHandler;
import app.mini.MiniGameController;
import app.mini.MiniAccountManager;
import com.netease.android.cloudgame.gaming.data.GameInfo;
import app.data.MiniInfo;
import app.EnhanceSdk;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.log.Logger;
import app.webrtc.client.net.NetStat;
import app.core.ServiceLocator;
import app.storage.PrefListStore;
import app.util.WechatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.core.view.ViewCompat;
import common.ui.ToastUtils;

import org.json.JSONObject;

public final class GamingMenu {
    /**
     * Root container; every view created on demand (menu, selectors, web views) is added to it.
     */
    public final FrameLayout layout;
    public final BallView.FloatingHandler ballHandler;
    /**
     * A single handler instance, so the same object is both added and removed as the sample
     * listener.
     */
    public final MenuHandler menuHandler = new MenuHandler();
    /**
     * Found through the constructor's context; it supplies the runtime request, setting loader,
     * reporter and input channel used throughout.
     */
    public final GameSession gamingSession;

    /**
     * Null until the first ball tap inflates the menu; handlers read null as "menu never built".
     */
    public View menuView;
    /**
     * These settings widgets are found in the inflated menu and stay null until then, which is why
     * applySettings checks each one.
     */
    public MenuSwitchView netStatSwitch;
    public MenuSwitchView shakeSwitch;
    public MenuSwitchView allowHaltSwitch;
    public MenuSwitchView audioInputSwitch;
    public MenuSeekBarView opacitySeekBar;
    public MenuSeekBarView sensitivitySeekBar;
    public MenuKeyBoardMouseMode keyboardMouseMenu;
    public MenuQualityView qualityView;
    /**
     * Created on the first key select request and reused for later requests.
     */
    public KeySelectorView keySelectorView;
    /**
     * Created on the first plan action and reused for later actions.
     */
    public PlanSelectorView planSelectorView;
    /**
     * Once true it stays true: each user-info update ORs the new VIP flag into it.
     */
    public boolean pcVip = false;

    /**
     * Created on the first payment event and then kept, so its lastResult and payTask carry over
     * from one request to the next.
     */
    public PcPaymentHandler paymentHandler = null;
    /**
     * Shared by the FAQ page and the HTML loader, and created on first use.
     */
    public EnhanceWebView htmlWebView;
    public NWebView popupWebView;
    /**
     * A new view is assigned on each non-empty live token.
     */
    public NWebView runWebView;

    /**
     * Set by updateMenuState; refreshBall records it only after the user has opened the menu once.
     */
    public String activityUrl = "";
    /**
     * Set only when the menu is opened by a user tap, not by code.
     */
    public boolean menuShownOnce = false;
    /**
     * Tri-state: null until the first user info arrives while the live container is attached.
     * isLiveHidden treats null the same as true.
     */
    public Boolean noLive = null;
    /**
     * Copied from the last game info and passed to getMenuMessage when user info arrives.
     */
    public boolean gameInfoFlag = false;

    /**
     * The ball handler is created here, but nothing appears until setBallShown or refreshBall
     * shows it.
     */
    public GamingMenu(FrameLayout layout,Context context) {
        this.layout = layout;
        this.ballHandler = new BallView.FloatingHandler();
        this.gamingSession = ActivityUtils.getGameSession(context);
    }

    /**
     * Shows url in the shared overlay web view, creating and attaching that view on the first
     * call. The menu is then hidden through applyMenuVisibility, which also brings the ball back.
     */
    public static void loadWebUrl(GamingMenu menu, String url) {
        if (menu.htmlWebView == null) {
            menu.htmlWebView = new EnhanceWebView(menu.layout.getContext());
            menu.layout.addView(menu.htmlWebView);
        }
        EnhanceWebView webView = menu.htmlWebView;
        // Only reload when the requested page differs from the one already shown
        if (!url.equals(webView.loadedUrl)) {
            webView.webView.reload();
            webView.webView.loadUrl(url);
            webView.loadedUrl = url;
        }
        // The view is made visible on every call, even when the page was not reloaded.
        menu.htmlWebView.setVisibility(View.VISIBLE);
        menu.applyMenuVisibility(View.GONE);
    }

    /**
     * Toggles only the panel and the latency listener. Callers that also want the ball and tab
     * state restored use applyMenuVisibility.
     */
    public final void setMenuVisibility(int visibility) {
        if (menuView != null) {
            menuView.setVisibility(visibility);
        }

        // While the panel is visible the handler receives latency samples for the delay text. Any
        // non-visible value unregisters it and tells the session it is idle. With a null session
        // only the view changes.
        if (visibility==View.VISIBLE&&gamingSession!=null){
            ((RtcReporter) gamingSession.getRtcReporter()).addListener(menuHandler);
        }else if (visibility!=View.VISIBLE&&gamingSession!=null){
            ((RtcReporter) gamingSession.getRtcReporter()).removeListener(menuHandler);
            gamingSession.onIdle();
        }
    }

    /**
     * Stores the live and activity settings, and may trigger the live popup and a game-info
     * request.
     */
    public void updateMenuState(boolean backupLive,boolean forceShowLive,String liveUrl,String activityUrl,String streamFrom){
        this.activityUrl = activityUrl;
        menuHandler.activityEnabled = backupLive;
        menuHandler.liveUrl = liveUrl;
        // && binds tighter than ||, so the test reads: ("always", or "once" with forceShowLive)
        // and backupLive and a non-empty liveUrl. Example: "once" with forceShowLive false posts
        // nothing. "always" with backupLive true and a liveUrl posts the popup, whose callback
        // runs loadLiveStream.
        if (("always".equals(streamFrom) || "once".equals(streamFrom) && forceShowLive)
                && backupLive
                && !TextUtils.isEmpty(liveUrl)) {
            EventBusHolder.bus.post(new LivePopupHandler.PopupEvent(() -> menuHandler.loadLiveStream()));
        }
        // Game info is requested only for PC runtime requests that have a game code; the reply
        // arrives in on(GameInfo).
        if (gamingSession.getRuntimeRequest()!=null&& gamingSession.getRuntimeRequest().gameCode!=null&& gamingSession.getRuntimeRequest().pc){
            EventBusHolder.bus.post(new PaymentBallHandler.GameInfoEvent(this::on));
        }
    }

    public final void setBallShown(boolean show) {
        // The ball is shown only while the menu panel is absent or not visible, so it never sits
        // over the open menu.
        if (show) {
            boolean menuHidden = menuView == null || menuView.getVisibility() != View.VISIBLE;
            if (menuHidden) {
                ballHandler.show(layout);
            }
        } else {
            ballHandler.hide();
        }
    }

    /**
     * The single entry point for menu visibility. Besides calling setMenuVisibility, it reselects
     * the operation tab, and when hiding it brings the ball back.
     */
    public final void applyMenuVisibility(int visibility) {
        setMenuVisibility(visibility);
        menuHandler.setSelectedAndShown(true);
        if (visibility != View.VISIBLE) {
            refreshBall();
        }
    }

    /**
     * Shows the ball, then sets its hidden flag from the menu-new state.
     */
    public final void refreshBall() {
        ballHandler.show(layout);
        Context context = layout.getContext();
        // Reads the cache first, then the stored preference with a default of true, and writes the
        // result back to the cache so later calls skip preferences. With no cache and a null
        // context, menuNew stays false.
        Boolean cachedMenuNew = ActivityUtils.menuNewCache;
        boolean menuNew = false;
        if (cachedMenuNew != null) {
            menuNew = cachedMenuNew;
        } else if (context != null) {
            menuNew = ActivityUtils.menuNewCache = context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
                    .getBoolean("menu_new", true);
        }
        // setHidden receives the inverse: menuNew true gives false.
        ballHandler.setHidden(!menuNew);
        // The activity url is appended to a stored list (called with limit 10) only after a
        // user-opened menu and only when the url is non-empty.
        if (!TextUtils.isEmpty(activityUrl) && menuShownOnce){
            PrefListStore.instance.append(activityUrl, "menu_ball_activity_array", 10);
        }
    }

    /**
     * Pushes loaded settings into whichever menu widgets exist and into shared input state. The
     * setting loader calls it back after the menu has been inflated, and each widget is still
     * null-checked.
     */
    public final void applySettings(CommonSettingResponse settings) {

        if (netStatSwitch != null) {
            netStatSwitch.bind(settings);
        }
        if (shakeSwitch != null) {
            shakeSwitch.bind(settings);
        }
        if (allowHaltSwitch != null) {
            allowHaltSwitch.bind(settings);
        }
        if (audioInputSwitch != null) {
            audioInputSwitch.bind(settings);
        }
        if(opacitySeekBar!=null){
            opacitySeekBar.bind(settings);
        }
        if (sensitivitySeekBar != null) {
            sensitivitySeekBar.bind(settings);
        }
        if (keyboardMouseMenu != null) {
            // The keyboard and mouse types are re-read from the setting loader rather than from
            // the settings argument.
            MenuKeyBoardMouseMode mode = keyboardMouseMenu;
            mode.keyBoardType = mode.session.getSettingLoader().getKeyBoardType();
            mode.mouseType = mode.session.getSettingLoader().getMouseType();
            if (mode.keyPromptView != null) {
                String keyPrompt = mode.session.getSettingLoader().promptConfig.getKeyPrompt();
                // The prompt text is kept in the view's tag. An empty prompt makes the view
                // INVISIBLE, so it still takes up its space.
                mode.keyPromptView.setTag(keyPrompt);
                mode.keyPromptView.setVisibility(TextUtils.isEmpty(keyPrompt) ? View.INVISIBLE : View.VISIBLE);
            }
            if (mode.mousePromptView != null) {
                String mousePrompt = mode.session.getSettingLoader().promptConfig.getMousePrompt();
                mode.mousePromptView.setTag(mousePrompt);
                mode.mousePromptView.setVisibility(!TextUtils.isEmpty(mousePrompt) ? View.VISIBLE : View.INVISIBLE);
            }
            // Game pad only games cannot use the keyboard and mouse mode
            if (mode.session.getRuntimeRequest() != null && mode.session.getRuntimeRequest().onlyGamePad
                    && mode.keyBoardType == InputView.KeyBoardType.KEY_MOUSE) {
                mode.keyBoardType = InputView.KeyBoardType.JOY_PAD;
                mode.mouseType = InputView.MouseType.NONE;
            }
            // Redraws the mode view after the types may have been coerced.
            mode.updateModeView();
        }

        // Stored in static LayoutUtils fields rather than on the menu.
        LayoutUtils.mouseSensitivity = settings.getMouseSensitivity();
        // Key transparency progress is converted through progress2Alpha before it is posted.
        EventBusHolder.bus.post(new InputView.JoyPadAlphaEvent(CommonSettingResponse.progress2Alpha(settings.keyTransparency)));
        LayoutUtils.hapticFeedback = settings.isHapticFeedback();
        // Only a true showNetwork posts an event; false posts nothing here.
        if(settings.showNetwork) {
            EventBusHolder.bus.post(new NotifyDialogView.NetStatusEvent(true));
        }
        // Posts the loader's keyboard and mouse types, read again here rather than taken from the
        // mode view above.
        EventBusHolder.bus.post(new InputView.KeyBoardConfig(gamingSession.getSettingLoader().getKeyBoardType(),gamingSession.getSettingLoader().getMouseType()));
        // Clears the settings-new flag once settings have been applied.
        if (ActivityUtils.isSettingsNew(layout.getContext())) {
            ActivityUtils.setSettingsNew(layout.getContext(), false);
        }
    }

    @Subscribe("on_game_info")
    public void on(GameInfo gameInfo){
        gameInfoFlag = gameInfo.menuFlag;
    }

    /** Edit mode ended (open false): the ball, hidden while the key editor was up, comes back. */
    @Subscribe("on_ball_state")
    public final void on(BallView.StateEvent event) {
        setBallShown(!event.open);
    }

    /** The key editor was left: the ball comes back. */
    @Subscribe("on_ball_show")
    public final void on(BallView.Event event) {
        setBallShown(true);
    }

    @Subscribe("on_ball_tap")
    public final void on(BallView.TapEvent event) {
        if (event.shown) {
            if (menuView == null) {
                LayoutInflater inflater = LayoutInflater.from(layout.getContext());
                View menuLayout = inflater.inflate(R.layout.gaming_view_menu, layout, false);
                // Index 0 places the menu beneath the layout's existing children.
                layout.addView(menuLayout, 0);
                menuView = layout.findViewById(R.id.gaming_view_menu_layout);
                // Tapping the panel background closes the menu.
                menuView.setOnClickListener(v -> applyMenuVisibility(View.GONE));

                if (menuView != null) {
                    menuHandler.delayText = menuView.findViewById(R.id.gaming_view_menu_summary);
                    LinearLayout leftLayout = menuView.findViewById(R.id.gaming_view_menu_left);
                    menuHandler.operationView = menuView.findViewById(R.id.gaming_view_menu_operation);
                    View keyboard = menuView.findViewById(R.id.gaming_view_menu_virtual_key);
                    View quit = menuView.findViewById(R.id.gaming_view_menu_exit);
                    View help = menuView.findViewById(R.id.gaming_view_menu_faq);
                    menuHandler.liveContainer = menuView.findViewById(R.id.gaming_view_menu_live_container);
                    menuHandler.liveView = menuView.findViewById(R.id.gaming_view_menu_live);
                    menuHandler.liveHint = menuView.findViewById(R.id.gaming_view_menu_live_hint);
                    menuHandler.commonMenu = menuView.findViewById(R.id.gaming_menu_common);
                    View activity = menuView.findViewById(R.id.gaming_view_menu_activity);

                    keyboard.setOnClickListener(v -> menuHandler.onKeyboardClick(v));
                    quit.setOnClickListener(v -> menuHandler.onQuitClick(v));
                    View share = menuView.findViewById(R.id.gaming_view_menu_share);
                    share.setOnClickListener(v -> menuHandler.onShareClick(v));
                    help.setOnClickListener(v -> menuHandler.onHelpClick(v));

                    View floating = menuView.findViewById(R.id.gaming_view_menu_pip);
                    floating.setOnClickListener(v -> menuHandler.onPipClick(v));
                    // The pip entry is shown only when PipServiceImpl reports support for this
                    // view.
                    floating.setVisibility(PipServiceImpl.isViewPipSupported(floating) ? View.VISIBLE : View.GONE);

                    if (menuHandler.operationView != null) {
                        menuHandler.operationView.setSelected(true);
                        menuHandler.operationView.setOnClickListener(v -> menuHandler.onOperationClick(v));
                    }

                    if (menuHandler.liveContainer != null) {
                        Context minContext = menuHandler.liveContainer.getContext();
                        // The hint stays visible until the live_clicked preference is true; with
                        // no context it is shown.
                        if (minContext == null || !minContext.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE)
                                .getBoolean("live_clicked", false)) {
                            menuHandler.liveHint.setVisibility(View.VISIBLE);
                        }

                        menuHandler.liveContainer.setOnClickListener(v -> menuHandler.onLiveClick(v));
                        // Follows isLiveHidden, so on first inflation, before user info has set
                        // noLive, the live entry starts hidden.
                        menuHandler.liveContainer.setVisibility(menuHandler.isLiveHidden() ? View.GONE : View.VISIBLE);
                    }
                    // The activity entry keeps its layout state unless activityEnabled and liveUrl
                    // are both set.
                    if (activity != null && menuHandler.activityEnabled && !TextUtils.isEmpty(menuHandler.liveUrl)) {
                        activity.setVisibility(View.VISIBLE);
                        activity.setOnClickListener(v -> menuHandler.onActivityClick(v));
                    }

                    // Shift the left menu column out of the display cutout
                    int leftSafeInset = 0;
                    DisplayCutout cutout;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            && menuView.getRootWindowInsets() != null
                            && (cutout = menuView.getRootWindowInsets().getDisplayCutout()) != null) {
                        // Uses the larger of the left and right safe insets, so a cutout on either
                        // side pushes the column. Example: insets of 0 and 80 px give 80.
                        leftSafeInset = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                    }
                    if (leftSafeInset > 0 && leftLayout.getLayoutParams() != null) {
                        ViewGroup.LayoutParams params = leftLayout.getLayoutParams();
                        // The column widens by the inset and each entry gets the inset as left
                        // padding, so content shifts right without losing width. The hint moves by
                        // 20 dp plus the inset.
                        params.width = params.width + leftSafeInset;
                        leftLayout.setLayoutParams(params);
                        menuHandler.operationView.setPadding(leftSafeInset, 0, 0, 0);
                        menuHandler.liveView.setPadding(leftSafeInset, 0, 0, 0);
                        menuHandler.liveHint.setTranslationX(ActivityUtils.dpToPx(20) + leftSafeInset);
                        share.setPadding(leftSafeInset, 0, 0, 0);
                        keyboard.setPadding(leftSafeInset, 0, 0, 0);
                        quit.setPadding(leftSafeInset, 0, 0, 0);
                        help.setPadding(leftSafeInset, 0, 0, 0);
                        floating.setPadding(leftSafeInset, 0, 0, 0);
                    }

                    menuHandler.menuIdText = layout.findViewById(R.id.gaming_view_menu_id);
                    if (gamingSession.getRuntimeRequest() != null && menuHandler.menuIdText != null) {
                        // Starts with the runtime user id; on(UserInfoResponse) replaces it with
                        // the phone when one is present.
                        menuHandler.menuIdText.setText(layout.getContext().getString(R.string.gaming_view_menu_id, gamingSession.getRuntimeRequest().userId));
                    }
                    menuHandler.vipView = menuView.findViewById(R.id.gaming_view_menu_vip);
                    // The trial handler may later remove this listener from the VIP entry.
                    menuHandler.vipView.setOnClickListener(MenuHandler::onVipClick);

                    if (gamingSession.getRuntimeRequest() != null && gamingSession.getRuntimeRequest().onlyGamePad) {
                        // Games that accept only a game pad never show the virtual keyboard entry.
                        keyboard.setVisibility(View.GONE);
                    }

                    netStatSwitch = menuView.findViewById(R.id.gaming_view_menu_net_stat);
                    shakeSwitch = menuView.findViewById(R.id.gaming_view_menu_shake);
                    allowHaltSwitch = menuView.findViewById(R.id.gaming_view_menu_allow_halt);
                    opacitySeekBar = menuView.findViewById(R.id.gaming_view_menu_opacity);
                    sensitivitySeekBar = menuView.findViewById(R.id.gaming_view_menu_sensitivity);
                    keyboardMouseMenu = menuView.findViewById(R.id.gaming_view_menu_keyboard_mouse_mode);
                    // setHandle gives these views a reference back to this menu.
                    keyboardMouseMenu.setHandle(this);
                    qualityView = menuView.findViewById(R.id.gaming_view_menu_quality);
                    qualityView.setHandle(this);

                    audioInputSwitch = menuView.findViewById(R.id.gaming_view_menu_audio_input);
                    // Settings load asynchronously. applySettings runs when they arrive, after all
                    // the fields above have been set.
                    gamingSession.getSettingLoader().load(gamingSession,this::applySettings);
                }
            }
            // These steps run on every open, not only the first.
            applyMenuVisibility(View.VISIBLE);
            // Requests trial and user info on every open; the replies arrive in the on overloads
            // for TrialGameRemainResp and UserInfoResponse.
            EventBusHolder.bus.post(new PaymentBallHandler.TrialRemainEvent(this::on));
            EventBusHolder.bus.post(new PaymentBallHandler.SyncUserInfoEvent(this::on));
            ballHandler.hide();
            // Only user taps count here. They enable activity recording in refreshBall, clear
            // menu_new once in both cache and preferences, and report the floating event.
            if (event.byUser) {
                menuShownOnce = true;
                Context context = layout.getContext();
                if (context != null) {
                    Boolean showNew = ActivityUtils.menuNewCache;
                    // A null cache counts as new, matching the default of true in refreshBall.
                    if (showNew == null || showNew) {
                        ActivityUtils.menuNewCache = Boolean.FALSE;
                        SharedPreferences preferences = context.getSharedPreferences("gaming_keyboard_shortcut", Context.MODE_PRIVATE);
                        preferences.edit().putBoolean("menu_new", false).apply();
                    }
                }
                ((ReporterImpl) EnhanceSdk.getReporter()).reportEvent("floating", null);
            }
        } else {
            // A hide tap goes through the same path, so the ball returns.
            applyMenuVisibility(View.GONE);
        }
    }

    @Subscribe("on_user_info")
    public final void on(UserInfoResponse userInfo) {
        // noLive is decided only once: after it becomes non-null, later messages skip this block.
        // It also waits until the live container is attached.
        if (menuHandler.liveContainer != null && ViewCompat.isAttachedToWindow(menuHandler.liveContainer)
                && noLive == null && userInfo != null){
            UserInfoResponse.PlayingInfo gamePlaying = userInfo.GamePlaying;

            // True only when playing info exists and live is either disabled or flagged "nolive".
            // Missing playing info gives false, which lets the live entry show unless the run is
            // cloud PC.
            noLive = gamePlaying != null
                    && (!gamePlaying.liveEnabled || gamePlaying.flags != null && gamePlaying.flags.contains("nolive"));
            menuHandler.liveContainer.setVisibility(menuHandler.isLiveHidden()?View.GONE:View.VISIBLE);
        }
        if (menuHandler.vipView != null && ViewCompat.isAttachedToWindow(menuHandler.vipView)) {
            if (userInfo != null) {
                // Sticky OR: one message reporting PC VIP keeps pcVip true from then on.
                pcVip = pcVip || userInfo.isPcVip();
                String menuMessage = userInfo.getMenuMessage(pcVip, gameInfoFlag);
                // An empty menu message hides the VIP entry.
                menuHandler.vipView.setVisibility(TextUtils.isEmpty(menuMessage) ? View.GONE : View.VISIBLE);
                menuHandler.vipView.setSelected(pcVip);
                // A non-null tag means on(TrialGameRemainResp) placed a trial message, and that
                // text is kept.
                if (menuHandler.vipView.getTag() == null) {
                    menuHandler.vipView.setText(menuMessage);
                }
                if (menuHandler.menuIdText!= null && !TextUtils.isEmpty(userInfo.phone)) {
                    menuHandler.menuIdText.setText(menuHandler.menuIdText.getContext()
                            .getString(R.string.gaming_view_menu_id, userInfo.phone));
                }
            } else {
                // Null user info hides the VIP entry.
                menuHandler.vipView.setVisibility(View.GONE);
            }
        }
        // The quality view is refreshed from the runtime request whenever non-null user info
        // arrives.
        if (gamingSession.getRuntimeRequest() != null && userInfo != null && qualityView != null) {
            qualityView.setQuality(gamingSession.getRuntimeRequest().quality);
        }
    }

    @Subscribe("on_trial_remain")
    public final void on(TrialGameRemainResp resp) {
        if (gamingSession.getRuntimeRequest() != null && menuHandler.vipView != null && resp != null) {
            // Limit takes precedence over daily. A limit with a message also removes the click
            // listener; daily keeps it. An empty message, or neither state, clears the tag so the
            // user-info text applies again.
            if (resp.isLimit()) {
                String limitMsg = resp.getLimitMessage();
                if (TextUtils.isEmpty(limitMsg)) {
                    menuHandler.vipView.setTag(null);
                } else {
                    menuHandler.vipView.setText(limitMsg);
                    menuHandler.vipView.setTag(resp);
                    menuHandler.vipView.setOnClickListener(null);
                }
            } else if (resp.isDaily()) {
                String dailyMsg = resp.getDailyMessage();
                if (TextUtils.isEmpty(dailyMsg)) {
                    menuHandler.vipView.setTag(null);
                } else {
                    menuHandler.vipView.setTag(resp);
                    menuHandler.vipView.setText(dailyMsg);
                }
            } else {
                menuHandler.vipView.setTag(null);
            }
        }
    }

    @Subscribe("on select key")
    public void on(KeySelectorView.SelectRequest action) {
        if (keySelectorView == null) {
            keySelectorView = new KeySelectorView(layout.getContext());
            layout.addView(keySelectorView);
        }
        KeySelectorView selector = keySelectorView;
        if (selector != null) {
            // The request is stored on the selector before anything is shown.
            selector.request = action;
            SpannableStringBuilder title = action.title;
            // The title and the combine panel are inflated on first use
            if (selector.titleView == null) {
                LayoutInflater.from(selector.getContext()).inflate(R.layout.gaming_view_key_selector_title, selector);
                selector.findViewById(R.id.gaming_view_key_selector_title_close).setOnClickListener(v -> selector.onCloseClick(v));
                selector.titleView = (TextView) selector.findViewById(R.id.gaming_view_key_selector_title_text);
                KeySelectorView.CombinePanel panel = selector.combinePanel;
                panel.container = selector.findViewById(R.id.gaming_view_key_selector_combine_layout);
                panel.key1View = (PlaceHolderKeyView) selector.findViewById(R.id.gaming_view_key_selector_combine_key1);
                panel.key2View = (PlaceHolderKeyView) selector.findViewById(R.id.gaming_view_key_selector_combine_key2);
                panel.key3View = (PlaceHolderKeyView) selector.findViewById(R.id.gaming_view_key_selector_combine_key3);
                panel.doneButton = (Button) selector.findViewById(R.id.gaming_view_key_selector_combine_done);
                ((Button) selector.findViewById(R.id.gaming_view_key_selector_combine_clean))
                        .setOnClickListener(v -> panel.onCleanClick(v));
                panel.doneButton.setOnClickListener(v -> panel.onDoneClick(v));
                panel.key1View.setOnDeleteListener(key -> panel.onKey1Delete(key));
                panel.key2View.setOnDeleteListener(key -> panel.onKey2Delete(key));
                panel.key3View.setOnDeleteListener(key -> panel.onKey3Delete(key));
            }
            // A null title keeps the previous title text.
            if (title != null) {
                selector.titleView.setText(title);
            }
            KeySelectorView.CombinePanel panel = selector.combinePanel;
            boolean combinable = action.combinable;
            KeyMappingItem editItem = action.editItem;
            // applyCombineMode is posted, so it runs after the container's pending work, while
            // combineMode is set immediately.
            panel.container.post(() -> panel.applyCombineMode(combinable));
            panel.combineMode = combinable;
            View container = panel.container;
            if (container != null) {
                container.setVisibility(combinable ? View.VISIBLE : View.GONE);
            }
            Button doneButton = panel.doneButton;
            if (doneButton != null) {
                ArrayList<KeyMappingItem> keys;
                int doneText;
                // Editing an item that has keys shows the save label. A new item, or one with null
                // or empty keys, shows the done label.
                if (editItem != null && (keys = editItem.keys) != null && !keys.isEmpty()) {
                    doneText = R.string.gaming_keyboard_edit_save;
                } else {
                    doneText = R.string.gaming_key_selector_done;
                }
                doneButton.setText(doneText);
            }
            // Cleared first so keys from an earlier request never remain, then refilled with the
            // edited item's keys.
            panel.keys.clear();
            if (editItem != null) {
                ArrayList<KeyMappingItem> keys = editItem.keys;
                if (keys != null) {
                    panel.keys.addAll(keys);
                }
            }
            // refreshKeys runs once the key list is final, and show anchors the selector to the
            // request's anchor view.
            panel.refreshKeys();
            selector.show(action.anchor);
        }
    }

    @Subscribe("on select plan")
    public void on(PlanSelectorView.PlanAction action) {
        if (planSelectorView == null) {
            Context context = layout.getContext();
            planSelectorView = new PlanSelectorView(context);
            layout.addView(planSelectorView);
        }
        PlanSelectorView selector = planSelectorView;
        if (selector != null) {
            // The pending action is saved before the view is revealed.
            selector.pendingAction = action;
            selector.setVisibility(View.VISIBLE);
            // The selector content is inflated on first use
            if (selector.recyclerView == null) {
                LayoutInflater.from(selector.getContext()).inflate(R.layout.gaming_view_plan_selector, selector);
                TextView header = (TextView) selector.findViewById(R.id.gaming_view_plan_selector_header);
                int headerText = R.string.gaming_view_keyboard_multi_edit_header;
                // Highlighted ranges of the header text, as (start, length)
                Point[] points = {new Point(4, 6), new Point(11, 2)};
                String headerString = CGApp.getApp().getString(headerText);
                SpannableStringBuilder builder = new SpannableStringBuilder(headerString);
                for (int i = 0; i < 2; i++) {
                    Point point = points[i];
                    ForegroundColorSpan span = new ForegroundColorSpan(-16530306);
                    int start = point.x;
                    // The end index is start plus length: (4, 6) colors characters 4 to 9 and (11,
                    // 2) colors 11 and 12. SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at the
                    // edges uncolored.
                    builder.setSpan(span, start, point.y + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                header.setText(builder);
                selector.findViewById(R.id.gaming_view_plan_selector_exit).setOnClickListener(v -> selector.onCancelClicked(v));
                selector.findViewById(R.id.gaming_view_plan_selector_save).setOnClickListener(v -> selector.onConfirmClicked(v));
                selector.findViewById(R.id.gaming_view_plan_selector_delete).setOnClickListener(v -> selector.onDeleteClicked(v));
                // Renaming the chosen plan opens the name dialog over the list
                selector.findViewById(R.id.gaming_view_plan_selector_modify).setOnClickListener(
                        v -> selector.findViewById(R.id.gaming_view_plan_selector_dialog).setVisibility(View.VISIBLE));
                selector.recyclerView = (RecyclerView) selector.findViewById(R.id.gaming_view_plan_selector_recycler);
                // Six rows laid out horizontally, so the plan list scrolls sideways.
                selector.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.HORIZONTAL));
                // Tapping the dialog background triggers onInputDone.
                selector.findViewById(R.id.gaming_view_plan_selector_dialog).setOnClickListener(v -> selector.onInputDone(v));
                selector.findViewById(R.id.gaming_view_plan_selector_dialog_cancel).setOnClickListener(v -> selector.onCancelClicked(v));
                View sure = selector.findViewById(R.id.gaming_view_plan_selector_dialog_sure);
                selector.statusText = (TextView) selector.findViewById(R.id.gaming_view_plan_selector_dialog_info);
                sure.setOnClickListener(v -> selector.onSaveClicked(v));
                selector.nameInput = (EditText) selector.findViewById(R.id.gaming_view_plan_selector_dialog_edit);
                selector.nameInput.addTextChangedListener(new PlanNameWatcher(selector));
            }
            // isSelect controls the menu row and the list. The name dialog shows only for LIST,
            // and delete only for SELECT.
            selector.findViewById(R.id.gaming_view_plan_selector_menu).setVisibility(selector.isSelect() ? View.VISIBLE : View.GONE);
            selector.recyclerView.setVisibility(selector.isSelect() ? View.VISIBLE : View.GONE);
            selector.findViewById(R.id.gaming_view_plan_selector_dialog).setVisibility(action.type == PlanSelectorView.PlanAction.LIST ? View.VISIBLE : View.GONE);
            selector.findViewById(R.id.gaming_view_plan_selector_delete).setVisibility(action.type == PlanSelectorView.PlanAction.SELECT ? View.VISIBLE : View.GONE);

            // In select mode the plans are fetched. Cloud PC uses the cloud repo; otherwise the
            // mapping repo loads first and loadPlanList turns its result into the list. Both paths
            // end in onPlansLoaded. With no runtime request nothing loads.
            if (selector.isSelect()) {
                Context context = selector.getContext();
                GameSession session = ActivityUtils.getGameSession(context);
                selector.planEditor = session.getKeyMappingController();
                // bindRuntime must run before the controller's runtimeRequest and cloudPc are read
                // below.
                selector.planEditor.bindRuntime(action.status, session);
                KeyMappingController controller = selector.planEditor;
                KeyMappingController.LoadCallback callback = result -> selector.onPlansLoaded(result);
                if (controller.runtimeRequest != null) {
                    if (controller.cloudPc) {
                        controller.getCloudRepo().fetchKeyMappings(action.status, controller.runtimeRequest, callback);
                    } else {
                        controller.getMappingRepo().loadMappings(action.status, controller.runtimeRequest,
                                result -> controller.loadPlanList(callback, result));
                    }
                }
                ActivityUtils.getGameSession(selector.getContext());
                // The show event is reported with an empty map.
                HashMap map = new HashMap<>();
                ((ReporterImpl) EnhanceSdk.getReporter()).reportWithLevel(ReportLevel.NORMAL,"choosekey_show",map);
            } else if (action.type == PlanSelectorView.PlanAction.LIST) {
                // Falls back to the adapter's selection when no plan id is set yet.
                if (TextUtils.isEmpty(selector.selectedPlanId) && selector.adapter != null) {
                    selector.selectedPlanId = selector.adapter.selectedId;
                }

                // Look up the name of the plan being edited
                String planId = selector.selectedPlanId;
                PlanSelectorView.PlanAdapter planData = selector.adapter;
                String name = "";
                // A linear search of the adapter's plans by id. With no match, no adapter or no
                // id, the name stays empty.
                if (planData != null && planData.plans != null && planId != null) {
                    Iterator iterator = planData.plans.iterator();
                    while (iterator.hasNext()) {
                        KeyMappingResponse response = (KeyMappingResponse) iterator.next();
                        if (planId.equals(response.id)) {
                            name = response.name;
                            break;
                        }
                    }
                }
                selector.selectedPlanName = name;
                selector.nameInput.requestFocus();
                selector.nameInput.setText(selector.selectedPlanName);
                InputMethodManager imm = (InputMethodManager) selector.nameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focus and text are set before the soft keyboard is requested, so the keyboard
                // opens on the filled input.
                imm.showSoftInput(selector.nameInput,InputMethodManager.SHOW_IMPLICIT);

                // Clears the selected state and status text left over from earlier use of the
                // dialog.
                selector.nameInput.setSelected(false);
                selector.statusText.setSelected(false);
                selector.statusText.setText("");
                // Puts the cursor at the end of the prefilled name.
                selector.nameInput.setSelection(selector.nameInput.getText().length());
            }
        }
    }

    @Subscribe("on push message")
    public void on(ResponsePlayingPopupTime message) {
        // Invalid messages leave the popup untouched.
        if (message.isInValidData()) {
            return;
        }

        // The popup web view is built once, and its stats listener reads from the RTC reporter's
        // player.
        if (popupWebView == null) {
            popupWebView = new NWebView(layout.getContext(), null);
            popupWebView.get().init();
            layout.addView(popupWebView);
            popupWebView.get().statsListener.statsSource = ((RtcReporter) gamingSession.getRtcReporter()).player;
        }
        try {
            // Adds uid, platform and a millisecond timestamp t. The timestamp makes every loaded
            // URL different, even for the same message URL.
            Uri.Builder app_live_push_url = Uri.parse(message.url).buildUpon();
            app_live_push_url.appendQueryParameter("uid",
                    String.valueOf(ServiceLocator.get(MiniAccountManager.class).getUserId()));
            app_live_push_url.appendQueryParameter("platform", "2");
            app_live_push_url.appendQueryParameter("t",String.valueOf(System.currentTimeMillis()));
            popupWebView.get().loadUrl(app_live_push_url.toString());
            // bringToFront keeps the popup above the menu and the other overlays.
            popupWebView.bringToFront();
        } catch (Exception e) {
            Logger.error(e);

        }
    }

    @Subscribe("on quality change")
    public void on(QualityEvent event) {
        if (qualityView != null) {
            qualityView.setQuality(event.quality);
        }
    }


    @Subscribe("on_payment")
    public void on(PaymentEvent event) {
        if (paymentHandler == null) {
            paymentHandler = new PcPaymentHandler();
        }
        PcPaymentHandler handler = paymentHandler;
        String request = event.request;
        Context context = layout.getContext();
        PcPaymentHandler.PayResultCallback callback = result -> gamingSession.sendInput(134, result);
        // Only an Activity context can host the pay flows; with any other context the event is
        // ignored.
        if (context instanceof Activity) {
            if (request != null && request.length() != 0) {
                String method;
                String data;
                String referrer;
                // The request is Base64 encoded JSON carrying the pay method, its data and the referrer
                try {
                    // Decoded as Base64 with NO_WRAP, then as UTF-8. Any decode or JSON error is
                    // logged and the method returns. optString gives an empty string for absent
                    // keys, which the next check rejects.
                    String json = new String(Base64.decode(request.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                    JSONObject object = new JSONObject(json);
                    method = object.optString("method");
                    data = object.optString("data");
                    referrer = object.optString("referrer");
                    Logger.warn("HandlePcPayment", method, data, referrer);
                } catch (Exception e) {
                    Logger.warn("HandlePcPayment", e);
                    return;
                }
                if (TextUtils.isEmpty(method) || TextUtils.isEmpty(data)) {
                    Logger.info("HandlePcPayment", "empty request,skipping this");
                    return;
                }
                // lastResult holds the last method name, so two requests in a row with the same
                // method are skipped, even when their data differs. A different method replaces
                // it.
                if (method.equals(handler.lastResult)) {
                    Logger.info("HandlePcPayment", "double request,skipping this");
                } else {
                    handler.lastResult = method;
                    Activity activity = (Activity) context;
                    switch (method) {
                        case "payAli": {
                            // A still-running earlier pay task is cancelled with interrupt before
                            // the new one starts.
                            AsyncTask<Object, Object, Map<String, String>> previousTask = handler.payTask;
                            if (previousTask != null) {
                                previousTask.cancel(true);
                            }
                            handler.payTask = handler.new PayTaskRunner(callback);
                            PayTask task = new PayTask(activity);
                            // The pay task and the data go to the runner, which reports through
                            // callback.
                            handler.payTask.execute(task, data);
                            Logger.info("HandlePcPayment", "payAli done");
                            break;
                        }
                        case "payH5": {
                            // When WechatUtil.isInstalled is true, GamePayActivity opens and its
                            // callback sends the pending report. Otherwise a toast is shown and
                            // result code 11 is sent at once.
                            if (WechatUtil.isInstalled()) {
                                GamePayActivity.start(activity, data, referrer, () -> handler.reportPending(callback));
                            } else {
                                ToastUtils.showToast(R.string.gaming_weixinpay_weixin_not_install);
                                handler.reportResult(callback, 11);
                            }
                            Logger.info("HandlePcPayment", "payH5 done");
                            break;
                        }
                        // Unknown methods do nothing, but lastResult already holds them.
                        default:
                            break;
                    }
                }
            } else {
                // A null or empty request only logs a warning.
                Logger.warn("HandlePcPayment", "request length is zero, skipping this", request);
            }
        }
    }

    @Subscribe("on load html")
    public void on(LoadHtmlEvent event) {
        if (TextUtils.isEmpty(event.html)) {
            return;
        }

        if (htmlWebView == null) {
            htmlWebView = new EnhanceWebView(layout.getContext());
            layout.addView(htmlWebView);
        }
        htmlWebView.loadHtml(event.html);
    }

    /**
     * Holds the menu's entry views and click actions, and receives latency samples while
     * setMenuVisibility has it registered.
     */
    public final class MenuHandler implements RtcReporter.SampleListener {

        /**
         * activityEnabled and liveUrl come from updateMenuState and gate both the activity entry
         * and loadLiveStream.
         */
        public boolean activityEnabled = false;
        public String liveUrl = "";
        public View operationView;
        public View commonMenu;
        public View liveContainer;
        public View liveView;
        public View liveHint;
        public TextView delayText;
        public TextView menuIdText;
        public IconTextView vipView;

        @Override
        public final void onSample(RtcReporter.SampleInfo sample) {
            // Samples are ignored unless the delay text is attached and the menu is visible and
            // the layout is attached.
            boolean isShown = delayText != null && ViewCompat.isAttachedToWindow(delayText)
                    && (menuView == null ? View.GONE : menuView.getVisibility()) == View.VISIBLE
                    && layout.isAttachedToWindow();
            if (isShown) {
                RuntimeRequest request = gamingSession.getRuntimeRequest();
                TextView view = delayText;
                final RtcReporter.RtcSample data = (RtcReporter.RtcSample) sample;
                if (view != null && ViewCompat.isAttachedToWindow(view)) {
                    String prefix = "";
                    if (request != null && !TextUtils.isEmpty(request.regionName)) {
                        // The prefix is the region label plus a trailing space, or empty when
                        // there is no region name.
                        prefix = "服务器:" + request.regionName + " ";
                    }
                    final NetStat netStat = data.stats;
                    if (netStat.valid) {
                        long delay = netStat.latency;

                        // The span skips the prefix and the three-character delay label. Example:
                        // region X gives the six-character prefix "服务器:X ", so start is 9; at 45
                        // ms the text is 13 long, and "45ms" is colored.
                        int start = prefix.length() + 3;
                        String showText = prefix + "延时:" + delay + "ms";
                        int end = showText.length();
                        Spannable spannable = new SpannableStringBuilder(showText);
                        final int STATS_DELAY_COLOR = 0;
                        final int STATS_TEXT_COLOR_LIGHT = 1;
                        final int STATS_TEXT_COLOR_DARK = 2;

                        // delay
                        int color_type = STATS_DELAY_COLOR;

                        // A missing range falls back to DEFAULT_RANGE and is stored on the sample.
                        if (data.range == null) {
                            data.range = RtcReporter.DEFAULT_RANGE;
                        }
                        // Below range.low no span is added. From low up to high uses the light
                        // color type, and high or above uses the dark one. With low 100 and high
                        // 200, 150 ms gets the light type.
                        if (delay >= data.range.low) {
                            if (delay >= data.range.high) {
                                color_type = STATS_TEXT_COLOR_DARK;
                            } else {
                                color_type = STATS_TEXT_COLOR_LIGHT;
                            }
                        }
                        if (color_type != STATS_DELAY_COLOR) {
                            spannable.setSpan(
                                    new ForegroundColorSpan(data.getNetStateColor("delay", color_type)),
                                    start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                        }
                        view.setText(spannable, TextView.BufferType.SPANNABLE);
                    } else {
                        view.setText(prefix);
                    }
                }
            }
        }

        /**
         * Switches input to the simple keyboard with no mouse, then closes the menu.
         */
        public void onKeyboardClick(View v) {
            EventBusHolder.bus.post(new InputView.KeyBoardConfig(InputView.KeyBoardType.SIMPLE_KEYBOARD,InputView.MouseType.NONE));
            applyMenuVisibility(View.GONE);
        }

        /**
         * The menu closes before the quit flow starts.
         */
        public void onQuitClick(View v) {
            applyMenuVisibility(View.GONE);
            GameQuitUtil.tryQuitGame(ActivityUtils.getActivity(v));
        }
        /**
         * Only closes the menu.
         */
        public void onShareClick(View view){
            applyMenuVisibility(View.GONE);
        }

        /**
         * Opens the FAQ url in the overlay web view, which also hides the menu.
         */
        public void onHelpClick(View view){
            loadWebUrl(GamingMenu.this,EnhanceSdk.getUrlConfig().getFaqUrl());
        }

        /**
         * Enters picture-in-picture with a 16:9 ratio and reports the game code, or an empty
         * string when there is no runtime request.
         */
        public void onPipClick(View view){
            applyMenuVisibility(View.GONE);
            Point point = new Point(16, 9);
            PipServiceImpl.enterPip(view,point);
            String[] values = {gamingSession.getRuntimeRequest() == null ? "" : gamingSession.getRuntimeRequest().gameCode};
            ((ReporterImpl) EnhanceSdk.getReporter()).reportValues("smallplay_click",values);
        }

        public void onOperationClick(View view){
            setSelectedAndShown(true);
        }

        /**
         * Needs operationView, liveContainer and commonMenu all set, so before inflation it does
         * nothing. Selecting shows the common menu and deselecting hides it.
         */
        public final void setSelectedAndShown(boolean selected){
            if (operationView != null && liveContainer != null && commonMenu != null) {
                operationView.setSelected(selected);
                commonMenu.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Callback for fetchGameList. An empty list or a null first element stops here. Otherwise
         * the menu closes, the live hint is dismissed and marked clicked, and floating_live is
         * reported.
         */
        public void onPlayingGamesUpdate(List games) {
            if (games.isEmpty() || games.get(0) == null) {
                return;
            }
            Logger.infoFormat("MenuHandler", "playing games:%s", ((MiniInfo) games.get(0)).getName());
            applyMenuVisibility(View.GONE);
            if (liveHint != null && liveHint.getVisibility() != View.GONE) {
                liveHint.setVisibility(View.GONE);
                ActivityUtils.markLiveClicked(liveHint.getContext());
            }
            ((ReporterImpl) EnhanceSdk.getReporter()).reportEvent("floating_live",null);
        }

        /**
         * Fetches the list of playing games; the follow-up happens in onPlayingGamesUpdate.
         */
        public void onLiveClick(View v){
            ServiceLocator.get(MiniGameController.class).fetchGameList(this::onPlayingGamesUpdate);
        }

        public void onActivityClick(View v){
            loadLiveStream();
        }
        /**
         * Posts a payment tracking event with the menu_pc source.
         */
        public static void onVipClick(View v){
            EventBusHolder.bus.post(new PayTrackEvent("menu_pc", false, true));
        }

        /**
         * Token callback from loadLiveStream. Each non-empty token creates a new standalone
         * NWebView, adds it to the layout and loads liveUrl with from=run and the token. The menu
         * hides only after loadUrl returns without an exception.
         */
        public void onTokenReady(String loginToken) {
            if (!TextUtils.isEmpty(loginToken)) {
                runWebView = new NWebView(layout.getContext(), null);
                runWebView.get().init();
                runWebView.get().standalone = true;
                layout.addView(runWebView);
                runWebView.get().statsListener.statsSource = ((RtcReporter) gamingSession.getRtcReporter()).player;
                try {
                    Uri.Builder app_live_push_url = Uri.parse(liveUrl).buildUpon();
                    app_live_push_url.appendQueryParameter("from", "run");
                    app_live_push_url.appendQueryParameter("token", loginToken);
                    runWebView.get().loadUrl(app_live_push_url.toString());
                    runWebView.bringToFront();
                    applyMenuVisibility(View.GONE);
                } catch (Exception e) {
                    Logger.error(e);

                }
            }
        }

        /**
         * The live entry is hidden for cloud PC runs and while noLive is null or true. It shows
         * only after user info has set noLive to false.
         */
        public final boolean isLiveHidden() {
            boolean run = gamingSession.getRuntimeRequest() != null && gamingSession.getRuntimeRequest().isCloudPc();
            return run || (noLive == null || noLive);
        }

        /**
         * Needs activityEnabled and a non-empty liveUrl. The token request uses the game code, or
         * an empty string when there is no runtime request.
         */
        public final void loadLiveStream() {
            if (activityEnabled && !TextUtils.isEmpty(liveUrl)) {
                ServiceLocator.get(MiniAccountManager.class).requestToken(gamingSession.getRuntimeRequest() == null ? "" : gamingSession.getRuntimeRequest().gameCode, "menu", this::onTokenReady);
            }
        }
    }



    /**
     * Event carrying the new quality string for on(QualityEvent).
     */
    public static final class QualityEvent {
        public final String quality;
        public QualityEvent(String quality) {
            this.quality = quality;
        }
    }

    /**
     * Event carrying raw HTML for on(LoadHtmlEvent), where empty HTML is ignored.
     */
    public static final class LoadHtmlEvent {
        public final String html;
        public LoadHtmlEvent(String html) {
            this.html = html;
        }
    }
}

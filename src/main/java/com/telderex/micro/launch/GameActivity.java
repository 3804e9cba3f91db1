/*
 * Runs one game session on screen and is the GameHost that its fragment and presenter call back
 * into. onCreate sets the orientation, counts the launch, starts a 60-second heartbeat and closes
 * any small window that is showing. It then reuses or adds a GameFragment and wires a
 * GamePresenterImpl to a GameModelImpl, with this activity attached as host. Later callbacks from
 * the fragment and presenter update the floating button, the tips window and the settings panel,
 * or show restart dialogs. The account observer and replaceFragment swap in a new fragment and
 * presenter. quitApp stops and releases the presenter before finishing, and onDestroy undoes the
 * registrations made in onCreate.
 */
package com.telderex.micro.launch;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.draletro.core.api.APIFactory;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.vrviu.common.dialog.VrAlertDialog;
import com.vrviu.common.dialog.VrBaseDialog;
import com.telderex.config.YiKeConfig;
import com.telderex.entity.AdPage;
import com.telderex.entity.FeatureConfig;
import com.telderex.entity.Setting;
import com.telderex.entity.TipsType;
import com.telderex.entity.eventbus.PatchResult;
import com.telderex.floatwindow.FloatWindow;
import com.telderex.floatwindow.IFloatWindow;
import com.telderex.floatwindow.ViewStateListener;
import com.telderex.micro.R;
import com.telderex.micro.account.AccountInfo;
import com.telderex.micro.account.AccountPeriodCheck;
import com.telderex.micro.account.AppUserProfile;
import com.telderex.micro.account.SaveCaptureTask;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.broadcast.YiKeBroadcastReceiver;
import com.telderex.micro.game.GameHost;
import com.telderex.micro.game.GamePresenter;
import com.telderex.micro.game.InstallDownloadedListener;
import com.telderex.micro.game.InstallLocalListener;
import com.telderex.micro.game.QuitDownloadedListener;
import com.telderex.micro.game.QuitGuideListener;
import com.telderex.micro.game.QuitInstalledListener;
import com.telderex.micro.game.SettingPrefs;
import com.telderex.micro.multi.MultiClientManager;
import com.telderex.micro.multi.MultiOptionPanel;
import com.telderex.micro.patch.DebugPatchLoader;
import com.telderex.micro.session.GameSession;
import com.telderex.micro.core.LaunchStats;
import com.telderex.micro.core.MicroContextHolder;
import com.telderex.micro.session.RenderSession;
import com.telderex.micro.swindow.GameFloatWindow;
import com.telderex.micro.swindow.GameFloatWindowListener;
import com.telderex.micro.swindow.GameFloatWindowManager;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.BundleUtil;
import com.telderex.micro.tools.FileUtils;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.MathUtils;
import com.telderex.micro.tools.NetworkUtil;
import com.telderex.micro.tools.NotchUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.micro.track.EventParamBuilder;
import com.telderex.micro.view.DownloadProgressBar;
import com.telderex.micro.view.MaskView;
import com.telderex.micro.view.WaterPoloView;
import com.telderex.micro.window.InterceptView;
import com.telderex.msg.MsgHelp;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeProperties;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.UriUtils;
import com.telderex.utils.YiKeActivityCompat;
import com.telderex.utils.YiKeUtil;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只在一个轻量级Activity里渲染游戏画面
 */
public class GameActivity extends Activity implements GameHost {
	private static final String TAG = "GameActivity";

	/**
	 * Sent with the overlay-settings intent in FloatPanelCallback.onSmallWindow. onActivityResult
	 * lets this code through whatever the result code is, because it re-checks the permission with
	 * canDrawOverlays instead of reading the result.
	 */
	private static final int REQUEST_CODE_OVERLAY_PERMISSION = 1;
	/**
	 * The message code on mEventHandler for the app_heartbeats event. Each time it is handled it
	 * re-posts itself 60 000 ms later.
	 */
	private static final int MESSAGE_EVENT_APP_HEARTBEATS = 2;

	/**
	 * In this class it only ever holds a GamePresenterImpl, which is why it is cast at each use.
	 * replaceFragment swaps it for a new instance on account changes.
	 */
	private GamePresenter mPresenter;
	/**
	 * Public because FloatPanelCallback forwards video-level and network-state changes straight to
	 * it. replaceFragment points it at the new fragment.
	 */
	public GameFragment mGameFragment;
	private GameFloatWindow mGameFloatWindow;
	public boolean mHasShowRequestLocal;
	public boolean mHasShowRequestInstall;
	/** 是否已首次显示游戏画面 */
	public boolean mIsGameStarted;
	/**
	 * Built in onCreate through reloadFloatSettingPanel. Most GameHost callbacks dereference it
	 * without a null check, so they depend on onCreate having run first.
	 */
	private FloatSettingPanel mFloatSettingPanel;
	private GameModel mModel;
	private SettingPrefs mSettingPrefs;

	// 父浮动窗
	private IFloatWindow mFloatWindow;

	// 浮动小提示窗
	private IFloatWindow mFloatTips;

	// 按钮浮动小提示文本
	public TextView mFloatProgress;

	// 按钮浮动提示有新版本
	private ImageView mInstallNew;
	// 按钮浮动暂停图片
	public ImageView mFloatPausedImg;

	// 水波控件
	private WaterPoloView mWaterPoloView;

	/**
	 * Set by showDownloadComplete and showResComplete so that a floating button built later in
	 * showFloatButton starts with its new-version badge visible.
	 */
	private boolean mIsDownloadFinished;

	private TextView mSwitchingView;
	private View mLoadingLayout;

	private TextView mLoadingStatusTv;
	/**
	 * Created only in setFeatureConfig, and only when the feature config enables multi-client.
	 * Every use checks it for null.
	 */
	MultiOptionPanel mMultiOptionPanel;
	private AppUserProfile mAppUserProfile;
	/**
	 * replaceFragment shows the create-loading text only when this is 1 and the switching text
	 * otherwise. The account observer sets it to 3 before a replace caused by deleting the active
	 * account.
	 */
	int mType = -1;

	/**
	 * Copied from the feature config in setFeatureConfig. When false, showDownloadProgress and the
	 * completion callbacks leave the percentage text on the floating button alone.
	 */
	private boolean mIsShowFabProgress;

	/**
	 * Read once, when showFloatButton first inflates the button. A later change of this flag does
	 * not show or hide a water view that already exists.
	 */
	private boolean mIsShowFabWater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		LogUtil.d(TAG, "onCreate..");
		String argOrientation = GConfig.getOrientation();
		// 0 and 1 are the platform values for landscape and portrait. A non-empty config of
		// "portrait", in any case, gives 1 and any other non-empty value gives 0. An empty config
		// keeps portrait only if portrait was already requested. For example, config "Landscape"
		// gives 0.
		int screenOrientation = 0;
		if (TextUtils.isEmpty(argOrientation)) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				screenOrientation = 1;
			}
		} else {
			if ("portrait".equalsIgnoreCase(argOrientation)) {
				screenOrientation = 1;
			}
		}
		LogUtil.d(TAG, "screenOrientation.." + screenOrientation);
		setRequestedOrientation(screenOrientation);
		// The flag is written before collection is enabled, so this path turns on data collection
		// only on the first run that finds the flag false.
		if (!SharedPrefs.getBoolean("yike_user_protocol")) {
			SharedPrefs.putBoolean("yike_user_protocol", true);
			EventTrack.enableDataCollect();
		}
		//后台保活埋点上报
		eventAppHeartbeat();

		//重置启动阶段数据并累计启动次数
		LaunchStats launchStats = MicroContextHolder.getLaunchStats();
		// The three stage fields are zeroed on every activity creation, while launchCount keeps
		// growing across creations.
		launchStats.firstStage = 0;
		launchStats.secondStage = 0;
		launchStats.thirdStage = 0;
		// -1 means the count has not yet been read from preferences. An unparsable or missing
		// value becomes 0. For example, a stored "4" becomes 5, which is written back and
		// published as micro_launch_count.
		if (launchStats.launchCount == -1) {
			launchStats.launchCount = MathUtils.parseInt(SharePrefsUtil.readValue(MicroContextHolder.context, "launch_count"), 0);
		}
		launchStats.launchCount += 1;
		SharePrefsUtil.writeKeyValue(MicroContextHolder.context, "launch_count", String.valueOf(launchStats.launchCount));
		YiKeProperties.putInt("micro_launch_count", launchStats.launchCount);

		// 监听adb命令打印log
		IntentFilter intentFilter = new IntentFilter();
		// Both log actions go to one receiver. It is kept in a static field so onDestroy can
		// unregister that same instance.
		intentFilter.addAction("yike.intent.action.open.log");
		intentFilter.addAction("yike.intent.action.close.log");
		YiKeBroadcastReceiver.instance = new YiKeBroadcastReceiver();
		registerReceiver(YiKeBroadcastReceiver.instance, intentFilter);
		EventTrack.setNetworkType(NetworkUtil.getNetworkActive(this));
		ActivityUtils.initSystemUi(this);

		// True only when the activity was not opened from the small window and no small window is
		// showing. In that case suspend_start is cleared, and the flag goes on to the presenter's
		// constructor.
		boolean isNeedCallStop = false;
		if (getIntent().getBooleanExtra("launchFromSWindow", false)) {
			isNeedCallStop = false;
		} else {
			Reference<GameFloatWindow> windowRef = GameFloatWindowManager.getInstance(this).windowRef;
			boolean hasShowFloatWindow = false;
			if (windowRef != null) {
				GameFloatWindow window = windowRef.get();
				hasShowFloatWindow = window != null && window.showing;
			}
			if (!hasShowFloatWindow) {
				isNeedCallStop = true;
			}
		}
		if (isNeedCallStop) {
			YiKeProperties.putBoolean("suspend_start", false);
		}

		// 如果打开时小窗显示, 则移除小窗
		Reference<GameFloatWindow> windowRef = GameFloatWindowManager.getInstance(this).windowRef;
		// Setting the render target to null before dismissing unbinds the small window's session
		// from its view before that view is removed.
		if (windowRef != null) {
			GameFloatWindow window = windowRef.get();
			if (window != null && window.showing) {
				window.lightPlay.setRenderTarget(null);
				window.dismiss();
			}
		}
		setContentView(R.layout.yike_activity_game2_layout);
		mLoadingLayout = findViewById(R.id.multi_loading);
		mSwitchingView = findViewById(R.id.m_switching);
		mLoadingStatusTv = findViewById(R.id.m_rank);
		mAppUserProfile = AppUserProfile.getInstance();
		mAppUserProfile.context = getApplicationContext();
		// Screenshots of account sessions are kept under capture_image in the app's internal files
		// directory.
		mAppUserProfile.captureDir = mAppUserProfile.context.getFilesDir() + File.separator + "capture_image";
		// The 8-character id is created once and stored, so later launches reuse it. It also
		// becomes the user id and event value in the launch stats.
		String randomUserId = SharePrefsUtil.readValue(this, "random_user_id");
		if (TextUtils.isEmpty(randomUserId)) {
			randomUserId = SystemUtils.createRandomText(8);
			SharePrefsUtil.writeKeyValue(this, "random_user_id", randomUserId);
		}
		mAppUserProfile.randomUserId = randomUserId;
		launchStats.userId = randomUserId;
		launchStats.eventValue = randomUserId;
		// Accounts load from storage only when the in-memory list is empty, so a re-created
		// activity in the same process keeps the current list.
		if (mAppUserProfile.accounts.size() == 0) {
			mAppUserProfile.loadAccounts();
		}
		// 启动账号有效期检查线程
		if (mAppUserProfile.periodHandler == null) {
			// Only the first creation in a process that finds periodHandler null starts the
			// thread. AccountPeriodCheck handles message 1, first posted 5000 ms later.
			HandlerThread handlerThread = new HandlerThread("account_period_check");
			handlerThread.start();
			mAppUserProfile.periodHandler = new Handler(handlerThread.getLooper(), new AccountPeriodCheck(mAppUserProfile));
			mAppUserProfile.periodHandler.sendEmptyMessageDelayed(1, 5000L);
		}
		// Observers are added and removed while holding the list's lock. onDestroy removes this
		// same mAccountObserver instance.
		synchronized (mAppUserProfile.observers) {
			mAppUserProfile.observers.add(mAccountObserver);
		}

		// After the activity is re-created, the fragment manager may already hold the fragment,
		// and adding a second one is skipped.
		mGameFragment = (GameFragment) getFragmentManager().findFragmentById(R.id.contentFrame);
		if (mGameFragment == null) {
			mGameFragment = new GameFragment();
			ActivityUtils.addFragmentToActivity(getFragmentManager(), mGameFragment, R.id.contentFrame);
		}

		GameModelImpl model = new GameModelImpl();
		mModel = model;
		// isNeedCallStop goes only to this first presenter. replaceFragment builds its presenters
		// with false.
		GamePresenterImpl presenter = new GamePresenterImpl(mGameFragment, model, isNeedCallStop);
		presenter.attachHost(this);
		mPresenter = presenter;

		SharedPreferences sharedPreferences = SharePrefsUtil.getSharedPreferences(this);
		SettingPrefs settingPrefs = new SettingPrefs(sharedPreferences);
		// The network-state default is false and the video level defaults to 1 when nothing is
		// stored.
		settingPrefs.networkStateEnabled = sharedPreferences.getBoolean("network_state_setting", false);
		settingPrefs.videoLevel = sharedPreferences.getInt("video_level_setting", 1);
		Log.d("SettingPrefs", "readSettingPrefs:" + settingPrefs);
		mSettingPrefs = settingPrefs;
		// The panel must exist before the fragment starts calling host methods such as
		// onFloatPanelRefreshUI or setFeatureConfig, which use it unchecked.
		reloadFloatSettingPanel();
		mGameFragment.onVideoLevelChanged(mSettingPrefs.videoLevel);
		// The fragment receives the inverse of networkStateEnabled. FloatPanelCallback.onNetState
		// applies the same inversion, so both paths agree.
		mGameFragment.onNetStateChanged(!mSettingPrefs.networkStateEnabled);
		// 调试模式下直接加载Download目录中的补丁
		if (GConfig.isDebug() && YiKeConfig.isSupportTinkerInstall()) {
			if (FileUtils.fileIsExists("/storage/emulated/0/Download/yike_patch.apk")) {
				// requestPermissions does not wait for the user's answer, so DebugPatchLoader.load
				// runs right after the request whether or not it is granted.
				if (!YiKeActivityCompat.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
					YiKeActivityCompat.requestPermissions(this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
				}
				DebugPatchLoader.load(this);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPatchResult(final PatchResult result) {
		// Delivered on the main thread. A successful patch takes the same path as a finished
		// resource download. A failure shows the paused download state.
		if (result.isSuccess) {
			showResComplete();
		} else {
			showDownloadState(true);
		}
	}


	private void eventAppHeartbeat() {
		// Removing first keeps at most one heartbeat pending, even if this is called more than
		// once.
		mEventHandler.removeMessages(MESSAGE_EVENT_APP_HEARTBEATS);
		mEventHandler.sendEmptyMessageDelayed(MESSAGE_EVENT_APP_HEARTBEATS, 1000 * 60);
	}

	/**
	 * Created during field initialisation with no looper argument, so it uses the looper of the
	 * thread building the activity. The callback re-posts, so heartbeats repeat until onDestroy
	 * removes the message.
	 */
	private final Handler mEventHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			if (msg.what == MESSAGE_EVENT_APP_HEARTBEATS) {
				EventTrack.event("app_heartbeats");
				mEventHandler.sendEmptyMessageDelayed(MESSAGE_EVENT_APP_HEARTBEATS, 1000 * 60);
			}
			return true;
		}
	});

	private void reloadFloatSettingPanel() {
		// onCreate has already requested 0 or 1. Landscape gets the landscape layout, and any
		// other value gets the portrait layout.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			mFloatSettingPanel = new FloatSettingPanel(this, R.layout.yike_float_setting_layout, mSettingPrefs);
		} else {
			mFloatSettingPanel = new FloatSettingPanel(this, R.layout.yike_float_setting_port_layout, mSettingPrefs);
		}
		mFloatSettingPanel.listener = mFloatListener;
		// The panel reports its menu actions to FloatPanelCallback, which calls back into this
		// activity through its outer field.
		mFloatSettingPanel.panelListener = new FloatPanelCallback(this);
		mFloatSettingPanel.callback = new FloatCallbackImpl(this);
	}

	private final FloatSettingPanel.FloatListener mFloatListener = new FloatSettingPanel.FloatListener() {
	};

	@Override
	public void onDecompressError(Bundle data) {
		// Decompress errors and pre-decompress warnings both refresh the panel with message type
		// 6.
		mFloatSettingPanel.refreshUI(6, data);
	}

	@Override
	public void onPreDecompressWarning(Bundle data) {
		mFloatSettingPanel.refreshUI(6, data);
		try {
			// The message is JSON with availableSize and needSize. optString gives an empty string
			// for a missing key. A parse failure only prints the stack trace, after the panel has
			// already been refreshed.
			JSONObject jsonObject = new JSONObject(data.getString("message"));
			String availableSize = jsonObject.optString("availableSize");
			String needSize = jsonObject.optString("needSize");
			VrAlertDialog dialog = new VrAlertDialog(this);
			dialog.message = getString(R.string.yike_pre_decompress_warning, availableSize,
					needSize);
			String cancelMsg = getString(R.string.alert_btn_continue_game);
			DialogInterface.OnClickListener cancelListener = null;
			dialog.negativeListener = cancelListener;
			dialog.negativeText = cancelMsg;
			String okMsg = getString(R.string.yike_go_clear);
			// The positive button opens the system app-management screen through onTouchGoClear,
			// which also records the tap.
			DialogInterface.OnClickListener okListener = (DialogInterface dialog1, int which) -> onTouchGoClear();
			dialog.positiveListener = okListener;
			dialog.positiveText = okMsg;
			dialog.show();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// GameFragment回调
	@Override
	public void showStartFail(String message) {
		// Before the first frame, a failure shows a modal restart dialog. Afterwards, the message
		// is shown only while the loading layout is visible, meaning during an account switch. In
		// that case the active accounts are marked with status 2.
		if (!mIsGameStarted) {
			VrAlertDialog dialog = new VrAlertDialog(this);
			dialog.message = message;
			String okMsg = getString(R.string.alert_btn_restart_game);
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// quitApp(true) resets the session and stops the game before the process
					// restart is scheduled 150 ms out.
					quitApp(true);
					MicroContextHolder.restartApp(150);
				}
			};
			dialog.neutralText = okMsg;
			dialog.neutralListener = okListener;
			dialog.show();
		} else {
			if (mLoadingLayout.getVisibility() == View.VISIBLE) {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				mSwitchingView.setText(message);
				mLoadingStatusTv.setText("");
				synchronized (mAppUserProfile.accounts) {
					for (AccountInfo accountInfo : mAppUserProfile.accounts) {
						if (accountInfo.active) {
							accountInfo.status = 2;
						}
					}
				}
				if (mMultiOptionPanel != null) {
					mMultiOptionPanel.refresh();
				}
			}

		}
	}


	final void toGameFloatWindow() {
		// 切入小窗前先解绑渲染窗口
		GamePresenterImpl gamePresenter = (GamePresenterImpl) mPresenter;
		gamePresenter.lightPlay.setRenderTarget(null);

		// The window is built once per activity. Its weak reference is stored in the manager so a
		// later onCreate can find the window and dismiss it.
		if (mGameFloatWindow == null) {
			GameFloatWindowManager floatWindowManager = GameFloatWindowManager.getInstance(this);
			GameFloatWindow floatWindow = new GameFloatWindow(floatWindowManager.context);
			floatWindowManager.windowRef = new WeakReference<>(floatWindow);
			floatWindow.listener = new GameFloatWindowListener(floatWindowManager);
			mGameFloatWindow = floatWindow;
		}
		// Queued on the main-thread executor with a 500 ms delay, so it runs after quitApp(false)
		// and finish() below have already run.
		AppExecutors.mainThread().execute(() -> {
			GameFloatWindow window = mGameFloatWindow;
			LogUtil.d("GameFloatWindow", "show");
			DisplayMetrics displayMetrics = window.context.getResources().getDisplayMetrics();
			// Layout and attachment happen only for a window that is not yet showing. A showing
			// window just has its handler message re-armed.
			if (!window.showing) {
				window.lightPlay = GameSession.get(window.context);
				BaseBundle rtInfo = ((RenderSession) window.lightPlay).getRTInfo();
				int frameWidth = rtInfo.getInt("frameWidth", 0);
				int frameHeight = rtInfo.getInt("frameHeight", 0);
				WindowManager.LayoutParams layoutParams = window.layoutParams;
				// 小窗短边为屏幕短边的70%，按画面比例计算另一边
				int size = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.7F);
				// Example on a 1080 by 2340 screen, where size is 756. A 1280 by 720 frame gives
				// 756 by 425. An unknown 0 by 0 frame fails the first test and goes to the
				// portrait branch: height 756, width 756 * 9 / 16 = 425.
				if (frameWidth > frameHeight) {
					layoutParams.width = size;
					if (frameWidth > 0 && frameHeight > 0) {
						layoutParams.height = (int) ((float) (layoutParams.width * frameHeight) / frameWidth);
					} else {
						layoutParams.height = layoutParams.width * 9 / 16;
					}
				} else {
					layoutParams.height = size;
					if (frameWidth > 0) {
						layoutParams.width = (int) ((float) (layoutParams.height * frameWidth) / frameHeight);
					} else {
						layoutParams.width = layoutParams.height * 9 / 16;
					}
				}
				layoutParams.gravity = Gravity.TOP | Gravity.START;
				// Places the window's left edge so that its right edge meets the right side of the
				// screen, at the top.
				layoutParams.x = displayMetrics.widthPixels - layoutParams.width;
				layoutParams.y = 0;
				// If addView throws, the view is removed again. showing is still set to true
				// afterwards.
				try {
					window.windowManager.addView(window.rootView, layoutParams);
				} catch (Exception e) {
					window.windowManager.removeView(window.rootView);
				}
				window.showing = true;
				((InterceptView) window.rootView.findViewById(R.id.mask_view)).setWindow(window);
				// The render, close and audio views start hidden. The delayed message 1 on the
				// window's handler is the next step for that window.
				window.rootView.findViewById(R.id.game_render_view).setVisibility(View.GONE);
				window.rootView.findViewById(R.id.window_close).setVisibility(View.GONE);
				window.rootView.findViewById(R.id.window_audio).setVisibility(View.GONE);
			}
			// Removing any pending message 1 first keeps repeated calls from stacking delayed
			// messages.
			window.handler.removeMessages(1);
			window.handler.sendEmptyMessageDelayed(1, 800L);
		}, 500);
		// quitApp(false) skips GameSession.reset, so the session that the window took through
		// GameSession.get is not reset here.
		quitApp(false);
		finish();
	}

	// GameFragment回调
	@Override
	public void onFullDownload() {
		if (mFloatWindow != null) {
			// Once a full download starts, the floating button and the settings panel are both
			// closed.
			mFloatWindow.dismiss();
		}
		if (mFloatSettingPanel != null) {
			mFloatSettingPanel.dismiss();
		}
	}

	// GameFragment回调
	@Override
	public void onFloatPanelRefreshUI(int msgType, Bundle data) {
		// Message types from the fragment pass through unchanged. This class itself uses 1 to 6
		// for running, paused, complete, installed, resource-complete and decompress.
		mFloatSettingPanel.refreshUI(msgType, data);
	}

	private MultiOptionPanel.ActionListener mMultiAction = new MultiOptionPanel.ActionListener() {
	};
	private AppUserProfile.ChangeObserver mAccountObserver = new AppUserProfile.ChangeObserver() {
		// Events 1 and 2 stop the game, make the given account current and capture a frame. Event
		// 3 handles a deleted account: it switches sessions only when the deleted account was
		// active and others remain, and it always asks the server to force-quit the deleted one.
		@Override
		public void onChanged(int what, Bundle data) {
			LogUtil.d(TAG, "AppUserProfile.ChangeObserver onChanged..type = "
					+ what + ", extras = " + BundleUtil.toPrintBundle(data));

			switch (what) {
				case 1:
				case 2: {
					String uuid = data.getString("uuid", "");
					String flowId = data.getString("flowId", "");

					// 3 * 60 * 60 = 10800. The same value goes to stopGame and to SaveCaptureTask
					// along with the capture time.
					int timeout = 3 * 60 * 60;
					((GamePresenterImpl) mPresenter).stopGame(timeout);
					//获取截屏UI相关代码
					MultiClientManager.getInstance().setCurrentAccount(uuid, flowId);
					TaskCallback iCaptureCallback = new TaskCallback() {
						@Override
						public void onResult(int code, Object result) {
							// The capture result is cast to a Bitmap. Saving goes to the disk-IO
							// executor and CaptureFinishTask goes to the main thread, whatever
							// thread this callback runs on.
							Bitmap bitmap = (Bitmap) result;
							AppExecutors.diskIO().execute(new SaveCaptureTask(mAppUserProfile, bitmap, uuid, timeout,
									System.currentTimeMillis()));

							AppExecutors.mainThread().execute(new CaptureFinishTask(GameActivity.this));
						}
					};
					((GamePresenterImpl) mPresenter).lightPlay.captureFrame(iCaptureCallback);
				}
				break;
				case 3: {

					List<AccountInfo> accountInfos = mAppUserProfile.getAccounts();
					boolean isActiveDel = data.getBoolean("isActiveDel", false);
					String uuid = data.getString("uuid", "");
					String flowId = data.getString("flowId", "");

					// Both conditions are needed: deleting an inactive account, or deleting the
					// last one, leaves the current session untouched.
					if (isActiveDel && accountInfos.size() > 0) {
						MultiClientManager.getInstance().setCurrentAccount(uuid, flowId);
						mType = what;
						replaceFragment();
					}

					Bundle requestBundle = new Bundle();
					requestBundle.putString("uuid", uuid);
					// Integer.parseInt throws NumberFormatException if the configured GID is not a
					// decimal integer, and then the force-quit request is never sent.
					requestBundle.putInt("gid", Integer.parseInt(GConfig.getGID()));
					requestBundle.putString("flowId", flowId);
					requestBundle.putString("appId", GConfig.getAppId());
					requestBundle.putString("bizId", GConfig.getBizId());
					requestBundle.putString("accessKey", GConfig.getAccessKey());
					requestBundle.putString("accessKeySecret", GConfig.getAccessKeySecret());
					YiKeManager.forceQuitServer(requestBundle);
				}
				break;
			}
		}
	};

	final void replaceFragment() {
		// The shared session is reset and the old presenter released before the new fragment and
		// presenter are built 500 ms later. Until then the loading layout stays visible.
		GameSession.reset();

		GamePresenterImpl presenter = (GamePresenterImpl) mPresenter;
		presenter.release();
		mLoadingLayout.setVisibility(View.VISIBLE);
		int multiMsg;
		if (mType == 1) {
			multiMsg = R.string.multi_create_loading;
		} else {
			multiMsg = R.string.multi_switching_loading;
		}
		mSwitchingView.setText(multiMsg);
		mLoadingStatusTv.setText("");
		//执行一个延时的runable
		AppExecutors.mainThread().execute(new Runnable() {
			@Override
			public void run() {
				GameFragment fragment = new GameFragment();
				ActivityUtils.replaceFragmentFromActivity(getFragmentManager(), fragment, R.id.contentFrame);
				mGameFragment = fragment;
				GameModelImpl model = new GameModelImpl();
				// A replaced presenter always gets false for the stop flag, and the stored video
				// level and inverted network state are applied again to the new fragment.
				GamePresenterImpl presenter = new GamePresenterImpl(fragment, model, false);
				presenter.attachHost(GameActivity.this);
				mPresenter = presenter;
				mGameFragment.onVideoLevelChanged(mSettingPrefs.videoLevel);
				mGameFragment.onNetStateChanged(!mSettingPrefs.networkStateEnabled);
			}
		}, 500);

	}

	public final void onTouchGoClear() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
		startActivity(intent);
		// 打点
		LaunchStats launchStats = MicroContextHolder.getLaunchStats();
		// Sends the first and third launch-stage values with the event. YiKeUtil.isGoClear records
		// that the user was sent to app management.
		EventTrack.event("touch_go_clear", EventParamBuilder.build(launchStats.firstStage, launchStats.thirdStage));
		YiKeUtil.isGoClear = true;
	}

	// GameFragment回调
	@Override
	public void setFeatureConfig(FeatureConfig config) {
		// Stores the config on the panel, loads or resets the advert image, shows or hides each
		// setting row from the config's Setting, and sets the floating-button flags. A null config
		// or missing FAB/menu leaves adPage and setting null.
		FloatSettingPanel panel = mFloatSettingPanel;
		panel.featureConfig = config;
		Setting setting = null;
		AdPage adPage;
		if (config != null && config.getFAB() != null && panel.featureConfig.getFAB().getMenu() != null) {
			adPage = panel.featureConfig.getFAB().getMenu().getAdPage();
		} else {
			adPage = null;
		}
		if (adPage != null && adPage.getAd() && !TextUtils.isEmpty(adPage.getImgURL())) {
			// If building the request through RequestOptions throws, the catch repeats the load,
			// chaining centerCrop, disk cache and placeholder on the request itself.
			try {
				RequestOptions requestOptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.yike_ic_loading_bg);
				Glide.with(panel.context)
						.load(adPage.getImgURL())
						.apply(requestOptions)
						.into(panel.adImageView);
			} catch (Throwable e) {
				Glide.with(panel.context)
						.load(adPage.getImgURL())
						.centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.mipmap.yike_ic_loading_bg)
						.into(panel.adImageView);
			}
		} else {
			panel.adImageView.setImageResource(R.mipmap.yike_ic_loading_bg);
		}
		FeatureConfig panelConfig = panel.featureConfig;
		if (panelConfig != null && panelConfig.getFAB() != null && panel.featureConfig.getFAB().getMenu() != null) {
			setting = panel.featureConfig.getFAB().getMenu().getSetting();
		}
		// Each setting row's switch is bound through bindSwitch before its visibility is decided.
		// A null setting leaves those rows as the layout defines them.
		if (setting != null) {
			View netStateTitle = panel.rootView.findViewById(R.id.net_state_title);
			View netStateSwitch = panel.rootView.findViewById(R.id.net_state_switch);
			panel.bindSwitch((Switch) netStateSwitch);
			if (setting.getNetState()) {
				netStateTitle.setVisibility(View.VISIBLE);
				netStateSwitch.setVisibility(View.VISIBLE);
			} else {
				netStateTitle.setVisibility(View.GONE);
				netStateSwitch.setVisibility(View.GONE);
			}
			View suspendTitle = panel.rootView.findViewById(R.id.suspend_state_title);
			View suspendSwitch = panel.rootView.findViewById(R.id.suspend_switch_button);
			panel.bindSwitch((Switch) suspendSwitch);
			if (setting.getOnHook()) {
				suspendTitle.setVisibility(View.VISIBLE);
				suspendSwitch.setVisibility(View.VISIBLE);
			} else {
				suspendTitle.setVisibility(View.GONE);
				suspendSwitch.setVisibility(View.GONE);
			}
			View qualityLayout = panel.rootView.findViewById(R.id.quality_layout);
			if (setting.getQualitySelection()) {
				qualityLayout.setVisibility(View.VISIBLE);
			} else {
				qualityLayout.setVisibility(View.GONE);
			}
			View progressContainer = panel.rootView.findViewById(R.id.download_progress_container);
			if (setting.getDownloadProgress()) {
				progressContainer.setVisibility(View.VISIBLE);
			} else {
				progressContainer.setVisibility(View.GONE);
			}
		}
		panel.chooseView.setEnabled(true);
		View smallWindowView = panel.rootView.findViewById(R.id.small_window_click);
		View restartGameView = panel.rootView.findViewById(R.id.restart_game_click);
		View multiInstanceView = panel.rootView.findViewById(R.id.game_multi_instance_click);
		// 统计可见的菜单项个数
		int visibleCount = 1;
		if (setting != null) {
			if (setting.getRestart()) {
				restartGameView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the item's space in the row, unlike GONE.
				restartGameView.setVisibility(View.INVISIBLE);
				visibleCount = 0;
			}
			if (setting.getSmallWindow()) {
				smallWindowView.setVisibility(View.VISIBLE);
				visibleCount++;
			} else {
				smallWindowView.setVisibility(View.INVISIBLE);
			}
			if (setting.getMultiClient()) {
				multiInstanceView.setVisibility(View.VISIBLE);
				visibleCount++;
			} else {
				multiInstanceView.setVisibility(View.INVISIBLE);
			}
		} else {
			visibleCount = 0;
		}
		panel.rootView.findViewById(R.id.srm_layout).setVisibility(visibleCount > 0 ? View.VISIBLE : View.GONE);
		MaskView maskView = panel.progressBar.progressMask;
		// The mask paint color comes from ThemeColors, and invalidate redraws the mask with it.
		maskView.paint.setColor(ThemeColors.getMaskColor(maskView.getContext()));
		maskView.invalidate();
		if (config != null && config.getFAB() != null) {
			mIsShowFabProgress = config.getFAB().isFAB_progress();
			mIsShowFabWater = config.getFAB().isFAB_water();
			if (config.getFAB().getMenu() != null && config.getFAB().getMenu().getSetting() != null
					&& config.getFAB().getMenu().getSetting().getMultiClient()) {
				// Each call whose config enables multi-client assigns a new panel to the field.
				mMultiOptionPanel = new MultiOptionPanel(GameActivity.this);
			}
		}
	}

	// GameFragment回调
	@Override
	public void setUserId(String userId) {
		// The panel's id line reads "ID: " followed by the id as given.
		mFloatSettingPanel.userIdView.setText("ID: " + userId);
	}

	// GameFragment回调
	@Override
	public void showFloatButton() {
		// The button window is built once. Its child views are kept in fields because the download
		// callbacks update them later, and they check for null when the button was never built.
		if (mFloatWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.yike_float_button_layout, null);
			ImageView imageView = view.findViewById(R.id.image);
			mInstallNew = view.findViewById(R.id.flag_new);
			mFloatProgress = view.findViewById(R.id.progress);
			mFloatPausedImg = view.findViewById(R.id.paused);
			mWaterPoloView = view.findViewById(R.id.water);
			if (!mIsShowFabWater) {
				mWaterPoloView.setVisibility(View.GONE);
			}
			if (mIsDownloadFinished)
				mInstallNew.setVisibility(View.VISIBLE);
			// The button image loads only when the fragment supplies a URL. Otherwise the layout's
			// own image stays.
			if (!TextUtils.isEmpty(mGameFragment.getFabUrl())) {
				try {
					RequestOptions requestOptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
					Glide.with(this)
							.load(mGameFragment.getFabUrl())
							.apply(requestOptions)
							.into(imageView);
				} catch (Throwable e) {
					Glide.with(this)
							.load(mGameFragment.getFabUrl())
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(imageView);
				}
			}
			mFloatWindow = FloatWindow.with(this)
					.setView(view)
					.setWidth(getResources().getDimensionPixelSize(R.dimen.float_fab_size))
					.setHeight(getResources().getDimensionPixelSize(R.dimen.float_fab_size))
					.setX(0)
					.setY(getResources().getDimensionPixelSize(R.dimen.float_menu_y))
					.setMoveType(3, 0, 0)
					.setMoveStyle(100, new DecelerateInterpolator())
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// A click opens the panel dialog after two steps: in landscape with a
							// cutout, padding_left is widened to the cutout size; and the version
							// line is rebuilt.
							FloatSettingPanel panel = mFloatSettingPanel;
							boolean isLandscape = ((Activity) panel.context).getRequestedOrientation()
									== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							// 横屏且有刘海时左侧留出刘海宽度
							if (panel.hasCutout && isLandscape) {
								View paddingLeft = panel.rootView.findViewById(R.id.padding_left);
								if (paddingLeft != null) {
									ViewGroup.LayoutParams layoutParams = paddingLeft.getLayoutParams();
									if (layoutParams != null) {
										layoutParams.width = panel.cutoutHeight;
										paddingLeft.setLayoutParams(layoutParams);
									}
								}
							}
							// The text is "version: ", then the app version name and "_" if
							// present, then the two SDK version properties joined by "_".
							StringBuilder builder = new StringBuilder();
							builder.append("version: ");
							String versionName = SystemUtils.getVersionName(panel.context);
							if (!TextUtils.isEmpty(versionName)) {
								builder.append(versionName);
								builder.append("_");
							}
							builder.append(YiKeProperties.getString("yike_sdk_version")).append("_")
									.append(YiKeProperties.getString("lpsdk_version"));
							panel.versionView.setText(builder.toString());
							panel.versionView.setVisibility(View.INVISIBLE);
							panel.panelDialog.show();
						}
					})
					.setViewStateListener(new ViewStateListener() {
						@Override
						public void onPositionUpdate(int x, int y) {
							// While the tips window is showing, it follows the button. It is
							// placed at the button plus the tips offsets, and flips to the
							// button's left side when it would pass the right edge of the screen.
							if (mFloatTips != null && mFloatTips.isShowing()) {
								mFloatTips.updateX(mFloatWindow.getX() + getResources().getDimensionPixelSize(R.dimen.float_tips_x));
								mFloatTips.updateY(mFloatWindow.getY() + (getResources().getDimensionPixelSize(R.dimen.float_tips_y) - getResources().getDimensionPixelSize(R.dimen.float_menu_y)));
								if (mFloatWindow.getX() + getResources().getDimensionPixelSize(R.dimen.float_tips_x) + getResources().getDimensionPixelSize(R.dimen.float_tips_width_size) > SystemUtils.getScreenWidth(GameActivity.this)) {
									mFloatTips.updateX(mFloatWindow.getX() - getResources().getDimensionPixelSize(R.dimen.float_tips_width_size) - (getResources().getDimensionPixelSize(R.dimen.float_tips_x) - getResources().getDimensionPixelSize(R.dimen.float_fab_size)));
								}
							}
						}

						@Override
						public void onMoveAnimStart() {

						}

						@Override
						public void onMoveAnimEnd() {
							// y is the button's bottom edge. In portrait, a button resting against
							// the top or bottom of the screen is pulled back to x 0.
							int y = mFloatWindow.getY() + getResources().getDimensionPixelSize(R.dimen.float_fab_size);
							// 竖屏时贴在屏幕顶部或者底部需要固定位置
							if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && (mFloatWindow.getY() == 0 || y == SystemUtils.getScreenHeight(GameActivity.this))) {
								mFloatWindow.updateX(0);
							}
							if (mFloatTips != null && mFloatTips.isShowing()) {
								mFloatTips.updateX(mFloatWindow.getX() + getResources().getDimensionPixelSize(R.dimen.float_tips_x));
								mFloatTips.updateY(mFloatWindow.getY() + (getResources().getDimensionPixelSize(R.dimen.float_tips_y) - getResources().getDimensionPixelSize(R.dimen.float_menu_y)));
								if (mFloatWindow.getX() + getResources().getDimensionPixelSize(R.dimen.float_tips_x) + getResources().getDimensionPixelSize(R.dimen.float_tips_width_size) > SystemUtils.getScreenWidth(GameActivity.this)) {
									mFloatTips.updateX(mFloatWindow.getX() - getResources().getDimensionPixelSize(R.dimen.float_tips_width_size) - (getResources().getDimensionPixelSize(R.dimen.float_tips_x) - getResources().getDimensionPixelSize(R.dimen.float_fab_size)));
								}
							}
						}

						@Override
						public void onBackToDesktop() {

						}

						@Override
						public void onShow() {

						}

						@Override
						public void onHide() {

						}

						@Override
						public void onDismiss() {

						}
					})
					.build();
		}
		if (!mFloatWindow.isShowing()) {
			mFloatWindow.show();
		}
	}

	// GameFragment回调
	@Override
	public void showFloatTips(boolean isRestartGame) {
		// Built only once and only after the button exists, so the label and action come from the
		// first call's isRestartGame. Later calls just show the existing window.
		if (mFloatTips == null && mFloatWindow != null) {
			View view = getLayoutInflater().inflate(R.layout.yike_float_tips_layout, null);
			TextView textView_restart = view.findViewById(R.id.float_restart);
			textView_restart.setText(isRestartGame ? R.string.alert_btn_restart_game : R.string.alert_btn_to_install);
			textView_restart.setOnClickListener(view1 -> {
				if (isRestartGame) {
					quitApp(true);
					MicroContextHolder.restartApp(150);
				} else {
					mGameFragment.onRequestInstall();
				}
			});
			LinearLayout layout_close = view.findViewById(R.id.float_close);
			layout_close.setOnClickListener(view12 -> mFloatTips.hide());
			// 提示窗超出屏幕右边时显示在按钮左侧
			int x = mFloatWindow.getX() + getResources().getDimensionPixelSize(R.dimen.float_tips_x);
			if (x + getResources().getDimensionPixelSize(R.dimen.float_tips_width_size) > SystemUtils.getScreenWidth(
					GameActivity.this)) {
				// Example with fab 48, tips_x 56, width 200, screen 1080 and button at x 900: 900
				// + 56 + 200 = 1156 > 1080, so x = 900 - 200 - 8 = 692 and the tips end 8 px left
				// of the button.
				x = mFloatWindow.getX() - getResources().getDimensionPixelSize(R.dimen.float_tips_width_size) - (
						getResources().getDimensionPixelSize(R.dimen.float_tips_x) - getResources().getDimensionPixelSize(
								R.dimen.float_fab_size));
			}
			mFloatTips = FloatWindow.with(this)
					.setView(view)
					.setTag("float_tips_tag")
					.setWidth(getResources().getDimensionPixelSize(R.dimen.float_tips_width_size))
					.setHeight(getResources().getDimensionPixelSize(R.dimen.float_tips_height_size))
					.setX(x)
					.setY(mFloatWindow.getY() + (getResources().getDimensionPixelSize(R.dimen.float_tips_y)
							- getResources().getDimensionPixelSize(R.dimen.float_menu_y)))
					.setMoveType(1, 0, 0)
					.setMoveStyle(100, new DecelerateInterpolator())
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

						}
					})
					.build();
		}
		// Showing is skipped when no window could be built because the button is missing.
		if (mFloatTips != null && !mFloatTips.isShowing()) {
			mFloatTips.show();
		}
	}

	// GameFragment回调
	@Override
	public void showStreamInfo(int rtt) {
		FloatSettingPanel panel = mFloatSettingPanel;
		// Only the number and "ms" are colored, from start to the end of the text. Example: rtt
		// 120 turns red, while rtt 100 keeps the theme color.
		String rttText = rtt + "ms";
		StringBuilder builder = new StringBuilder();
		builder.append(panel.context.getString(R.string.stream_info_rtt));
		builder.append(": ");
		int start = builder.length();
		builder.append(rttText);
		SpannableString spannable = new SpannableString(builder.toString());
		// 延迟超过100ms时标红
		int color = rtt > 100 ? Color.RED : panel.context.getResources().getColor(R.color.stream_info_text_color);
		spannable.setSpan(new ForegroundColorSpan(color), start, rttText.length() + start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		panel.streamInfoView.setText(spannable);
	}

	// GameFragment回调
	@Override
	public void showDownloadInfo(int speed, long totalSize, long completeSize) {
		DownloadProgressBar progressBar = mFloatSettingPanel.progressBar;
		// The numbers are always stored in uiParam. The speed and size views are updated only when
		// uiState is not 3, and the size line appears only after a non-zero amount has completed.
		progressBar.uiParam.putInt("speedKbps", speed);
		progressBar.uiParam.putLong("totalSize", totalSize);
		progressBar.uiParam.putLong("currentSize", completeSize);
		if (progressBar.uiState != 3) {
			progressBar.speedView.setVisibility(View.VISIBLE);
			progressBar.speedView.setText(SystemUtils.getTrafficStr(speed));
			if (completeSize != 0L) {
				progressBar.sizeView.setVisibility(View.VISIBLE);
				progressBar.sizeView.setText(progressBar.getContext().getString(R.string.yike_total_current_size,
						Formatter.formatFileSize(this, completeSize), Formatter.formatFileSize(this, totalSize)));
			}
		}
	}

	// GameFragment回调
	@Override
	public void showDownloadState(boolean isPaused) {
		// Panel type 2 means paused and 1 means running. The button's paused image and percentage
		// swap only if the button has been built.
		mFloatSettingPanel.refreshUI((isPaused ? 2 : 1), null);
		if (isPaused) {
			if (mFloatPausedImg != null) {
				mFloatPausedImg.setVisibility(View.VISIBLE);
				mFloatProgress.setVisibility(View.GONE);
			}
		} else {
			if (mFloatPausedImg != null) {
				mFloatPausedImg.setVisibility(View.GONE);
				mFloatProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	// GameFragment回调
	@Override
	public void showDownloadProgress(float progress) {
		mFloatSettingPanel.progressBar.setPercent(progress);
		if (mFloatProgress != null && mIsShowFabProgress) {
			mFloatProgress.setVisibility(View.VISIBLE);
			mFloatPausedImg.setVisibility(View.GONE);
			// The percentage is truncated, so 57.9 shows "57%".
			mFloatProgress.setText((int) progress + "%");
		}

		if (mWaterPoloView != null) {
			mWaterPoloView.setProgress(progress);
		}
	}

	// GameFragment回调
	@Override
	public void showDownloadComplete() {
		// Type 3 marks the download complete. The water view stops and is hidden for good.
		mFloatSettingPanel.refreshUI(3, null);
		if (mInstallNew != null)
			mInstallNew.setVisibility(View.VISIBLE);
		mIsDownloadFinished = true;
		if (mFloatProgress != null && mIsShowFabProgress) {
			mFloatProgress.setVisibility(View.VISIBLE);
			mFloatPausedImg.setVisibility(View.GONE);
			mFloatProgress.setText("100%");
		}

		if (mWaterPoloView != null) {
			mWaterPoloView.stop();
			mWaterPoloView.setVisibility(View.GONE);
		}
	}

	// GameFragment回调
	@Override
	public void showResComplete() {
		// A stored game_state of "1" or "2" gets an immediate restart dialog. Any other value
		// marks the resources complete and, after the tip type's delay, reacts according to
		// playDownloaded. Either way, download_state is then set to "1".
		TipsType type = ((GameModelImpl) mModel).getTipsType();
		String downloadState = SharePrefsUtil.readValue(GameActivity.this, "game_state");
		boolean isFullDownload = downloadState.equals(String.valueOf(1));
		boolean isProgressiveDownload = downloadState.equals(String.valueOf(2));
		if (isFullDownload || isProgressiveDownload) {
			boolean autoChange = type != null && type.isAutoChange();
			VrAlertDialog dialog = new VrAlertDialog(GameActivity.this);
			if (autoChange) {
				int second = 10;

				// With autoChange, the restart runs after 10 000 ms whether or not the dialog's
				// button is pressed. The message shows the 10-second count.
				AppExecutors.mainThread().execute(() -> {
					quitApp(true);
					MicroContextHolder.restartApp(150);
				}, second * 1000);

				dialog.message = getString(R.string.downloaded_alert_text_one_delay, String.valueOf(second));
			} else {
				dialog.message = getString(R.string.downloaded_alert_text_one);
			}
			dialog.neutralText = getString(R.string.alert_btn_restart);
			dialog.neutralListener = (dialogInterface, i) -> {
				quitApp(true);
				MicroContextHolder.restartApp(150);
			};
			dialog.show();
		} else {
			mFloatSettingPanel.refreshUI(5, null);
			if (mInstallNew != null) {
				mInstallNew.setVisibility(View.VISIBLE);
			}
			if (mFloatPausedImg != null) mFloatPausedImg.setVisibility(View.GONE);
			mIsDownloadFinished = true;
			if (mFloatProgress != null && mIsShowFabProgress) {
				mFloatProgress.setVisibility(View.VISIBLE);
				mFloatProgress.setText("100%");
			}

			if (mWaterPoloView != null) {
				mWaterPoloView.stop();
				mWaterPoloView.setVisibility(View.GONE);
			}
			// Without a tip type the defaults are: dialog (1), two-button form (install 1), and no
			// delay (0 minutes). A changeMin of 2 delays the reaction by 120 000 ms.
			int playDownloaded = type == null ? 1 : type.getPlayDownloaded();
			int changeDownloaded = type == null ? 1 : type.getInstall();
			int changeMinus = type == null ? 0 : type.getChangeMin();
			AppExecutors.mainThread().execute(() -> {
				if (playDownloaded == 1) {
					VrAlertDialog dialog = new VrAlertDialog(GameActivity.this);
					dialog.message = getString(R.string.downloaded_alert_text_one);
					// A full download, or install mode 2, allows only restarting. Otherwise the
					// user may continue playing or restart.
					if (YiKeUtil.isFullDownload || changeDownloaded == 2) {
						String okMsg = getString(R.string.res_download_restart);
						DialogInterface.OnClickListener okListener = (dialog1, which) -> {
							quitApp(true);
							MicroContextHolder.restartApp(150);
						};
						dialog.neutralText = okMsg;
						dialog.neutralListener = okListener;
					} else {
						String cancelMsg = getString(R.string.alert_btn_continue);
						DialogInterface.OnClickListener cancelListener = null;
						dialog.negativeListener = cancelListener;
						dialog.negativeText = cancelMsg;
						String okMsg = getString(R.string.res_download_restart);
						DialogInterface.OnClickListener okListener = (dialog1, which) -> {
							quitApp(true);
							MicroContextHolder.restartApp(150);
						};
						dialog.positiveListener = okListener;
						dialog.positiveText = okMsg;
					}
					dialog.show();
				} else if (playDownloaded == 2) {
					Toast.makeText(GameActivity.this, getString(R.string.downloaded_alert_text_one), Toast.LENGTH_LONG).show();
				} else if (playDownloaded == 3) {
				} else if (playDownloaded == 4) {
					showFloatTips(true);
				}
			}, changeMinus * 60 * 1000);
		}
		// onKeyDown reads this "1" to treat the game as downloaded when the back key is pressed.
		SharePrefsUtil.writeKeyValue(this, "download_state", String.valueOf(1));
	}

	// GameFragment回调
	@Override
	public void showInstalled() {
		// Type 4 marks the game installed. The new-version badge and water view are removed.
		mFloatSettingPanel.refreshUI(4, null);
		if (mInstallNew != null)
			mInstallNew.setVisibility(View.GONE);

		if (mWaterPoloView != null) {
			mWaterPoloView.stop();
			mWaterPoloView.setVisibility(View.GONE);
		}
	}

	// GameFragment回调
	@Override
	public void hideFloatButton() {
		if (mFloatWindow != null) {
			mFloatWindow.dismiss();
		}
	}

	@Override
	public void onDownloadFinished(String patchPath) {
		// An empty path is only logged. Any other path goes to the patch installer.
		if (TextUtils.isEmpty(patchPath)) {
			TinkerLog.i(TAG, "onDownloadFinished() Patch Path is Empty");
			return;
		}
		TinkerInstaller.onReceiveUpgradePatch(this, patchPath);
	}

	@Override
	public void showQueueText(String text) {
		// Fills the status line under the loading text while a session is starting or switching.
		mLoadingStatusTv.setText(text);
	}

	@Override
	public void showRenderView() {
		// Flipped once per activity. After this, showStartFail no longer shows its restart dialog
		// and only reports inside the loading layout.
		if (!mIsGameStarted) {
			mIsGameStarted = true;
			MicroContextHolder.getLaunchStats();
		}
		// Active accounts get status 1 once frames arrive, compared with status 2 set by
		// showStartFail on a failed switch.
		synchronized (mAppUserProfile.accounts) {
			for (AccountInfo accountInfo : mAppUserProfile.accounts) {
				if (accountInfo.active) {
					accountInfo.status = 1;
				}
			}
		}
		mLoadingLayout.setVisibility(View.GONE);
	}

	/**
	 * isBackstage resets the shared session. Outside suspend mode the game stops with 0, and on a
	 * backstage quit every other account with a uuid is force-quit and the list is cleared. In
	 * suspend mode, stopGame gets the stored suspend timeout. In all cases the presenter is
	 * released and the activity finishes.
	 */
	public void quitApp(boolean isBackstage) {
		if (isBackstage) {
			GameSession.reset();
		}
		if (!YiKeProperties.getBoolean("suspend_start")) {
			((GamePresenterImpl) mPresenter).stopGame(0);

			if (isBackstage) {
				List<AccountInfo> mAccountInfos = AppUserProfile.getInstance().getAccounts();
				for (int i = 0; i < mAccountInfos.size(); i++) {
					AccountInfo accountInfo = mAccountInfos.get(i);
					// The active account and accounts without a uuid are skipped, and each
					// remaining one gets its own server request.
					if (!accountInfo.active && !TextUtils.isEmpty(accountInfo.uuid)) {
						Bundle requestBundle = new Bundle();
						requestBundle.putString("uuid", accountInfo.uuid);
						requestBundle.putInt("gid", Integer.parseInt(GConfig.getGID()));
						requestBundle.putString("flowId", accountInfo.flowId);
						requestBundle.putString("appId", GConfig.getAppId());
						requestBundle.putString("bizId", GConfig.getBizId());
						requestBundle.putString("accessKey", GConfig.getAccessKey());
						requestBundle.putString("accessKeySecret", GConfig.getAccessKeySecret());
						YiKeManager.forceQuitServer(requestBundle);
					}
				}
				// Clearing under the list's lock matches how the accounts are iterated elsewhere
				// in this class.
				synchronized (mAppUserProfile.accounts) {
					mAppUserProfile.accounts.clear();
				}
			}
		} else {
			// 挂机模式下按挂机超时时间退出
			int suspendTimeout = YiKeProperties.getInt("suspendTimeout");
			((GamePresenterImpl) mPresenter).stopGame(suspendTimeout);
		}

		((GamePresenterImpl) mPresenter).release();


		if (mWaterPoloView != null) {
			mWaterPoloView.stop();
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reverses each registration from onCreate: the event bus, both observers, the pending
		// heartbeat and the static log receiver. Both floating panels are also closed.
		EventBus.getDefault().unregister(this);
		if (mFloatWindow != null) {
			mFloatWindow.dismiss();
		}
		if (mFloatSettingPanel != null) {
			mFloatSettingPanel.dismiss();
		}
		if (mMultiOptionPanel != null) {
			mMultiOptionPanel.dismiss();
			AppUserProfile userProfile = mMultiOptionPanel.userProfile;
			synchronized (userProfile.observers) {
				userProfile.observers.remove(mMultiOptionPanel.accountObserver);
			}
		}
		synchronized (mAppUserProfile.observers) {
			mAppUserProfile.observers.remove(mAccountObserver);
		}
		mEventHandler.removeMessages(MESSAGE_EVENT_APP_HEARTBEATS);
		if (YiKeBroadcastReceiver.instance != null) {
			unregisterReceiver(YiKeBroadcastReceiver.instance);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed and never finishes the activity directly. The dialog it
			// shows decides between quitting, installing and continuing.
			YiKeUtil.isBackstage = true;
			GamePresenterImpl presenter = (GamePresenterImpl) mPresenter;
			// The installed check takes precedence over the download state. The one-or-patch
			// install mode only changes which strings are shown.
			boolean isDownloaded = SharePrefsUtil.readValue(presenter.context, "download_state").equals(String.valueOf(1));
			boolean apkInstalled = SystemUtils.isApkInstalled(presenter.context, ((GameModelImpl) presenter.model).getPackageName());
			String downloadPath = SharePrefsUtil.readValue(presenter.context, "download_path");
			String packageName = ((GameModelImpl) presenter.model).getPackageName();
			GameFragment fragment = (GameFragment) presenter.view;
			VrBaseDialog alertDialog = fragment.alertDialog;
			// 返回键弹出退出提示框，已显示时不重复弹出
			if (alertDialog == null || !alertDialog.dialog.isShowing()) {
				VrAlertDialog dialog = new VrAlertDialog(fragment.getActivity());
				if (apkInstalled) {
					dialog.message = fragment.getString(R.string.installed_alert_text);
					String cancelMsg = fragment.getString(R.string.alert_btn_quitgame);
					dialog.negativeListener = new QuitInstalledListener(fragment);
					dialog.negativeText = cancelMsg;
					String okMsg = fragment.getString(R.string.install_alert_local);
					dialog.positiveListener = new InstallLocalListener(fragment, packageName);
					dialog.positiveText = okMsg;
				} else {
					boolean oneOrTinkerInstall = YiKeConfig.isOneOrTinkerInstall();
					String okMsg;
					InstallDownloadedListener okListener;
					if (isDownloaded) {
						dialog.message = fragment.getString(oneOrTinkerInstall ? R.string.downloaded_alert_text_one
								: R.string.downloaded_alert_text);
						String cancelMsg = fragment.getString(R.string.alert_btn_quitgame);
						dialog.negativeListener = new QuitDownloadedListener(fragment);
						dialog.negativeText = cancelMsg;
						okMsg = fragment.getString(YiKeConfig.isOneOrTinkerInstall() ? R.string.res_download_restart
								: R.string.alert_btn_to_install);
						okListener = new InstallDownloadedListener(fragment, downloadPath);
					} else {
						dialog.message = fragment.getString(oneOrTinkerInstall ? R.string.alert_back_guide_one
								: R.string.alert_back_guide);
						String cancelMsg = fragment.getString(R.string.alert_btn_quitgame);
						dialog.negativeListener = new QuitGuideListener(fragment);
						dialog.negativeText = cancelMsg;
						okMsg = fragment.getString(R.string.alert_btn_continue);
						// With no download, the positive button only closes the dialog to
						// continue, since it has no listener.
						okListener = null;
					}
					dialog.positiveListener = okListener;
					dialog.positiveText = okMsg;
				}
				fragment.alertDialog = dialog;
				dialog.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDKs see every result first, before this activity's own filtering.
		APIFactory.createILightPlay().onActivityResult(requestCode, resultCode, data);
		MsgHelp.getInstance().onActivityResult(requestCode, resultCode, data);
		// Both SDK handlers above also see cancelled or empty results. Apart from the overlay
		// permission request, only a RESULT_OK result with data reaches the switch.
		if (requestCode != REQUEST_CODE_OVERLAY_PERMISSION && (data == null || resultCode != RESULT_OK)) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_OVERLAY_PERMISSION:
				// The permission is checked directly, because the settings screen's result does
				// not say whether it was granted.
				if (!SystemUtils.canDrawOverlays(this)) {
					Toast.makeText(this, R.string.swin_unopen_permission, Toast.LENGTH_LONG).show();
				} else {
					toGameFloatWindow();
				}
				break;
			case 11000001: {
				// The returned content URI is turned into a file path, which is handed to the
				// patch installer.
				Uri uri = data.getData();
				String path = UriUtils.getPathByUri(this, uri);
				TinkerInstaller.onReceiveUpgradePatch(this, path);
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are only forwarded to the two SDKs. This activity does not act on
		// them itself.
		APIFactory.createILightPlay().onRequestPermissionsResult(requestCode, permissions, grantResults);
		MsgHelp.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		View decorView = getWindow().getDecorView();
		boolean hasCutout;
		int cutoutHeight = 0;
		// From API 28 the size is the largest of the four safe insets, so insets of 0, 80, 0 and 0
		// give 80. Older devices use a notch check and a fixed dimension.
		if (Build.VERSION.SDK_INT >= 28) {
			DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
			hasCutout = (displayCutout != null);
			if (hasCutout) {
				cutoutHeight = MathUtils.findMaxValue(
						displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom(), displayCutout.getSafeInsetRight());
			}
		} else {
			hasCutout = NotchUtil.hasNotch(this);
			if (hasCutout) {
				cutoutHeight = getResources().getDimensionPixelSize(R.dimen.cutout_default_height);
			}
		}
		// Relies on the panel from onCreate. The floating button's click handler reads these
		// values to pad the landscape panel.
		mFloatSettingPanel.hasCutout = hasCutout;
		mFloatSettingPanel.cutoutHeight = cutoutHeight;
		YiKeProperties.putInt("cutoutHeight", cutoutHeight);
	}

	/** Float-menu actions on this screen. */
	public static class FloatPanelCallback implements FloatSettingPanel.Listener {
		/**
		 * Static with an explicit outer reference, so each menu action reaches the activity's
		 * fragment, panel and quit logic through this field.
		 */
		public final GameActivity outer;

		public FloatPanelCallback(GameActivity outer) {
			this.outer = outer;
		}

		@Override
		public void onVideoLevel(int level) {
			outer.mGameFragment.onVideoLevelChanged(level);
		}

		@Override
		public void onNetState(boolean enabled) {
			// Inverted in the same way as in onCreate, so the fragment always receives the
			// opposite of the switch.
			outer.mGameFragment.onNetStateChanged(!enabled);
		}

		@Override
		public void onSmallWindow() {
			// The small window is an overlay: without the permission the settings screen asks first.
			if (SystemUtils.canDrawOverlays(outer)) {
				outer.toGameFloatWindow();
			} else {
				// The result comes back to onActivityResult with this code, and there the
				// permission is checked again before switching to the small window.
				outer.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + outer.getPackageName())), REQUEST_CODE_OVERLAY_PERMISSION);
			}
		}

		@Override
		public void onRestart() {
			outer.quitApp(true);
			// The same quit-then-restart sequence as the other restart buttons: a backstage quit
			// followed by a restart 150 ms later.
			MicroContextHolder.restartApp(150);
		}

		@Override
		public void onMultiClient() {
			// Does nothing when the feature config did not enable multi-client, because then no
			// panel was built.
			if (outer.mMultiOptionPanel != null) {
				outer.mMultiOptionPanel.show();
			}
		}
	}

	/** The progress bar's way back to this screen. */
	public static class FloatCallbackImpl implements FloatSettingPanel.FloatCallback {
		/**
		 * Holds the activity for the panel's progress bar. This class overrides none of the
		 * callback's methods.
		 */
		public final GameActivity outer;

		public FloatCallbackImpl(GameActivity outer) {
			this.outer = outer;
		}
	}
}

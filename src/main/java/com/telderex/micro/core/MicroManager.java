/*
 * Configures and fronts a micro-game SDK through static methods alone. Every init overload ends in
 * the fourteen-argument init. That method fills empty keyed string arguments from a per-key
 * metadata lookup, writes them into GConfig, registers the application in YiKeApp and
 * MicroContextHolder, and sets up event tracking and statistics. enableDataCollect, setThemeColor
 * and loadHotPatch depend on that shared static state and throw when it is missing. The other
 * methods route messaging, path redirection, hot patching, the run mode and the user-agreement
 * dialog to helper classes. A saved agreement flag decides whether the dialog appears and whether
 * data collection starts at init.
 */
package com.telderex.micro.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.telderex.base.YiKeApp;
import com.telderex.config.YiKeConfig;
import com.telderex.entity.eventbus.DownEvent;
import com.telderex.interfaces.MicroHotUpdateListener;
import com.telderex.micro.R;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.channel.ApkMetaReader;
import com.telderex.micro.channel.ChannelInfo;
import com.telderex.micro.debug.MicroDebugFlags;
import com.telderex.micro.hotupdate.MicroHotUpdateHolder;
import com.telderex.micro.install.LocalGameInstaller;
import com.telderex.micro.interfaces.ProtocolCallback;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.mask.MaskColorUtil;
import com.telderex.micro.message.MicroMessenger;
import com.telderex.micro.protocol.ProtocolDialog;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.sdk.DebugSetting;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeProperties;
import com.telderex.statistics.StatisticsConfiguration;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.UriUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import apputils.AppLabelUtils;
import eventbus.DownEventBus;

@Keep
public class MicroManager {

    private final static String TAG = "MicroManager";
    /**
     * Key names passed to SystemUtils.getMetaData when the matching init argument is empty;
     * MICRO_SHOW_PROTOCOL instead gates the dialog in flexibleCheckUserProtocol.
     */
    private final static String MICRO_APP_ID = "MICRO_APP_ID";
    private final static String MICRO_BIZ_ID = "MICRO_BIZ_ID";
    private final static String MICRO_ACCESS_KEY = "MICRO_ACCESS_KEY";
    private final static String MICRO_SECRET = "MICRO_SECRET";
    private final static String MICRO_GAME_GID = "MICRO_GAME_GID";
    private final static String MICRO_GAME_CONFIG_URL = "MICRO_GAME_CONFIG_URL";
    private final static String MICRO_GAME_ORIENTATION = "MICRO_GAME_ORIENTATION";
    private final static String MICRO_BIZ_TYPE = "MICRO_BIZ_TYPE";
    private final static String MICRO_CUSTOMER = "MICRO_CUSTOMER";
    private final static String MICRO_SHOW_PROTOCOL = "MICRO_SHOW_PROTOCOL";

    /**
     * Accepts a path that starts with a slash followed by segments of word characters and dots,
     * each optionally ending in one slash: "/data/game/lib" and a lone "/" match, while "data/lib"
     * (no leading slash), "/a b" (space) and "/a//b" (double slash) do not.
     */
    private final static String DIR_COMPILE = "\\/([\\w\\.]+\\/?)*";

    /**
     * Not instantiable; every member is static.
     */
    private MicroManager() {
    }

    /**
     * SDK版本号
     */
    private static final String VERSION = "3.60.8";

    /**
     * @return 获取当前sdk的版本号
     */
    public static String getVersion() {
        return VERSION;
    }

    @Keep
    public static void setDebugEnvironment(final boolean enable) {
        // The same flag is kept in GConfig and passed to DebugSetting in a Bundle under
        // config_gray, registered as yike_sdk_gray.
        GConfig.setGrayEnable(enable);
        Bundle debug = new Bundle();
        debug.putBoolean("config_gray", enable);
        DebugSetting.debug_set("yike_sdk_gray", debug);
    }

    /**
     * 初始化网络游戏环境，默认推荐使用一次性安装方式
     *
     * @param app 获取全局context上下文
     */
    @Keep
    public static void init(Application app) {
        // Passes true, so the run ends with micro type 1, and null for every keyed field, so each
        // required value must come from the metadata lookup; channel reading is off.
        init(app, true, null, null, null, null, null, null, null, null, null, false, "", "");
    }

    /**
     * 开启或关闭调试模式
     *
     * @param isDebug 是否开启调试
     */
    @Keep
    public static void setDebugEnable(boolean isDebug) {
        GConfig.setDebug(isDebug);
        LogUtil.enable(isDebug);
        DebugSetting.logEnable(isDebug);
        Bundle debug = new Bundle();
        debug.putBoolean("lp_debug", isDebug);
        DebugSetting.debug_set("lpSDK_debug", debug);
        // Only true switches on event-track debug, and the false branch makes no call that reverts
        // it; init copies GConfig.isEventTrackDebug() into EventTrack when it runs, so this must
        // be called before init for that to take effect.
        if (isDebug) {
            GConfig.eventTrackDebug();
        }
    }

    @Keep
    public static boolean isRunningCloud(Context context) {
        return YiKeManager.isRunningCloud(context);
    }

    public static void activityInit(Context app) {
        ProxyMicroInner.activityInit(app);
    }


    @Keep
    public static void init(Application app, int gameType, Bundle gameBundle) {
        // Fixed bundle keys are read; an absent key gives null (false for enableYiKeChannel),
        // which the main init then tries to fill from metadata.
        if (gameBundle == null) {
            throw new RuntimeException("Bundle is null, Please check the init method");
        }
        init(app, gameType, gameBundle.getString("appId"), gameBundle.getString("bizId"),
                gameBundle.getString("accessKey"), gameBundle.getString("secret"),
                gameBundle.getString("gid"), gameBundle.getString("configUrl"),
                gameBundle.getString("orientation"), gameBundle.getString("bizType"),
                gameBundle.getString("customer"), gameBundle.getBoolean("enableYiKeChannel"), gameBundle.getString("channelId"),gameBundle.getString("channel"));
    }


    /**
     * 支持微端部分参数传递接口
     *
     * @param app
     * @param gameType
     * @param appId
     * @param bizId
     * @param accessKey
     * @param secret
     * @param gid
     * @param configUrl
     * @param orientation
     */
    @Keep
    public static void init(Application app, int gameType, String appId, String bizId, String accessKey,
                            String secret, String gid, String configUrl, String orientation, String bizType, String customer, boolean enableYiKeChannel, String channelId,String channel) {
        if (app == null) {
            throw new RuntimeException("Application is null, Please check the init method");
        }
        // The micro type is stored before any required field is checked, so it stays set even when
        // a later check throws.
        YiKeConfig.setMicroType(gameType);
        // Required fields resolve in the order appId, bizId, accessKey, secret, gid, configUrl,
        // each written to GConfig right after it resolves; if secret is empty in both places,
        // appId, bizId and accessKey are already in GConfig when the exception is thrown, and
        // nothing after that runs.
        appId = checkAndFindData(app, appId, MICRO_APP_ID, "Initialization failed because appId is empty");
        GConfig.setAppId(appId);
        bizId = checkAndFindData(app, bizId, MICRO_BIZ_ID, "Initialization failed because bizId is empty");
        GConfig.setBizId(bizId);
        accessKey = checkAndFindData(app, accessKey, MICRO_ACCESS_KEY,
                "Initialization failed because accessKey is empty");
        GConfig.setAccessKey(accessKey);
        secret = checkAndFindData(app, secret, MICRO_SECRET,
                "Initialization failed because secret is empty");
        GConfig.setAccessKeySecret(secret);
        gid = checkAndFindData(app, gid, MICRO_GAME_GID, "Initialization failed because gid is empty");
        GConfig.setGID(gid);
        configUrl = checkAndFindData(app, configUrl, MICRO_GAME_CONFIG_URL,
                "Initialization failed because configUrl is empty");
        GConfig.setAppConfigUrl(configUrl);
        // Orientation, bizType and customer are optional and may remain null or empty.
        orientation = checkAndFindDataNoError(app, orientation, MICRO_GAME_ORIENTATION);
        GConfig.setOrientation(orientation);
        bizType = checkAndFindDataNoError(app, bizType, MICRO_BIZ_TYPE);
        customer = checkAndFindDataNoError(app, customer, MICRO_CUSTOMER);

        // These assignments are what enableDataCollect, loadHotPatch and setThemeColor test, so
        // those methods throw until init gets past every required-field check.
        YiKeApp.setContext(app);
        YiKeApp.setApp(app);
        MicroContextHolder.context = app;
        // the ids the statistics events of this launch carry
        LaunchStats launchStats = MicroContextHolder.getLaunchStats();
        // gameId and eventKey both take gid; channel is used as passed, with no metadata fallback,
        // and may be null or empty.
        launchStats.gameId = gid;
        launchStats.eventKey = gid;
        launchStats.channel = channel;
        launchStats.appVersion = SystemUtils.getVersionName(app);

        EventTrack.initialize(app,channelId,channel);
        // 数据上传参数配置
        EventTrack.setMicroType(gameType);

        // The user variable is set only when both values are non-empty; one alone is ignored.
        if (!TextUtils.isEmpty(bizType) && !TextUtils.isEmpty(customer)) {
            EventTrack.initUserVariable(bizType, customer);
        }
        StatisticsConfiguration.setGid(gid);
        StatisticsConfiguration.setGameName(AppLabelUtils.getAppLabel(app));
        // Collection restarts here only when the agreement flag was saved earlier, for example by
        // enableDataCollect.
        if (SharedPrefs.getBoolean("yike_user_protocol")) {
            EventTrack.enableDataCollect();
        }
        EventTrack.setDebugMode(GConfig.isEventTrackDebug());
        MicroAppUtils.globeAppStatics(app);
        ProxyMicroInner.init(app);
        if ("i-dream-sky".equalsIgnoreCase(GConfig.getAppId())) {
            MicroDebugFlags.PRINT_LOG = false;
        }

        // Channel data is read from the installed package only when the caller opts in.
        if (enableYiKeChannel) {
            readAndReportChannel(app);
        }
    }

    /**
     * Reads a JSON object from the package file at sourceDir and copies each key as a string. The
     * channel entry is removed, and the rest become the map given to ChannelInfo with the channel
     * value. For {"channel":"c1","k":"v"} the map is {k=v} and c1 is the channel value. A missing
     * path, null JSON, malformed JSON or an empty channel leaves GConfig unchanged.
     */
    private static void readAndReportChannel(Application app) {
        String apkPath = null;
        try {
            ApplicationInfo appInfo = app.getApplicationInfo();
            if (appInfo != null) {
                apkPath = appInfo.sourceDir;
            }
        } catch (Throwable e) {
            // 无法获取安装包路径时按无渠道信息处理
        }
        ChannelInfo readChannelInfo = null;
        if (!TextUtils.isEmpty(apkPath)) {
            File apkFile = new File(apkPath);
            HashMap<String, String> channelMap = null;
            try {
                String json = ApkMetaReader.readChannelJson(apkFile);
                if (null != json) {
                    JSONObject jsonObject = new JSONObject(json);
                    Iterator<String> keys = jsonObject.keys();
                    channelMap = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        channelMap.put(key, jsonObject.getString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error discards the partly filled map, so no ChannelInfo is built and no
                // channel is applied.
                channelMap = null;
            }
            if (channelMap != null) {
                String channel = channelMap.get("channel");
                channelMap.remove("channel");
                readChannelInfo = new ChannelInfo(channel, channelMap);
            }
        }
        String channel = readChannelInfo !=null? readChannelInfo.channel:null;
        if (!TextUtils.isEmpty(channel)) {
            GConfig.setConfigContent(channel);
        }
    }

    @Keep
    public static void init(Application app, Bundle gameBundle) {
        // The Bundle-only form uses micro type 0.
        init(app, 0, gameBundle);
    }

    @Keep
    public static void init(Application app, boolean useYiKeMicro, Bundle gameBundle) {
        // true maps to micro type 1 and false to 2, the values setRunningConfig later compares
        // against.
        init(app, useYiKeMicro ? 1 : 2, gameBundle);
    }

    @Keep
    public static void init(Application app, boolean useYiKeMicro, String appId, String bizId,
                            String accessKey, String secret, String gid, String configUrl) {
        // Leaves orientation, bizType and customer null, turns channel reading off and passes
        // empty channelId and channel.
        init(app, useYiKeMicro, appId, bizId, accessKey, secret, gid, configUrl, null, null, null, false,"", "");
    }

    @Keep
    public static void init(Application app, boolean useYiKeMicro, String appId, String bizId,
                            String accessKey, String secret, String gid, String configUrl, String orientation, String bizType, String customer, boolean enableYiKeChannel, String channelId, String channel) {
        init(app, useYiKeMicro ? 1 : 2, appId, bizId, accessKey, secret, gid, configUrl, orientation, bizType, customer, enableYiKeChannel, channelId,channel);
    }

    /**
     * 初始化网络游戏环境
     *
     * @param app          获取全局context上下文
     * @param useYiKeMicro 是否使用一次性安装方式
     */
    @Keep
    public static void init(Application app, boolean useYiKeMicro) {
        init(app, useYiKeMicro, null, null, null,
                null, null, null, null, null,
                null, false, "", "");
    }

    @Keep
    public static void initMessaging(Context context, OnMessageListener onMessageListener) {
        YiKeApp.setContext(context);
        // The messenger is initialised before the listener is added; addMessageListener below
        // skips this init step.
        MicroMessenger.getInstance().init(context);
        MicroMessenger.getInstance().addMessageListener(onMessageListener);
    }

    @Keep
    public static void addMessageListener(OnMessageListener onMessageListener) {
        MicroMessenger.getInstance().addMessageListener(onMessageListener);
    }

    @Keep
    public static void sendMessage(final String msg, final SendListener sendListener) {
        MicroMessenger.getInstance().sendMessage(msg, sendListener);
    }

    @Keep
    public static void releaseMessaging() {
        MicroMessenger.getInstance().release();
    }

    @Keep
    public static void attach(Context base) {
        attach(base, null);
    }

    @Keep
    public static void attach(Context base, String assetsPath) {
        attach(base, assetsPath, null);
    }

    @Keep
    public static void attach(Context base, String assetsPath, String libPath) {
        // Validation runs only when at least one path is non-empty; each non-empty path must match
        // DIR_COMPILE or the call throws.
        if (!TextUtils.isEmpty(assetsPath) || !TextUtils.isEmpty(libPath)) {
            Pattern pattern = Pattern.compile(DIR_COMPILE);
            if (!TextUtils.isEmpty(assetsPath) && !pattern.matcher(assetsPath).matches()) {
                throw new RuntimeException("assetsPath illegal");
            }
            if (!TextUtils.isEmpty(libPath) && !pattern.matcher(libPath).matches()) {
                throw new RuntimeException("libPath illegal");
            }
        }
        // Both static paths are overwritten on every call, null included, so a later attach
        // without paths clears earlier ones.
        LocalGameInstaller.assetsPath = assetsPath;
        LocalGameInstaller.libPath = libPath;
        ProxyMicroInner.attach(base, assetsPath, libPath);
    }

    @Keep
    public static PackageManager getPackageManager(final Context content, final PackageManager manager) {
        // Above API level 23 the given manager is returned unchanged; only on 23 and below does
        // ProxyMicroInner supply the result.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return manager;
        }
        return ProxyMicroInner.getPackageManager(content, manager);
    }

    @Keep
    public static String getPackageCodePath(Context content, final String packageName) {
        return ProxyMicroInner.getPackageCodePath(content, packageName);
    }

    @Keep
    public static ApplicationInfo getApplicationInfo(Context content, final ApplicationInfo info) {
        return ProxyMicroInner.getApplicationInfo(content, info);
    }

    @Keep
    public static String getAssetsPath(Context content) {
        return ProxyMicroInner.getAssetsPath(content);
    }

    @Keep
    public static String getLibPath(Context content) {
        return ProxyMicroInner.getLibPath(content);
    }

    //开启数据采集上报
    @Keep
    public static void enableDataCollect() {
        // Needs YiKeApp.sContext, which init and initMessaging set. The flag is saved before
        // tracking is enabled, so each later init turns collection on again at start-up.
        if (YiKeApp.sContext == null) {
            throw new RuntimeException("Please execute the init method first");
        }
        SharedPrefs.putBoolean("yike_user_protocol", true);
        EventTrack.enableDataCollect();
    }

    /**
     * 配置微端运行的方式
     *
     * @param supportOneInstall 是否支持一次装包
     * @param url               下载url
     * @param md5               md5
     */
    @Keep
    public static void setRunningConfig(boolean supportOneInstall, String url, String md5) {
        // Delegates with a file size of 0.
        setRunningConfig(supportOneInstall, url, md5, 0L);
    }

    /**
     * 配置微端运行的方式
     *
     * @param supportOneInstall 是否支持一次装包
     * @param url               下载url
     * @param md5               md5
     * @param fileSize          文件大小
     */
    @Keep
    public static void setRunningConfig(boolean supportOneInstall, String url, String md5, long fileSize) {
        // true selects type 1 (resource package via setGameResource) and false type 2 (APK via
        // setApkDownloadPath).
        final int microType = supportOneInstall ? 1 : 2;
        LogUtil.d(TAG, "setRunningConfig supportOneInstall:" + supportOneInstall + " url : " + url + " md5 : " + md5 + " size : " + fileSize);
        // When the type already matches, nothing is stored and no DownEvent is posted, so a new
        // url or md5 for the same type is dropped.
        if (YiKeConfig.getMicroType() == microType) {
            return;
        }
        // Types 2 and 3 are fixed: with current type 2 and supportOneInstall true this throws,
        // while a current type of 0 or 1 may move to 2.
        if (YiKeConfig.getMicroType() == 2 || YiKeConfig.getMicroType() == 3) {
            throw new IllegalArgumentException("Init has set the microType and cannot be changed");
        }
        if (supportOneInstall) {
            setGameResource(url, md5, fileSize);
        } else {
            setApkDownloadPath(url, md5);
        }
        // The event is posted only after the new type and download data are stored.
        DownEventBus.getInstance().post(new DownEvent());
    }


    /**
     * 设置静默下载地址信息
     * 一次性安装地址
     *
     * @param url 网络地址
     * @param md5 md5
     */
    @Keep
    public static void setGameResource(String url, String md5) {
        setGameResource(url, md5, 0L);
    }

    /**
     * 设置静默下载地址信息
     * 一次性安装地址
     *
     * @param url      网络地址
     * @param md5      md5
     * @param fileSize 文件大小
     */
    @Keep
    public static void setGameResource(String url, String md5, long fileSize) {
        // Sets type 1 directly, without the lock check that setRunningConfig applies, then stores
        // url, md5 and size under resUrl, resMd5 and resSize.
        YiKeConfig.setMicroType(1);
        YiKeProperties.putString("resUrl", url);
        YiKeProperties.putString("resMd5", md5);
        YiKeProperties.putLong("resSize", fileSize);
    }

    /**
     * 设置静默下载地址信息
     * 普通APK安装地址
     *
     * @param url 网络地址
     * @param md5 md5
     */
    @Keep
    public static void setApkDownloadPath(String url, String md5) {
        // Sets type 2 directly and stores url and md5 only; no file size is kept for this mode.
        YiKeConfig.setMicroType(2);
        YiKeProperties.putString("apkUrl", url);
        YiKeProperties.putString("apkMd5", md5);
    }

    /**
     * 主页动画显示时的背景颜色
     *
     * @param mLoadBackground 背景颜色
     */
    @Keep
    public static void setLoadBackground(int mLoadBackground) {
        // Kept only in memory, unlike the theme color, which is also saved to preferences.
        ThemeColors.loadBackground = mLoadBackground;
    }

    @Keep
    public static void setThemeColor(String themeColor) {
        // Needs MicroContextHolder.context, which only init sets.
        if (MicroContextHolder.context == null) {
            throw new RuntimeException("Please execute the init method first");
        }
        // A missing "#" is added: "FF0000" becomes "#FF0000", parsed to 0xFFFF0000.
        String colorString = themeColor.startsWith("#") ? themeColor : "#" + themeColor;
        Integer color = null;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            // An unparseable string is only logged; color stays null, so the previous colors and
            // the stored preference are kept.
            LogUtil.e("MicroManager", "setThemeColor is not correct: " + themeColor);
        }
        if (color != null) {
            MaskColorUtil.maskColor = color;
            ThemeColors.themeColor = color;
            // One int feeds the mask color, theme color and the themeColor preference, saved as
            // its signed decimal text, for example "-65536" for #FF0000.
            SharePrefsUtil.writeKeyValue(MicroContextHolder.context, "themeColor", String.valueOf(color));
        }
    }

    /**
     * 设置默认配置信息
     *
     * @param loadBackground 主页动画显示时的背景颜色
     * @param themeColor     主题颜色
     */
    public static void setDefaultAssetBundle(int loadBackground, String themeColor) {
        // The background is set first, so it still applies if setThemeColor throws because init
        // has not run.
        setLoadBackground(loadBackground);
        setThemeColor(themeColor);
    }

    /**
     * 设置游戏状态监听
     *
     * @param onGameStatusListener OnGameStatusListener
     */
    @Keep
    public static void setOnGameStatusListener(OnGameStatusListener onGameStatusListener) {
        MicroEventDispatcher.instance().setOnGameStatusListener(onGameStatusListener);
    }

    /**
     * 获取本地游戏是否已准备好
     *
     * @param context 全局context上下文
     * @return 游戏是否已准备好
     */
    @Keep
    public static boolean isLocalGameReady(Context context) {
        // One-time install mode is checked before Tinker mode; with neither, the game counts as
        // not ready.
        if (YiKeConfig.isSupportOneInstall()) {
            return LocalGameInstaller.isGameReady(context);
        } else if (YiKeConfig.isSupportTinkerInstall()) {
            return Tinker.with(context).isTinkerLoaded();
        }
        return false;
    }

    /**
     * 开始加载更新
     *
     * @param uri 补丁包地址
     */
    @Keep
    public static void loadHotPatch(Uri uri) {
        // Needs YiKeApp.sApp, which init sets and initMessaging does not.
        if (YiKeApp.sApp == null) {
            throw new RuntimeException("Please execute the init method first");
        }
        if (uri == null) {
            Log.d(TAG, "loadHotPatch() uri is empty");
            return;
        }

        // Tinker takes a file path, so the uri is resolved first; a uri that yields no path is
        // logged and dropped.
        String path = UriUtils.getPathByUri(YiKeApp.sApp, uri);
        if (TextUtils.isEmpty(path)) {
            Log.d(TAG, "loadHotPatch() uri is error");
            return;
        }
        TinkerInstaller.onReceiveUpgradePatch(YiKeApp.sApp, path);
    }

    /**
     * 安全加载动态库
     *
     * @param name 库名
     */
    @Keep
    public static void safeLibraryLoad(String name) {
        ProxyMicroInner.safeLibraryLoad(name);
    }

    /**
     * 设置微端热更新监听
     *
     * @param onMicroHotUpdateListener 监听
     */
    public static void setMicroHotUpdateListener(MicroHotUpdateListener onMicroHotUpdateListener) {
        // Plain assignment on the holder singleton: a later call replaces the listener, and null
        // clears it.
        MicroHotUpdateHolder.getInstance().listener = onMicroHotUpdateListener;
    }

    /**
     * 开启云游戏
     *
     * @param context
     */
    @Keep
    public static void startCloudGame(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is empty");
        }
        // The intent carries no extras; GameActivity starts with nothing passed from here.
        Intent intent = new Intent(context, GameActivity.class);
        // An Application context can start an activity only into a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 弹出用户协议确认弹窗；已同意过用户协议时直接回调同意。
     *
     * @param activity 页面
     * @param modal    点击页面外是否隐藏
     * @param url      用户协议的网址
     * @param callback 回调，可以在此回调中进行用户拒绝后的操作
     */
    @Keep
    public static void checkUserProtocol(Activity activity, boolean modal, String url, ProtocolCallback callback) {
        // The dialog appears only while the agreement flag is unset; this method does not set it,
        // and the callback goes to the dialog rather than being called here.
        if (!SharedPrefs.getBoolean("yike_user_protocol")) {
            ProtocolDialog dialog = new ProtocolDialog(activity, R.style.YiKeCommonDialogStyle, modal);
            WebView webView = dialog.webView;
            // With no WebView the dialog is still shown, just without the url loaded.
            if (webView != null) {
                webView.loadUrl(url);
            }
            dialog.callback = callback;
            dialog.show();
        } else {
            if (callback != null) {
                callback.onClickAccept();
            }
        }
    }

    /**
     * 弹出用户协议确认弹窗；已同意过用户协议时直接回调同意。
     * 此方法支持在AndroidMainfest中配置是否要弹出用户协议，如果配置不弹出，则不会弹出
     *
     * @param activity 页面
     * @param modal    点击页面外是否隐藏
     * @param url      用户协议的网址
     * @param callback 回调，可以在此回调中进行用户拒绝后的操作
     */
    @Keep
    public static void flexibleCheckUserProtocol(Activity activity, boolean modal, String url, ProtocolCallback callback) {
        if (!SharedPrefs.getBoolean("yike_user_protocol")) {
            // The dialog needs an unset flag and a metadata value that Boolean.parseBoolean reads
            // as true, such as "true" or "TRUE"; "yes", any other text or no value skips the
            // dialog.
            String metaData = SystemUtils.getMetaData(activity, MICRO_SHOW_PROTOCOL);
            if (!TextUtils.isEmpty(metaData) && Boolean.parseBoolean(metaData)) {
                ProtocolDialog dialog = new ProtocolDialog(activity, R.style.YiKeCommonDialogStyle, modal);
                WebView webView = dialog.webView;
                if (webView != null) {
                    webView.loadUrl(url);
                }
                dialog.callback = callback;
                dialog.show();
                return;
            }
        }
        // Reached when the flag is already set or the dialog is skipped, so accept is reported
        // although no dialog was shown.
        if (callback != null) {
            callback.onClickAccept();
        }
    }

    /**
     * A non-empty argument wins; otherwise the value comes from SystemUtils.getMetaData under
     * name, and an empty result there throws with exceptionMsg.
     */
    private static String checkAndFindData(Context context, String data, String name, String exceptionMsg) {
        if (TextUtils.isEmpty(data)) {
            data = SystemUtils.getMetaData(context, name);
            if (TextUtils.isEmpty(data)) {
                throw new RuntimeException(exceptionMsg);
            }
        }
        return data;
    }

    /**
     * Same lookup without the throw; returns null or empty when neither source has a value.
     */
    private static String checkAndFindDataNoError(Context context, String data, String name) {
        if (TextUtils.isEmpty(data)) {
            data = SystemUtils.getMetaData(context, name);
        }
        return data;
    }

}

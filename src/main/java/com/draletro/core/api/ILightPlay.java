/*
 * Declares the public contract of a cloud-play SDK, with no state or code of its own. It covers
 * initialization and authentication overloads, session preparation, and binding playback to a
 * LightPlayView and an Activity. It also covers stream quality and codec settings, input and
 * virtual pad control, file and screenshot transfer, listener registration and forwarding of host
 * lifecycle calls. Many results come back through callback or listener types rather than return
 * values. Nothing here enforces a call order, so any required sequence lies with the
 * implementation.
 */
package com.draletro.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.SurfaceView;

import com.draletro.core.common.log.logger.LogAdapter;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.GameType;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnCatonListener;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnFileDataCallBack;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.api.OnFrameCaptureCallback;
import com.draletro.play.api.OnFrameInfoListener;
import com.draletro.play.api.OnFrameRenderedListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnGamePadDataListener;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.OnPlayStreamParamsListener;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.OnStatsReportListener;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.OnVibrateDataListener;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayMode;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;

import java.util.List;

import org.json.JSONObject;

public interface ILightPlay {

    /**
     * 设置sdk内部默认实现的输入法的显示
     *
     * @param use 是否使用SDK内部的输入法
     */
    void useSDKInputUi(boolean use);

    /**
     * 启动直连
     *
     * @param pid 直连的pid
     */
    void startDirectConnect(String pid);

    /**
     * 使用直连的方式
     *
     * @param pid            直连的pid
     * @param streamView   流的视图
     * @param activity       activity
     */
    void startDirectConnect(String pid, LightPlayView streamView, Activity activity);

    /**
     * Boolean flag whose query counterpart by name, isFullLandScape, is declared last.
     */
    void fullLandScape(boolean fullLandScape);

    /**
     * setNativeFullScreen and setFullScreenMode also take a full-screen boolean, and the interface
     * does not say which of them this query reports.
     */
    boolean isFullScreen();

    boolean isInterceptFirstCmd();

    /**
     * 拦截Touch事件第一个命令并消费
     * @param interceptFirstCmd
     */
    void interceptFirstCmdAndConsume(boolean interceptFirstCmd);

    /**
     * The nonce is a long here and in initAuth, but a String in the eight-argument init overload,
     * so callers convert it per entry point.
     */
    void initSDKWithTicket(Context context, String appId, String accessToken, String playToken, String token, long nonce);

    void setNativeFullScreen(boolean isFullScreen);

    void setMouseRelativeMode(boolean isMouseRelativeModeEnable);

    void showCursor(boolean show);

    void hideSystemMouse(boolean hide);

    boolean isMouseRelativeMode();

    boolean isShowCursor();

    void enableVfr(boolean enableVfr);

    boolean isDisableAllInputCmd();

    /**
     * Takes the cutout's width and height as two separate ints.
     */
    void setCutoutSize(int cutoutWidth, int cutoutHeight);

    void setNoFreeVPad(boolean isNoFreeVPad);

    String getEngineServerIp();

    /**
     * 播放器版本
     */
    String getVersion();

    /**
     * 分配虚拟手柄
     * @param onControlVPadCallBack
     * @param workmode 工作模式
     */
    void allocateControlVPad(OnControlVPadCallBack onControlVPadCallBack, int workmode);

    /**
     * 释放虚拟手柄
     * @param vPadCallBack
     * @param workmode 工作模式
     */
    void releaseControlVPad(OnControlVPadCallBack vPadCallBack, int workmode);

    /**
     * 管理手柄
     * @param vPadCallBack 回调
     * @param type 分配或释放
     */
    void manageRecycleControlVPad(OnControlVPadCallBack vPadCallBack, int padMode, int type);

    /**
     * 禁用所有的输入指令
     * @param disableAllInputCmd
     */
    void disableAllInputCmd(boolean disableAllInputCmd);

    /**
     * 禁用鼠标和键盘的输入
     * @param disableAllInputCmd
     */
    void disableInputMouseAndKeyBoard(boolean disableAllInputCmd);
    boolean isDisableInputMouseAndKeyBoard();

    void openGamePadMouseMode(boolean openGamePadMouse);

    void openFloatViewInput(boolean open);

    /**
     * The device is identified by the brand and model string passed in.
     */
    boolean isSupport4K(String brandModel);

    /**
     * Picture adjustments take float ratios; the interface fixes no range for them.
     */
    void setContrastRatio(float contrastRatio);
    void setBrightnessRatio(float brightnessRatio);
    void setSaturationRatio(float saturationRatio);
    void setActiveState();
    void hideParentView(boolean isHideParentView);

    /**
     * 接口已被弃用 强制H265编解码
     * @param forceH265
     */
    @Deprecated
    void forceH265(boolean forceH265);

    /**
     * Codec preference flag declared next to the deprecated forceH265; isH265 near the end is the
     * no-argument boolean query about the codec.
     */
    void setPreferHEVC(boolean preferHEVC);

    /**
     * Game vibration has its own boolean pair, separate from isVibrateOpend and setVibrate further
     * down.
     */
    boolean isGameVibrateOpend();
    void setGameVibrate(boolean vibrate);

    void enableAutoRequestPermission(boolean enable);
    void enableNativeIME(boolean nativeIME);
    boolean isNativeIME();

    /**
     * Takes a single PlayMode, the same type that setSupportPlayMode receives as a list.
     */
    void setJoinMethod(PlayMode joinMethod);
    void disableDecodeFlow();

    boolean isVibrateOpend();
    void setVibrate(boolean vibrate);
    void setAreaType(int areaType);
    void setIpV6Priority(boolean isLsUseIpV6);
    boolean isLsUseIpV6();

    /**
     * Returns void, so the result arrives only through the callback.
     */
    void getSessionTimeout(String path,OnAsyncTaskCallback callback);

    /**
     * Three int identifiers plus a callback that receives the outcome.
     */
    void setSessionTimeout(int uuid,int roomId,int regionId,OnAsyncTaskCallback callback);

    /**
     * 设置横竖屏模式
     *
     * @param playOrientation
     */
    void setOrientation(PlayOrientation playOrientation);

    void startRender(LightPlayView surfaceView, Activity activity);

    /**
     * Single-string overload; the two-string prepare further down takes a session id and a
     * quality.
     */
    void prepare(String target_uuid);
    /**
     * There are three prepareForParams overloads: a room id with a Bundle, a base64 config with
     * two byte arrays, or ip, port and option strings. The last two both take two more arguments
     * after a String. A call passing null for both trailing arguments is therefore ambiguous and
     * does not compile without casts.
     */
    void prepareForParams(String room_id, Bundle opt);

    void prepareForParams(String saveConfig_base64, byte[] file, byte[] saveFile);

    void prepareForParams(final String ip, final String port, final String opt);


    void setLogPath(String logPath);

    void setEntryUuid(long entryUuid);

    void setGameDataListener(OnGameDataListener gameDataListener);

    /**
     * Sends raw bytes, whereas sendPasteData below takes a String.
     */
    void sendGameData(byte[] buffer);

    void sendPasteData(String data);

    /**鉴权接口*/
    void initAuth(Context context, String appId, String accessToken, String uId, String token, long noncd, String appToken, String clientAreaType, String primitiveClientAreaType, boolean reInit);

    void prepare(String sessionId, String quality);

    /**
     * Two initSDK overloads: one takes separate strings, the other a single Bundle of parameters.
     */
    void initSDK(Context context, String appId, String accessToken, String bToken);

    void initSDK(Context context, Bundle params);

    void updateToken(String newPlayToken);

    /**
     * Eight-argument init with the nonce as a String and a 4K flag; the seven-argument init
     * further down is told apart by argument count.
     */
    void init(Context context, String appId, String accessToken, String bToken, String appToken, String appSecret, String nonce, boolean is4KVideo);

    void setAddressConfig(AddressConfig addressConfig);

    /**
     * 吧数据通过某种传输方式传给云机系统
     * @param dataBuffer 负载数据
     */
    void sendFileData(ActionType type, Object dataBuffer);

    /**
     * sendFileData above accepts any Object payload, so the payload's type is not checked at
     * compile time.
     */
    void setFileTransferAction(FileTransferAction fileTransferAction);

    /**
     * 获取云端到调用端的数据
     * @param defaultPath 默认存储路径
     * @param tempFilePath 指定指定磁盘存储路径地址
     * @param fileDataCallBack 回调
     */
    void getFileData(String defaultPath, String tempFilePath, OnFileDataCallBack fileDataCallBack);

    /**
     * Results come back through the callback; getScreenShotFile below fetches the file through its
     * own callback.
     */
    void startScreenshot(OnScreenshotCallBack screenshotCallBack);

    /**
     * 获取截图文件
     * @param defaultPath 默认存储路径
     * @param tempFilePath 外部存储路径
     * @param resultCallBack 回调
     */
    void getScreenShotFile(String defaultPath, String tempFilePath, OnResultCallBack resultCallBack);

    void queryInputType();

    void setArchiveId(long roomArchiveId);

    void setTargetUuid(int paramInt);

    void setRoom(int paramInt);

    void setGameType(int paramInt);

    void setMeetingId(String paramString);

    void setWallPaperID(long paramInt);

    void setSupportPlayMode(List<PlayMode> paramList);

    void setLogAdapter(LogAdapter logAdapter);

    void setArchiveName(String archiveId);

    void setResource(Resources resources, String packageName);

    void init(Context context, String uid, String appkey, String host, String ssopath, String defaultPath, boolean isCustomer);

    void reportErrcode(int errcode);

    /**
     * 发送音频静音
     * @param mute true:静音 false:非静音
     */
    void setAudioMute(boolean mute);

    void setAppToken(String paramString);

    /**
     * Quality, bit rate and frame rate each have their own getter and setter, and setStreamParams
     * below sets them together.
     */
    void setQuality(PlayQualityLevel paramQualityLevel);

    PlayQualityLevel getQuality();

    PlayBitRate getBitRate();

    PlayFrameRate getFrameRate();

    /**
     * Returns the platform SurfaceView type, not the LightPlayView passed to the start methods.
     */
    SurfaceView getStreamView();

    void setBitRateEnum(PlayBitRate paramBitRate);

    void pauseStream();

    void recoverStream();

    void resumeStream();

    void setStreamProtocol(int paramInt);

    void tryH264(boolean paramBoolean);

    /**
     * Each listener setter takes one listener object; removeListeners takes no argument, so it
     * cannot single one out.
     */
    void setOnPreparedListener(OnPlayPreparedListener paramOnPreparedListener);

    void setOnReleasedListener(OnPlayReleasedListener paramOnReleasedListener);

    /**设置监听事件*/

    void setOnErrorListener(OnPlayErrorListener paramOnErrorListener);

    void setOnNetStatusListener(OnPlayNetStatusListener paramOnNetStatusListener);

    void setOnCatonListener(OnCatonListener paramOnCatonListener);

    void setOnStatusListener(OnPlayStatusListener paramOnStatusListener);

    void setOnStatusExListener(OnPlayStatusExListener paramOnStatusExListener);

    void setOnCloudTaskListener(OnCloudTaskListener paramOnCloudTaskListener);

    void setOnStreamParamsListener(OnPlayStreamParamsListener paramOnStreamParamsListener);

    void setOnStreamDataListener(OnPlayStreamDataListener paramOnStreamDataListener);

    void setOnStatsReportListener(OnStatsReportListener paramOnStatsReportListener);

    void setOnFrameInfoListener(OnFrameInfoListener paramOnFrameInfoListener);

    void setOnFrameRenderedListener(OnFrameRenderedListener paramOnFrameRenderedListener);

    void setOnForceQuitListener(OnForceQuitListener paramOnForceQuitListener);

    void setOnPermissionCallback(OnPermissionListener paramOnPermissionListener);

    void setOnVibrateDataListener(OnVibrateDataListener paramOnVibrateDataListener);

    void setOnGamePadDataBackListener(OnGamePadDataListener paramOnGamePadDataListener);

    void removeListeners();

    /**
     * Sets quality, frame rate and bit rate in one call, plus a fourth int parameter.
     */
    void setStreamParams(PlayQualityLevel paramQualityLevel, PlayFrameRate paramFrameRate, PlayBitRate paramBitRate, int paramInt);

    void setFrameRate(PlayFrameRate paramFrameRate);

    void setBitRateLevel(int paramInt);

    void setVolume(int paramInt);

    /**
     * Returns void and takes no callback, so the volume is not delivered through this call.
     */
    void getVolumeAsync();

    void setSessionId(String sessionId);

    /**
     * The two-argument startPlay has the same parameter list as setRenderTarget; the no-argument
     * overload takes neither view nor activity.
     */
    void startPlay(LightPlayView LightPlayView, Activity activity);

    void setRenderTarget(LightPlayView LightPlayView, Activity activity);

    void startPlay();

    //region Debug
    Object debug_get(final String key);
    /**
     * debug_get above and debug_set pass values and adapters as plain Object, so no typing is
     * checked at compile time; debug_set reports with a boolean.
     */
    boolean debug_set(final String key, final Object value,
                      final Object serializationAdapter, final Object deserializationAdapter, final Object deserializationAdapterArray);
    //endregion end Debug

    void setFullScreenMode(boolean isFull);

    void startZoom();

    void stopZoom();

    /**
     * These lookups report through OnWebAddressCallBack, which releaseGamePadAsync also uses for
     * its outcome.
     */
    void getWebAddressAsync(boolean isAdmin, boolean isCharge, OnWebAddressCallBack OnWebAddressCallBack);

    void getMiniProgramParamsAsync(boolean isCharge, OnWebAddressCallBack OnWebAddressCallBack);

    void getAllUserResourceInfo(OnUserResouceInfoCallBack OnUserResouceInfoCallBack);

    void captureFrame(OnFrameCaptureCallback OnFrameCaptureCallback);

    void setGameParams(GameType gameType, String paramsJson);

    void setReportExtraParams(ReportParams reportExtraParams);

    void updateBaseInfo(JSONObject jsonObject, BaseCallBack baseCallBack);

    void initUdidOaid(Context context);

    void sendInputCoverData(String json);

    String getWebGamePadAddress();

    List<InputEntity> getAllInputDeviceInfo();

    /**
     * Returns a bare int array whose length and order the signature does not fix.
     */
    int[] getRealVideoSize();

    int getRetrievedTime();

    int getMaxTotalVPad();

    String getUuId();

    void releaseGamePadAsync(InputEntity entity, OnWebAddressCallBack OnErrorOnWebAddressCallBack);

    String getQrcodeAddress();

    void openUsbDriverService();

    boolean isH265();

    String getChargeId();

    void restartGame(OnRestartGameCallBack restartGameCallBack);

    /**
     * release and uninit both take no arguments, and the interface does not order them.
     */
    void release();

    void uninit();

    void setCloudYUVData(int width, int height, int rotation);

    /**
     * Bit rate in kbps as a plain int, separate from the PlayBitRate getter and setter.
     */
    int getBitRateKbps();

    void setBitRateKbps(int bitRateKbps);

    Bundle getClientAreaInfo();

    /**
     * onStop and onResume take no arguments. The two methods below match the parameter lists of
     * Activity's onRequestPermissionsResult and onActivityResult, so a host activity can pass its
     * own arguments straight through.
     */
    void onStop();

    void onResume();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isFullLandScape();
}

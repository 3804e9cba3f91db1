/*
 * Connects camera and microphone commands sent as JSON by a web page to the capture session and
 * RTC client, and reports each resulting state back to the page. handleDevice parses a command,
 * stores it in lastCommand and dispatches it. Unmuting the mic and opening the camera first go
 * through a permission request with a rationale dialog, and the result arrives in
 * onAudioPermission or onCameraPermission. Closing the camera is delayed by five seconds through
 * closeCameraTask on the web view, and an openCamera command in that window cancels it. The
 * cameraOpen flag is shared between these paths and is checked again when the delayed close runs.
 */
package app.gaming.web;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.WebViewEx;

import gaming.touch.ActivityUtils;
import common.util.DensityUtil;
import app.core.ServiceLocator;
import app.log.Logger2;
import app.mini.MiniResourceManager;
import app.mini.PermissionResult;
import app.ui.dialog.DialogFactory;
import app.webrtc.client.RtcApi;
import app.webrtc.client.RtcClient;
import app.webrtc.client.helper.CameraCapturer;
import app.webrtc.client.helper.CameraCommand;

import org.json.JSONObject;

/** 处理网页发来的摄像头、麦克风指令，并把状态回传给网页*/
public final class DeviceStateHandler implements CameraCapturer.CameraListener {
    public final NWebView webView;
    public final WebStatsListener host;

    public CameraCommand lastCommand;
    public volatile boolean cameraOpen = false;

    public DeviceStateHandler(NWebView webView, WebStatsListener host) {
        this.webView = webView;
        this.host = host;
    }

    @Override
    public void onCameraState(final String state, final String reason) {
        final WebViewEx web = webView.get().webView;
        // The JS bridge call is posted to the web view's main handler, so a camera callback may
        // arrive on any thread.
        web.mainHandler.post(() -> {
            web.callJsBridgeTwoArgs("onMessage", "cg_camera_state", state);
        });
    }

    /**
     * Kept as one field so that removeCallbacks gets the same object postDelayed was given; a
     * fresh method reference would be a different object and would not match.
     */
    public final Runnable closeCameraTask = this::closeCamera;
    public final void closeCamera() {
        // When the delayed close runs after an openCamera has set the flag again, the close is
        // skipped.
        if (cameraOpen) {
            return;
        }

        // With no host or no capture session, the page is simply told the camera is closed.
        CameraCapturer v = (null == host) ? null : host.getSession();
        if (null != v) {
            CameraCommand op = new CameraCommand();
            op.op = "closeCamera";
            // This handler is registered as the capturer's listener before the close command is
            // sent.
            v.listener = this;
            v.handleCommand(op);
        } else {
            sendClosedState();
        }
    }

    public void handleDevice(final String cmd) {
        // An empty or null command is dropped without any reply to the page.
        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        final CameraCommand op = new CameraCommand();
        // On a parse failure the error is logged and op.op keeps its default, so the empty check
        // below ends handling. A missing "op" gives an empty string, and a missing "facing" gives
        // 0.
        try {
            JSONObject json = new JSONObject(cmd);
            op.op = json.optString("op");
            op.facing = json.optInt("facing");
        } catch (Exception e) {
            Logger2.logError("handleDevice", e, cmd);
        }

        if (TextUtils.isEmpty(op.op)) {
            return;
        }

        // Stored before dispatch because onAudioPermission reads it later to decide whether to
        // show a toast.
        lastCommand = op;

        switch (op.op) {
            case "muteMic":
                // The page is told the mic is muted even when there is no host or RTC client to
                // mute.
                if (host != null) {
                    final RtcApi rtc = host.statsSource;
                    if (rtc != null) {
                        ((RtcClient) rtc).setMicMute(true);
                    }
                }
                sendMicState("muted");
                if (lastCommand != null && lastCommand.showToast == 1) {
                    DensityUtil.showToast(R.string.gaming_audio_mute_mic);
                }
                break;
            case "unmuteMic":
                final Activity audioActivity = ActivityUtils.getActivity(webView);
                // Without an activity no dialog can be shown, so the rationale step completes as
                // if the user agreed. Otherwise the dialog's two buttons complete it with true or
                // false.
                ServiceLocator.get(MiniResourceManager.class).loadResource(
                        Manifest.permission.RECORD_AUDIO, status -> {
                            if (audioActivity == null) {
                                status.complete(Boolean.TRUE);
                                return;
                            }
                            DialogFactory.INSTANCE.createDialog(
                                    audioActivity, R.string.common_permission_audio_title,
                                    R.string.common_permission_audio_request_tip,
                                    view -> status.complete(Boolean.TRUE),
                                    view -> status.complete(Boolean.FALSE)).show();
                        }, this::onAudioPermission, audioActivity);
                break;
            case "openCamera":
                // Set before the permission flow, so a close that is already pending sees the flag
                // and skips itself when it fires.
                cameraOpen = true;
                final WebStatsListener host;
                final CameraCapturer capturer = (null == (host= this.host)) ? null : host.getSession();
                if (null == capturer) {
                    sendClosedState();
                } else {
                    final Activity cameraActivity = ActivityUtils.getActivity(webView);
                    ServiceLocator.get(MiniResourceManager.class).loadResource(
                            Manifest.permission.CAMERA, status -> {
                                if (cameraActivity == null) {
                                    status.complete(Boolean.TRUE);
                                    return;
                                }
                                DialogFactory.INSTANCE.createDialog(
                                        cameraActivity, R.string.common_permission_camera_title,
                                        R.string.common_permission_camera_request_tip,
                                        view -> status.complete(Boolean.TRUE),
                                        view -> status.complete(Boolean.FALSE)).show();
                            }, res -> onCameraPermission(capturer, op, res), cameraActivity);
                }
                // Also cancels a delayed close from an earlier closeCamera command, whether or not
                // a capturer exists.
                webView.removeCallbacks(closeCameraTask);
                break;
            case "closeCamera":
                cameraOpen = false;
                webView.removeCallbacks(closeCameraTask);
                // Removing first keeps only one pending close. For example, two close commands one
                // second apart close the camera five seconds after the second one.
                webView.postDelayed(closeCameraTask, 5000);
                break;
        }
    }

    public void onCameraPermission(final CameraCapturer capturer, final CameraCommand command,
                                   final PermissionResult result) {
        // When permission is denied, the page gets "close" and the capturer is never given the
        // command.
        if (!result.isGranted()) {
            DensityUtil.showWarningToast(R.string.gaming_video_permission_forbid);
            sendClosedState();
        } else {
            capturer.listener = this;
            // A command the capturer rejects is reported to the page as "error".
            if (!capturer.handleCommand(command)) {
                onCameraState("error", "");
            }
        }
    }

    public void onAudioPermission(final PermissionResult result) {
        if (!result.isGranted()) {
            DensityUtil.showWarningToast(R.string.gaming_audio_permission_forbid);
            // A denial reports "muted" and leaves the RTC client's mute state untouched.
            sendMicState("muted");
        } else {
            if (host != null) {
                final RtcApi rtc = host.statsSource;
                if (rtc != null) {
                    ((RtcClient) rtc).setMicMute(false);
                }
            }
            sendMicState("unmuted");
            if (lastCommand != null && lastCommand.showToast == 1) {
                DensityUtil.showToast(R.string.gaming_audio_unmute_mic);
            }
        }
    }

    /**
     * Reports a closed camera with an empty reason through the same JS bridge path.
     */
    public final void sendClosedState() {
        onCameraState("close", "");
    }

    public final void sendMicState(final String state) {
        final WebViewEx web = webView.get().webView;
        web.mainHandler.post(() -> {
            web.callJsBridgeTwoArgs("onMessage", "cg_mic_state", state);
        });
    }
}

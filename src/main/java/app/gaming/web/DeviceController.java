/*
 * Tracks camera and microphone state for an RTC session and turns permission results into device
 * actions. Two static helpers show a permission prompt whose buttons settle a BackgroundTask: the
 * positive button completes it with true, and the other fails it. Permission results then go to
 * applyVideoPermission or applyAudioPermission. These either run the camera command or unmute the
 * mic, or else warn and report the device as closed or muted. State reports come back through
 * onCameraState, which only logs them.
 */
package app.gaming.web;

import android.app.Activity;
import android.view.View;

import com.netease.android.cloudgame.gaming.R;

import app.log.Logger2;
import common.util.DensityUtil;
import app.mini.PermissionResult;
import app.ui.dialog.DialogFactory;
import app.util.BackgroundTask;
import app.webrtc.client.RtcApi;
import app.webrtc.client.RtcClient;
import app.webrtc.client.helper.CameraCapturer;
import app.webrtc.client.helper.CameraCommand;

public class DeviceController implements CameraCapturer.CameraListener
{
    public RtcApi session;
    public View videoView;
    public volatile boolean cameraClosed;
    /**
     * One Runnable instance is reused each time it is needed, and it calls closeCamera.
     */
    public final Runnable closeRunnable;
    /**
     * These two flags are set through GamingPanelController.setMediaEnabled.
     */
    public volatile boolean videoEnabled;
    public volatile boolean audioEnabled;
    
    public DeviceController() {
        this.cameraClosed = false;
        this.closeRunnable = this::closeCamera;
        this.videoEnabled = true;
        this.audioEnabled = true;
    }
    
    public static void requestCameraPermission(final Activity activity, final BackgroundTask backgroundTask) {
        // Without an activity no dialog can be shown, so the request is treated as granted and the
        // task completes with true.
        if (activity == null) {
            backgroundTask.complete((Object)true);
            return;
        }
        DialogFactory.instance.createDialog(activity, R.string.common_permission_camera_title, R.string.common_permission_camera_request_tip, new AcceptClickListener(backgroundTask), new DenyClickListener(backgroundTask)).show();
    }
    public static void requestAudioPermission(final Activity activity, final BackgroundTask backgroundTask) {
        if (activity == null) {
            backgroundTask.complete((Object)true);
            return;
        }
        DialogFactory.instance.createDialog(activity, R.string.common_permission_audio_title, R.string.common_permission_audio_request_tip, new GrantClickListener(backgroundTask), new DismissClickListener(backgroundTask)).show();
    }
    
    @Override
    public void onCameraState(final String s, final String str) {
        Logger2.log("MobileHandleDevice", "onCameraState", s, str);
    }
    
    /**
     * Returns early once cameraClosed is true. Otherwise it reports close directly when there is
     * no session or capturer.
     */
    public final void closeCamera() {
        if (this.cameraClosed) {
            return;
        }
        final RtcApi session = this.session;
        CameraCapturer cameraCapturer;
        if (session == null) {
            cameraCapturer = null;
        }
        else {
            cameraCapturer = ((RtcClient)session).cameraCapturer;
        }
        if (cameraCapturer != null) {
            final CameraCommand cameraRequest = new CameraCommand();
            cameraRequest.op = "closeCamera";
            // The listener is set before the command runs, so state reports caused by the command
            // reach this object.
            cameraCapturer.listener = this;
            cameraCapturer.handleCommand(cameraRequest);
        }
        else {
            this.onCameraClosed();
        }
    }
    /**
     * A denied permission shows a warning toast and reports the camera closed. A granted one runs
     * the pending command, and a false return from handleCommand is reported as an error state.
     */
    public void applyVideoPermission(final CameraCapturer cameraCapturer, final CameraCommand cameraRequest, final PermissionResult permissionResult) {
        if (!permissionResult.isGranted()) {
            DensityUtil.showWarningToast(R.string.gaming_video_permission_forbid);
            this.onCameraClosed();
        }
        else {
            cameraCapturer.listener = this;
            if (!cameraCapturer.handleCommand(cameraRequest)) {
                this.onCameraState("error", "");
            }
        }
    }
    /**
     * A denied permission warns and reports muted. A granted one unmutes the session's mic when a
     * session exists, and reports unmuted either way.
     */
    public void applyAudioPermission(final PermissionResult permissionResult) {
        if (!permissionResult.isGranted()) {
            DensityUtil.showWarningToast(R.string.gaming_audio_permission_forbid);
            this.reportMicState("muted");
        }
        else {
            final RtcApi session = this.session;
            if (session != null) {
                ((RtcClient)session).setMicMute(false);
            }
            this.reportMicState("unmuted");
        }
    }
    
    /**
     * Reports camera close through the same logging path the capturer uses.
     */
    public final void onCameraClosed() {
        this.onCameraState("close", "");
    }
    
    public final void reportMicState(final String s) {
        Logger2.log("MobileHandleDevice", "onMicState", s);
    }
}

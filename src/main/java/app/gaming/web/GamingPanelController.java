/*
 * Holds the helpers for one game panel and routes their results into the running session. The
 * constructor reads the event callback and runtime request from the session and starts a
 * BusinessHandler. The upload, keyboard and touch helpers are public fields left null here. Upload
 * URLs reach the session as input code 18 and located text as code 13, but only while the frame is
 * attached to a window.
 */
package app.gaming.web;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.gaming.Input.MobileLocalSoftKeyboardView;
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;

import app.gaming.GameSession;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import gaming.touch.ActivityUtils;
import image.upload.ActivityResultListener;

import androidx.core.view.ViewCompat;

public final class GamingPanelController
{
    public final ActivityResultListener gameSetting;
    public final DeviceController deviceController;
    public UploadHandler uploadHandler;
    public LocationHelper textHandler;
    public BusinessHandler businessHandler;
    public MobileLocalSoftKeyboardView.ViewHolder keyboardListener;
    public TouchResizeListener touchHandler;
    public final RuntimeRequest gameInfo;
    
    public GamingPanelController(final View view, final GameSession gameSession) {
        this.deviceController = new DeviceController();
        this.textHandler = null;
        this.businessHandler = null;
        this.keyboardListener = null;
        // The session's event callback is cast, so a callback of any other type throws
        // ClassCastException during construction.
        this.gameSetting = (ActivityResultListener)gameSession.getEventCallback();
        this.gameInfo = gameSession.getRuntimeRequest();
        this.businessHandler = new BusinessHandler(view, gameSession);
    }
    
    /**
     * The event always goes to uploadHandler when one is set. The URL reaches the session only on
     * SUCCESS with a non-empty URL and when the frame is attached.
     */
    public void onUploadResult(final FrameLayout frameLayout, final UploadHandler.UploadEvent uploadEvent) {
        if (this.uploadHandler != null) {
            this.uploadHandler.onUploadEvent(uploadEvent);
        }
        // The attachment check stops a result that arrives after the frame has left the window
        // from reaching the session; the session is looked up from the frame's context.
        if (ViewCompat.isAttachedToWindow((View)frameLayout) && uploadEvent.status == UploadHandler.UploadStatus.SUCCESS && !TextUtils.isEmpty((CharSequence)uploadEvent.url)) {
            ActivityUtils.getGameSession(frameLayout.getContext()).sendInput(18, uploadEvent.url);
        }
    }
    
    public final void showMessage(final FrameLayout frameLayout, final String s) {
        if (!ViewCompat.isAttachedToWindow((View)frameLayout)) {
            return;
        }
        // The LocationHelper is created on the first message and reused for every later one.
        if (this.textHandler == null) {
            this.textHandler = new LocationHelper();
        }
        this.textHandler.startLocating(frameLayout.getContext(), s, (LocationHelper.LocationCallback)new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(final String s) {
                // The check runs again inside the callback because the location can arrive after
                // the frame has been detached.
                if (!ViewCompat.isAttachedToWindow((View)frameLayout)) {
                    return;
                }
                ActivityUtils.getGameSession(frameLayout.getContext()).sendInput(13, (Object)s);
            }
        });
    }
    
    /**
     * Only records the flags on the DeviceController; no device is opened or closed here.
     */
    public void setMediaEnabled(final boolean videoEnabled, final boolean audioEnabled) {
        final DeviceController deviceController = this.deviceController;
        deviceController.videoEnabled = videoEnabled;
        deviceController.audioEnabled = audioEnabled;
    }
}

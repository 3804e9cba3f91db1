/*
 * Wraps one ILightPlay and remembers the view and activity it last rendered into, so the stream
 * can move between views. setRenderTarget passes the activity saved by startPlay, which is null
 * before the first startPlay. stop records the keep time and pauses the stream. captureFrame and
 * getRTInfo read back a picture and the video size.
 */
package com.telderex.micro.session;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.LightPlayView;
import com.telderex.sdk.TaskCallback;

/** The cloud-play session (ILightPlay) and the view it renders into. */
public class RenderSession {
    public final ILightPlay lightPlay;
    public LightPlayView renderTarget;
    public Activity activity;
    /** Seconds the server keeps the session after stop; 0 = end it at once. */
    public int keepSeconds = -1;

    public RenderSession(ILightPlay lightPlay) {
        this.lightPlay = lightPlay;
    }

    public void startPlay(LightPlayView view, Activity activity) {
        this.activity = activity;
        renderTarget = view;
        lightPlay.startPlay(view, activity);
    }

    /** Binds the stream to another view; null unbinds it (small window, screen change). */
    public void setRenderTarget(LightPlayView view) {
        renderTarget = view;
        lightPlay.setRenderTarget(view, activity);
    }

    public void stop(int keepSeconds) {
        // Only recorded here, while the stream is paused; the value stays -1 until stop is first
        // called.
        this.keepSeconds = keepSeconds;
        lightPlay.pauseStream();
    }

    /** The current picture of the render view as a bitmap (result of code 0), or code -1. */
    public void captureFrame(TaskCallback callback) {
        // Read once into a local, so the checks and the draw use the same view even if
        // setRenderTarget runs meanwhile.
        LightPlayView view = renderTarget;
        // A view not yet laid out has zero size, and Bitmap.createBitmap rejects a width or height
        // of 0, so -1 is reported instead.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            callback.onResult(-1, null);
            return;
        }
        // ARGB_8888 takes 4 bytes per pixel; e.g. a 1920 by 1080 view needs 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        callback.onResult(0, bitmap);
    }

    /** Runtime info: frameWidth, frameHeight (0 when no frame yet). */
    public Bundle getRTInfo() {
        Bundle info = new Bundle();
        int[] size = lightPlay.getRealVideoSize();
        // A null array, or one shorter than two, gives 0 for both; e.g. {1280, 720} gives 1280 by
        // 720.
        info.putInt("frameWidth", size != null && size.length > 1 ? size[0] : 0);
        info.putInt("frameHeight", size != null && size.length > 1 ? size[1] : 0);
        return info;
    }
}

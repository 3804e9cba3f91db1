package org.webrtcncg;

import android.content.Context;
import android.view.SurfaceView;

import app.webrtc.client.render.RenderTarget;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */

/** The renderer view: lays out like the real one, draws nothing. */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink, RenderTarget {
    public int rotation = 0;
    public boolean pictureInPicture = false;
    public int frames = 0;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /**
     * init and release keep no EGL state, unlike WebRTC, which sets up and frees its renderer.
     */
    @Override
    public void init(EglBase eglBase) {
    }

    @Override
    public void release() {
    }

    @Override
    public int getRenderRotateDegrees() {
        return rotation;
    }

    @Override
    public void setRenderRotateDegrees(int degrees) {
        rotation = degrees;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        frames++;
    }

    public void clearImage() {
    }

    public void setPictureInPicture(boolean pip) {
        pictureInPicture = pip;
    }
}

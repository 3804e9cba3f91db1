/*
 * Serves as a render target built on a TextureView. It exposes a Surface wrapped around its
 * SurfaceTexture and applies RenderGeometry's matrix to fit the picture to the view. The texture
 * listener, installed on attach and removed on detach, stores the texture size as screen size,
 * wraps each new SurfaceTexture once and reapplies the transform. Size notifications and rotation
 * changes update the geometry and reapply it on the UI thread. init registers this view with
 * RenderManager and release clears it.
 */
package com.netease.android.cloudgame.rtc.render;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import app.webrtc.client.RenderManager;
import app.webrtc.client.render.RenderGeometry;
import app.webrtc.client.render.RenderTarget;
import app.webrtc.client.render.SizeNotifier;

import org.webrtcncg.EglBase;

public class TextureCodecView extends TextureView implements SizeNotifier.SizeListener, RenderTarget {

    /**
     * Written only by the listener, so it stays null until a texture is available; texture
     * destruction resets the tracked texture but not this field.
     */
    public Surface surface = null;

    public final RenderGeometry renderState = new RenderGeometry();

    public TextureCodecView(Context context) {
        super(context, null, 0);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        this.post(() -> {
            renderState.setViewSize(w, h);
            applyTransform();
        });
    }

    @Override
    public void init(EglBase rootEglBase) {
        RenderManager.setTarget(this);
    }


    /**
     * When the geometry gives no matrix, the view keeps its current transform.
     */
    public final void applyTransform() {
        Matrix transform = renderState.getTransform();
        if (transform != null) setTransform(transform);
    }

    @Override
    public int getGameRotation() {
        return renderState.getRotation();
    }

    @Override
    public int getRenderRotateDegrees() {
        return renderState.getRotation();
    }

    @Override
    public void setRenderRotateDegrees(int degrees) {
        renderState.setRotation(degrees);
        this.post(this::applyTransform);
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    public final SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {
        public SurfaceTexture surfaceTexture;

        public final void updateSurface(SurfaceTexture surface) {
            // The update callback fires as texture frames arrive, so this identity check creates a
            // new Surface only for a different texture object, or for the same one after
            // destruction reset the tracker.
            if (this.surfaceTexture != surface) {
                TextureCodecView.this.surface = new Surface(surface);
                this.surfaceTexture = surface;
                RenderManager.instance().log("TextureCodecView", "onSurfaceTextureUpdated:" + surface);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            renderState.screenWidth = width;
            renderState.screenHeight = height;
            updateSurface(surface);
            applyTransform();
            RenderManager.instance().log("TextureCodecView", "onSurfaceTextureAvailable,w:" + width + ",h:" + height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            renderState.screenWidth = width;
            renderState.screenHeight = height;
            updateSurface(surface);
            applyTransform();
            RenderManager.instance().log("TextureCodecView", "onSurfaceTextureSizeChanged,w:" + width + ",h:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Clearing the tracker makes the next texture, even the same object, be wrapped again.
            surfaceTexture = null;
            RenderManager.instance().log("TextureCodecView", "onSurfaceTextureDestroyed" + surface);
            // Returning true tells the framework to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            updateSurface(surface);
        }
    };

    @Override
    public void onAttachedToWindow() {
        // Callbacks are tied to window attachment: the listener is set on each attach and removed
        // after detach.
        setSurfaceTextureListener(surfaceListener);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setSurfaceTextureListener(null);
    }

    @Override
    public void release() {
        RenderManager.setTarget(null);
    }


}

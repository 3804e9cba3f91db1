/*
 * Serves as a TextureView render target that also feeds its surfaces to the super-resolution
 * SRManager. Constructing it installs a tagged logger and enables SRManager. init prepares
 * SRManager with this view as surface provider and then registers the view with RenderManager.
 * Each new SurfaceTexture is wrapped once and passed through setSurface, which stores it and
 * notifies frameCallback. Texture size is stored as screen size and the geometry's transform is
 * reapplied on texture and size events. Texture destruction and release both destroy SRManager.
 */
package com.netease.android.cloudgame.rtc.sr;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.netease.cg.hevc.SRManager;
import com.netease.cg.hevc.Util;

import app.webrtc.client.RenderManager;
import app.webrtc.client.render.RenderGeometry;
import app.webrtc.client.render.RenderTarget;
import app.webrtc.client.render.SizeNotifier;

import org.webrtcncg.EglBase;

public class CodecView extends TextureView implements SRManager.ISurfaceProvider, RenderTarget, SizeNotifier.SizeListener {

    public Surface surface = null;

    public final RenderGeometry renderState = new RenderGeometry();

    /**
     * Receives every Surface passed to setSurface; while it is null, nobody is notified.
     */
    public SRManager.OnSurfaceTextureAvailable frameCallback = null;


    public CodecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These calls act on shared SRManager and Util state, so they run again for each CodecView
        // constructed.
        Util.setLogImpl(new TagLogger("NCG-SR"));
        SRManager.getInst().setEnable(true);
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
        // SRManager receives this view as its surface provider before the view becomes
        // RenderManager's target.
        SRManager.getInst().prepare(getContext(), this);
        RenderManager.setTarget(this);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // The callback is read once into a local, so the null check and the call use the same
        // reference.
        SRManager.OnSurfaceTextureAvailable callback = frameCallback;
        if (callback != null) {
            callback.onTextureChange(surface);
        }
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
            // Identity check: repeated update callbacks for the same texture do not create new
            // surfaces or notify the callback again.
            if (this.surfaceTexture != surface) {
                setSurface(new Surface(surface));
                this.surfaceTexture = surface;
                Util.logD("onSurfaceTextureUpdated:" + surface);
            }
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            renderState.screenWidth = width;
            renderState.screenHeight = height;
            updateSurface(surface);
            applyTransform();
            Util.logD("onSurfaceTextureAvailable,w:" + width + ",h:" + height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            renderState.screenWidth = width;
            renderState.screenHeight = height;
            updateSurface(surface);
            applyTransform();
            Util.logD("onSurfaceTextureSizeChanged,w:" + width + ",h:" + height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // SRManager is destroyed here as well as in release, so both can run for one view.
            SRManager.getInst().destroy();
            // Clearing the tracker makes a returning texture be wrapped and passed to setSurface
            // again.
            surfaceTexture = null;
            Util.logD("onSurfaceTextureDestroyed" + surface);
            // Returning true lets the framework release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            updateSurface(surface);
        }
    };

    @Override
    public void onAttachedToWindow() {
        // The listener is set on each attach and removed after detach, so texture callbacks only
        // arrive while attached.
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
        // Tears down super-resolution before clearing the render target, reversing the order used
        // in init.
        SRManager.getInst().destroy();
        RenderManager.setTarget(null);
    }


    public static class TagLogger implements Util.Logger {

        public TagLogger(String tag) {
        }

    }

}

package com.netease.cg.hevc;

import android.content.Context;
import android.view.Surface;

/* Stand-in for the HEVC super-resolution SDK (com.netease.cg.hevc) that no registry serves: called members only; it renders nothing. */
public final class SRManager {
    public interface ISurfaceProvider {
        Surface getSurface();
    }

    public interface OnSurfaceTextureAvailable {
        void onTextureChange(Surface surface);
    }

    private static final SRManager INST = new SRManager();
    public boolean enabled;
    public ISurfaceProvider provider;

    public static SRManager getInst() {
        return INST;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public void prepare(Context context, ISurfaceProvider provider) {
        this.provider = provider;
    }

    public void destroy() {
        provider = null;
    }
}

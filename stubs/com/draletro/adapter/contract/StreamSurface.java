/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.adapter.contract;

import com.draletro.core.input.TouchDispatcher;
import com.draletro.play.ui.InputCallbacks;

/** A surface the stream is drawn on. */
public interface StreamSurface {
    void init();

    void setDesiredAspectRatio(double ratio);

    void setInputCallbacks(InputCallbacks callbacks);

    void setTouchEventDispatcher(TouchDispatcher dispatcher);

    void updateScaleType(boolean isFullScreen, int videoWidth, int videoHeight);

    void updateWHVideoSize(int width, int height);
}

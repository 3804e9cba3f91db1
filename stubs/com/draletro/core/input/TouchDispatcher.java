/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.input;

/** Maps touches on the surface to the remote screen; told the surface size. */
public class TouchDispatcher {
    public int viewWidth;
    public int viewHeight;

    public void updateViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void onSizeChanged(int width, int height) {
        updateViewSize(width, height);
    }
}

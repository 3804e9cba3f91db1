/* Stand-in for the SDK's renamed WebRTC SurfaceViewRenderer: a SurfaceView the video frames are drawn to. */
package io.xrouter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Plain SurfaceView; WebRTC's renders frames through EGL.
 */
public class SurfaceViewRenderer extends SurfaceView {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

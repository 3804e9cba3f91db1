/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.play.api;

import android.content.Context;
import android.widget.FrameLayout;

/** The view the stream is rendered into. */
public class LightPlayView extends FrameLayout {
    public LightPlayView(Context context) {
        super(context);
    }

    public LightPlayView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Nests one listener contract: a new size is pushed in, while a surface and a rotation value are
 * read back out.
 */
package app.webrtc.client.render;

import android.view.Surface;

public interface SizeNotifier {
    /** A codec render target: it gets the video size and gives the decoder its surface. */
    interface SizeListener {
        void onSizeChanged(int width, int height);

        Surface getSurface();

        int getGameRotation();
    }
}

/*
 * Two concrete sinks implement the library VideoSink interface through this abstract base.
 */
package app.webrtc.client.callbacks;

import org.webrtcncg.VideoFrame;

/** Where the remote video track's frames go. */
public abstract class VideoSink implements org.webrtcncg.VideoSink {
    /** Frames go to the render target RenderManager holds (codec render types). */
    public static final class PlainSink extends VideoSink {
        @Override
        public void onFrame(VideoFrame frame) {
        }
    }

    /** Frames go to the SurfaceViewRenderer set in renderer. */
    public static final class SurfaceSink extends VideoSink {
        public org.webrtcncg.SurfaceViewRenderer renderer;

        /**
         * Synchronized, so frames are handed on one at a time; a frame that arrives while renderer
         * is null is dropped.
         */
        @Override
        public synchronized void onFrame(VideoFrame frame) {
            if (renderer != null) renderer.onFrame(frame);
        }
    }
}

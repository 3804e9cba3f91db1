/*
 * Abstract hooks with no state of their own; implementations decide what each call records.
 */
package app.webrtc.client.render;

/**
 * Frame timing hooks the renderer calls (installed with RenderManager.setMonitor): a frame starts
 * decoding, a frame is drawn, a stats period ends (flush), the stream goes away (release).
 */
public abstract class FrameStats {
    public abstract void onFrameStart();

    public abstract void onFrameRendered();

    public abstract void flush();

    public abstract void release();
}

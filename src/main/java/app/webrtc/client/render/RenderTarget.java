/*
 * The contract of a render view: init with an EglBase, release, and get or set its rotation in
 * degrees.
 */
package app.webrtc.client.render;

import org.webrtcncg.EglBase;

/** A view the stream is drawn into. */
public interface RenderTarget {
    void init(EglBase eglBase);

    void release();

    int getRenderRotateDegrees();

    void setRenderRotateDegrees(int degrees);
}

/*
 * A single static instance holds mutable settings that are read across the client; rtcLogger,
 * target and the frame monitor are volatile for readers on other threads, and the other fields are
 * plain. One SdpFeatures object is shared through sdpFeatures().
 */
package app.webrtc.client;

import com.netease.android.cloudgame.rtc.utils.CGRenderType;

import app.log.Logger2;
import app.webrtc.client.render.SizeNotifier;

/**
 * Process-wide video settings of the stream (set by CGRtcConfig.configRtcApi) and the render
 * target that receives decoded frames.
 */
public final class RenderManager {
    private static final RenderManager INSTANCE = new RenderManager();
    private static final SdpFeatures SDP_FEATURES = new SdpFeatures();

    public volatile RtcLogger rtcLogger;
    public volatile SizeNotifier.SizeListener target;
    public CGRenderType renderType = CGRenderType.DEFAULT_RENDER;
    /** Decoders this client accepts, e.g. "h264,hevc". */
    public String codec = "h264,hevc";
    public boolean debug = false;
    public boolean softwareDecoder = false;
    public boolean apiEnabled = false;
    public boolean secondaryApiEnabled = false;
    public boolean ignoreHasPendingTexture = false;
    public boolean disableDecoderLowLatency = false;
    /**
     * Default bounds keep min 1000 below start 8000 and start below max 20000.
     */
    public int minBitrate = 1000;
    public int startBitrate = 8000;
    public int maxBitrate = 20000;

    /**
     * Set and read through setMonitor and getMonitor; it may be null.
     */
    private volatile app.webrtc.client.render.FrameStats monitor;

    /** Frame timing of the stream (LagStatsMonitor); null when none. */
    public void setMonitor(app.webrtc.client.render.FrameStats stats) {
        monitor = stats;
    }

    public app.webrtc.client.render.FrameStats getMonitor() {
        return monitor;
    }

    /**
     * Always returns the same object, created when the class loads.
     */
    public static RenderManager instance() {
        return INSTANCE;
    }

    public static SdpFeatures sdpFeatures() {
        return SDP_FEATURES;
    }

    public static void setTarget(SizeNotifier.SizeListener listener) {
        INSTANCE.target = listener;
    }

    /** Frames go to the SurfaceViewRenderer's surface unless a codec render target is chosen. */
    public boolean useSurfaceSink() {
        return renderType == CGRenderType.DEFAULT_RENDER;
    }

    public void log(String tag, Object... msg) {
        // Read once into a local, so a logger cleared between the null check and the call cannot
        // throw; with no logger, lines go to Logger2.debug.
        RtcLogger logger = rtcLogger;
        if (logger != null) {
            logger.log(tag, msg);
        } else {
            Logger2.debug(tag, msg);
        }
    }
}

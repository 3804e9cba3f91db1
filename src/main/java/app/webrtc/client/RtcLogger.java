/*
 * An implementation both receives log lines and answers two EGL switches, one of which depends on
 * svc.
 */
package app.webrtc.client;

/** Receives the RTC log and answers the per-device EGL decisions (CGRtcConfig). */
public abstract class RtcLogger {
    public abstract void log(String tag, Object... msg);

    public abstract boolean isEglEnabled(boolean svc);

    public abstract boolean isEgl2CpuEnabled();
}

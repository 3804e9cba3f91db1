package org.webrtcncg;

import android.content.Context;

import org.webrtcncg.audio.AudioDeviceModule;
/* Stand-in for the renamed WebRTC Android build (org.webrtcncg) that no registry serves: called members only; no media. */
public class PeerConnectionFactory {
    /** The field trials given to the last initialize. */
    public static String fieldTrials = "";
    public static boolean initialized = false;

    public static class InitializationOptions {
        public final Context context;
        public final String fieldTrials;
        public final Loggable loggable;
        public final Logging.Severity severity;

        InitializationOptions(Context context, String fieldTrials, Loggable loggable, Logging.Severity severity) {
            this.context = context;
            this.fieldTrials = fieldTrials;
            this.loggable = loggable;
            this.severity = severity;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private String fieldTrials = "";
            private Loggable loggable;
            private Logging.Severity severity = Logging.Severity.LS_INFO;

            Builder(Context context) {
                this.context = context;
            }

            public Builder setFieldTrials(String trials) {
                fieldTrials = trials;
                return this;
            }

            /**
             * Ignores the flag, unlike WebRTC, whose builder turns on its internal tracer at
             * initialize.
             */
            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.severity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(context, fieldTrials, loggable, severity);
            }
        }
    }

    public static class Options {
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    /**
     * Only records options and logging here; WebRTC also loads its native library and applies the
     * field trials.
     */
    public static void initialize(InitializationOptions options) {
        if (options.context == null) {
            throw new IllegalArgumentException("Application context cannot be null for ContextUtils.initialize.");
        }
        ContextUtils.initialize(options.context);
        fieldTrials = options.fieldTrials;
        if (options.loggable != null) Logging.injectLoggable(options.loggable, options.severity);
        else Logging.deleteInjectedLoggable();
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Options options;
        public AudioDeviceModule audioDeviceModule;
        public VideoEncoderFactory encoderFactory;
        public VideoDecoderFactory decoderFactory;

        public Builder setOptions(Options options) { this.options = options; return this; }
        public Builder setAudioDeviceModule(AudioDeviceModule module) { audioDeviceModule = module; return this; }
        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) { encoderFactory = factory; return this; }
        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) { decoderFactory = factory; return this; }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            return new PeerConnectionFactory(this);
        }
    }

    public final Builder config;
    private boolean disposed;

    PeerConnectionFactory(Builder config) {
        this.config = config;
    }

    /**
     * Ignores rtcConfig and gives null once disposed, unlike WebRTC, which throws
     * IllegalStateException.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return disposed ? null : new PeerConnection(observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * The source is ignored; the track is built from the id alone.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public void dispose() {
        disposed = true;
    }
}

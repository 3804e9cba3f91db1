/*
 * Answers a remote WebRTC offer and shows the incoming video in a view that it adds to a
 * ConstraintLayout. attachView must come first: it builds the render view, the EglBase and the
 * answer constraints, and initWebrtc stops early without an EglBase. handleRemoteOffer reads
 * feature flags from the offer and then queues actionWebrtcCreateConnect on the shared executor,
 * which rebuilds the factory and the connection. The answer reaches its callback once ICE
 * gathering completes. hangUp and release queue the close and the destroy on the same executor,
 * and status and stats results reach the UI thread through runOnUi.
 */
package app.webrtc.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.netease.android.cloudgame.rtc.render.DirectSurfaceView;
import com.netease.android.cloudgame.rtc.render.TextureCodecView;
import com.netease.android.cloudgame.rtc.sr.CodecView;
import com.netease.android.cloudgame.rtc.utils.CGRenderType;
import com.netease.cloudgame.rtc.R;

import gaming.touch.ActivityUtils;
import app.webrtc.client.callbacks.AudioRecordCallback;
import app.webrtc.client.callbacks.AudioTrackCallback;
import app.webrtc.client.callbacks.PeerObserverBase;
import app.webrtc.client.callbacks.VideoSink;
import app.webrtc.client.helper.AudioFocusHelper;
import app.webrtc.client.helper.CameraCapturer;
import app.webrtc.client.helper.OfferObserver;
import app.webrtc.client.render.RenderTarget;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtcncg.AudioSource;
import org.webrtcncg.AudioTrack;
import org.webrtcncg.CodecVideoDecoderFactory;
import org.webrtcncg.ContextUtils;
import org.webrtcncg.DefaultVideoDecoderFactory;
import org.webrtcncg.DefaultVideoEncoderFactory;
import org.webrtcncg.EglBase;
import org.webrtcncg.IceCandidate;
import org.webrtcncg.Loggable;
import org.webrtcncg.Logging;
import org.webrtcncg.MediaConstraints;
import org.webrtcncg.MediaStream;
import org.webrtcncg.PeerConnection;
import org.webrtcncg.PeerConnectionFactory;
import org.webrtcncg.SessionDescription;
import org.webrtcncg.SoftwareVideoDecoderFactory;
import org.webrtcncg.SurfaceViewRenderer;
import org.webrtcncg.VideoDecoderFactory;
import org.webrtcncg.VideoTrack;
import org.webrtcncg.audio.AudioDeviceModule;
import org.webrtcncg.audio.JavaAudioDeviceModule;

/**
 * 包装类,用于RTCSDK与标准流程不一样的接口
 */
public final class RtcClient implements RtcApi {
    /**
     * Static and single-threaded, so connect, close and destroy calls from every client run one at
     * a time in the order they were queued. release relies on this so that disposal runs after the
     * close that hangUp queued.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Chosen once per client from RenderManager. onAddStream attaches it to the first remote video
     * track and, for a SurfaceViewRenderer, casts it to the SurfaceSink kind.
     */
    public final VideoSink videoSink = RenderManager.instance().useSurfaceSink() ? new VideoSink.SurfaceSink() : new VideoSink.PlainSink();
    /**
     * Receives the events of every connection this client creates; the one instance is reused
     * across reconnects.
     */
    public final PeerObserver peerObserver = new PeerObserver();
    /**
     * Created in initWebrtc on the executor and read by UI-side calls such as setMicMute and
     * setSpeakerOn, hence volatile; null until the first initWebrtc.
     */
    public volatile AudioDeviceModule audioDeviceModule;
    /**
     * Answer SDP that onIceCandidate inserts candidates into and that onIceGatheringChange filters
     * before sending it through answerCallback.
     */
    public String localSdp = "";
    /**
     * Dimension ratio in the W:H form ConstraintLayout takes, for example 16:9; updateLayoutRatio
     * swaps it when the view is rotated 90 degrees.
     */
    public String videoSize;//for video resize

    public Application application;
    public Activity activity;
    /**
     * applyVolume sets this on every remote audio track, but it only reaches tracks that
     * onAddStream has already stored.
     */
    public double volume = 1.0f;
    /**
     * Set by handleRemoteOffer before the connect is queued, so notifyAnswer finds it when
     * gathering completes.
     */
    public RtcApi.AnswerCallback answerCallback;
    public boolean sdpFlag = false;
    /** Set by the cloud-PC screen before attachView: the stream is a PC desktop. */
    public boolean runtimeMode = false;
    /**
     * 当前连接的状态,通过此判断是启动还是停止
     */
    public volatile boolean connected = false;
    /**
     * 是否已经收到了offer
     */
    public volatile boolean hasRemoteOffer = false;
    /**
     * While true, setSpeakerOn keeps the device speaker on whatever value it is passed.
     */
    public volatile boolean speakerOn = false;
    /**
     * Holds the last value given to setMicMute. initWebrtc passes it to setMicrophoneMute, so a
     * mute set before the module exists takes effect once the module is built.
     */
    public volatile boolean micEnabled = true;
    /**
     * offer中含有sendrecv时为true,需要发送本地音频和摄像头画面
     */
    public volatile boolean sendRecv = false;

    /**
     * Created anew on every attachView and shared by the render view, the video codec factories
     * and the camera capturer.
     */
    public EglBase eglBase;
    public RtcApi.StatusListener statusListener;
    public PeerConnectionFactory peerConnectionFactory;
    /**
     * Receive-audio and receive-video constraints built in attachView and passed to createAnswer.
     */
    public MediaConstraints mediaConstraints;
    public PeerConnection peerConnection;
    public CameraCapturer cameraCapturer;
    public AudioSource audioSource;
    public AudioTrack audioTrack;
    /**
     * Audio tracks of the latest stream from onAddStream; null before any stream arrives.
     */
    public List<AudioTrack> remoteAudioTracks;
    /**
     * Built by the first attachView and kept across later attaches; it is both the View in the
     * layout and the frame target.
     */
    public RenderTarget renderView;
    public AudioFocusHelper audioFocusHelper;

    /**
     * Disposes the camera, the local audio track and source, the connection and the factory in
     * that order, nulling each field so a second call skips it. The camera release has its own
     * catch, so a failure there still lets the rest run. Any other failure is logged and the
     * remaining disposals are skipped. Runs on the executor before each connect and after release.
     */
    public final void actionWebrtcDestroy() {
        try {
            try {
                if (cameraCapturer != null) {
                    cameraCapturer.release();
                }
            } catch (Throwable t) {
                Logging.e("RTCClient", "mCamera.destroy", t);
            }
            if (audioTrack != null) {
                audioTrack.dispose();
                audioTrack = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (peerConnection != null) {
                peerConnection.dispose();
            }
            // Cleared even when it was already null, so later calls see no connection after
            // disposal.
            peerConnection = null;

            if (peerConnectionFactory != null) {
                peerConnectionFactory.dispose();
                peerConnectionFactory = null;
            }
        } catch (Throwable t) {
            Logging.e("RTCClient", "destroyWebrtc fail", t);
        }
        Logging.log(Logging.Severity.LS_INFO, "RTCClient", "destroyWebrtc done");
    }

    public final void applyVolume() {
        if (remoteAudioTracks == null) {
            return;
        }
        RenderManager.instance().log("RTCClient", "volume " + volume);
        for (AudioTrack track : remoteAudioTracks) {
            track.setVolume(volume);
        }
    }

    /**
     * Rebuilds the global WebRTC state for one connection: field trials and logging first, then
     * the codec factories, the audio device module and the factory. It runs from
     * actionWebrtcCreateConnect after handleRemoteOffer has updated sdpFeatures, so it uses the
     * rsFec and dtls values from the current offer. Without an EglBase from attachView it stops
     * after initialize and leaves the factory null.
     */
    public final void initWebrtc() {
        //field trails
        SdpFeatures sdpFeatures = RenderManager.sdpFeatures();
        // Field trials are a run of Name/Value/ pairs. Each feature appends one pair, and
        // extraTrial is appended as it is, so it has to keep that form.
        StringBuilder builder = new StringBuilder("WebRTC-IntelVP8/Enabled/")
                .append("WebRTC-FlexFEC-03/Enabled/WebRTC-FlexFEC-03-Advertised/Enabled/");
        if (sdpFeatures.rsFec) {
            builder.append("WebRTC-RSFEC/Enabled/");
        }
        if (sdpFeatures.spsPpsIdr) {
            builder.append("WebRTC-SpsPpsIdrIsH264Keyframe/Enabled/");
        }
        if (!TextUtils.isEmpty(sdpFeatures.extraTrial)) {
            builder.append(sdpFeatures.extraTrial);
        }
        RenderManager.instance().log("field_trail:", builder);
        //Logging
        Loggable loggable = (message, level, tag) -> RenderManager.instance().log("rtc", tag, message);
        // In debug mode every WebRTC log line goes to RenderManager; otherwise only errors do.
        Logging.Severity severity = RenderManager.instance().debug ? Logging.Severity.LS_VERBOSE : Logging.Severity.LS_ERROR;
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(application)
                .setFieldTrials(builder.toString())
                .setEnableInternalTracer(true)
                .setInjectableLogger(loggable, severity)
                .createInitializationOptions());

        if (eglBase == null) return;
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true,
                false);
        // Any render type other than the default decodes through the codec factory bound to the
        // EglBase. The default type uses the software factory or the default factory, depending on
        // softwareDecoder.
        VideoDecoderFactory decoderFactory = RenderManager.instance().renderType !=
                CGRenderType.DEFAULT_RENDER ?
                new CodecVideoDecoderFactory(eglBase.getEglBaseContext()) :
                RenderManager.instance().softwareDecoder ? new SoftwareVideoDecoderFactory() :
                        new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // handleRemoteOffer sets dtls to true when the offer lacks SAVP, and encryption is then
        // turned off.
        options.disableEncryption = RenderManager.sdpFeatures().dtls;
        audioDeviceModule = JavaAudioDeviceModule.builder(application)
                .setUseHardwareAcousticEchoCanceler(false)
                .setUseHardwareNoiseSuppressor(false)
                .setAudioRecordStateCallback(new AudioRecordCallback())
                .setAudioTrackStateCallback(new AudioTrackCallback())
                .setUseStereoInput(true)
                .setUseStereoOutput(true)
                .setAudioSource(1)
                .createAudioDeviceModule();
        // Recording starts off and is turned on only when setMicMute unmutes.
        audioDeviceModule.setRecordEnabled(false);
        audioDeviceModule.setMicrophoneMute(micEnabled);
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(audioDeviceModule)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
    }


    /**
     * Uses the client's mediaConstraints, so attachView must have built them. Does nothing before
     * a connection exists.
     */
    public void actionWebrtcCreateAnswer() {
        if (peerConnection == null) {
            Logging.w("RTCClient", "mPeerConnection is null,skipping it");
            return;
        }
        peerConnection.createAnswer(new CreateAnswerObserver(this, "createAnswer"), mediaConstraints);
    }


    /**
     * Runs on the executor. Each offer gets a fresh factory and connection: the old ones are
     * destroyed and initWebrtc rebuilds them, and a null factory or connection leaves connected
     * false. With sendRecv, a local audio track and a camera video track are added under one
     * stream label before the offer is applied. A camera failure is only logged, so the connection
     * goes on with audio only.
     */
    public void actionWebrtcCreateConnect(String remote) {
        actionWebrtcDestroy();
        //每次都重新实例化一次
        initWebrtc();
        connected = false;
        if (peerConnectionFactory == null) return;
        peerConnection = peerConnectionFactory.createPeerConnection(ActivityUtils.rtcConfig
                (false), peerObserver);
        if (peerConnection == null) return;
        if (sendRecv) {
            // The bitrate limits come from RenderManager and are set only when local media will be
            // sent.
            peerConnection.setBitrate(RenderManager.instance().minBitrate,
                    RenderManager.instance().startBitrate, RenderManager.instance().maxBitrate);
            List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");

            MediaConstraints constraints = ActivityUtils.mediaConstraints();
            audioSource = peerConnectionFactory.createAudioSource(constraints);
            audioTrack = peerConnectionFactory.createAudioTrack("ARDAMSa0", audioSource);

            audioTrack.setEnabled(true);
            peerConnection.addTrack(audioTrack, mediaStreamLabels);
            //CAMERA
            try {
                cameraCapturer = new CameraCapturer(activity,
                        eglBase, peerConnectionFactory);
                VideoTrack videoTrack = cameraCapturer.createVideoTrack();
                peerConnection.addTrack(videoTrack, mediaStreamLabels);
            } catch (Exception e) {
                RenderManager.instance().log("RTCClient", "CameraDevice addTrack", e);
            }
        }
        // setRemoteDescription is asynchronous, so connected becomes true once the call is issued,
        // not when it succeeds.
        peerConnection.setRemoteDescription(new SetRemoteObserver(this, "setRemote"),
                new SessionDescription(SessionDescription.Type.OFFER, remote));
        connected = true;
    }

    /**
     * Only closes the connection; actionWebrtcDestroy disposes of it later on the same executor.
     */
    public void actionWebrtcClose() {
        if (peerConnection != null) {
            peerConnection.close();
        }
    }

    //api

    @Override
    public View attachView(Activity activity, ConstraintLayout constraintLayout) {
        this.application = activity.getApplication();
        audioFocusHelper = new AudioFocusHelper(application);
        this.activity = activity;
        // The view is built only on the first attach. The render type's ordinal picks a
        // DirectSurfaceView, a CodecView or a TextureCodecView, and any other ordinal gets a
        // SurfaceViewRenderer.
        if (renderView == null) {
            int id = R.id.ncg_webrtc_video_view;
            int index = 0;
            View view;
            RenderTarget target;
            switch (RenderManager.instance().renderType.ordinal()) {
                case 1:
                    DirectSurfaceView dview = new DirectSurfaceView(constraintLayout.getContext());
                    view = dview;
                    target = dview;
                    break;
                case 2:
                    CodecView cview = new CodecView(constraintLayout.getContext(), null, 0);
                    view = cview;
                    target = cview;
                    break;
                case 3:
                    TextureCodecView tview = new TextureCodecView(constraintLayout.getContext());
                    view = tview;
                    target = tview;
                    break;
                default:
                    SurfaceViewRenderer sview = new SurfaceViewRenderer(constraintLayout.getContext());
                    view = sview;
                    target = sview;
                    break;
            }
            view.setId(id);
            // Index 0 puts the video behind the layout's other children. A 0 by 0 size with all
            // four edges tied to the parent makes it fill the parent until updateLayoutRatio adds
            // a ratio.
            constraintLayout.addView(view, index, new ConstraintLayout.LayoutParams(0, 0));
            ConstraintSet set = new ConstraintSet();
            set.clone(constraintLayout);
            set.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            set.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.applyTo(constraintLayout);
            // Clears any constraint set stored on the layout so that the constraints just applied
            // stay in effect.
            constraintLayout.setConstraintSet(null);
            constraintLayout.requestLayout();
            RenderManager.instance().log("render impl", view);

            renderView = target;
        }
        // A new EglBase is made on each attach. The render view is initialised with it, and
        // initWebrtc builds the codec factories on the same context.
        eglBase = EglBase.create();
        renderView.init(eglBase);
        mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                "true"));

        return (View) renderView;
    }

    /**
     * Stops the call, detaches the surface sink from the view, and frees the view and the EglBase
     * on the caller's thread. It then queues the full teardown behind the close that hangUp
     * queued.
     */
    @Override
    public void release() {
        hangUp();
        //这里使用surface而不是videotrack
        // The lock is the same sink monitor onAddStream takes when it sets the renderer.
        if (videoSink instanceof VideoSink.SurfaceSink) {
            VideoSink.SurfaceSink sink = (VideoSink.SurfaceSink) videoSink;
            synchronized (sink) {
                sink.renderer = null;
            }
        }
        try {
            if (renderView != null) {
                renderView.release();
            }
            if (eglBase != null) {
                eglBase.release();
            }
        } catch (Throwable t) {
            Logging.e("RTCClient", "mEglBase release", t);
        }
        // Queued after hangUp's close on the single executor, so disposal comes after the close.
        executor.execute(this::actionWebrtcDestroy);
    }

    /** An SDP step failed: logged, and reported to the status listener as INITFAILED. */
    public final void reportSdpFailure(String tag, String error) {
        RenderManager.instance().log("RTCClient", tag, error);
        runOnUi(() -> {
            if (statusListener != null) statusListener.onStatus("IceConnectionState", "INITFAILED");
        });
    }

    /**
     * Drops the runnable when there is no activity or the activity is finishing, so status and
     * stats callbacks routed through here are then never delivered.
     */
    public final void runOnUi(Runnable runnable) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Unmuting needs RECORD_AUDIO; without it nothing changes and false is returned. The flag is
     * stored even before the module exists. Unmuting also enables recording, while muting leaves
     * recording on once it has been enabled.
     */
    @Override
    public boolean setMicMute(boolean mute) {
        RenderManager.instance().log("RTCClient", "setMicrophoneMute" + mute);
        if (!mute) {
            if (!ActivityUtils.hasPermission(activity, "android.permission.RECORD_AUDIO")) {
                return false;
            }
        }
        micEnabled = mute;
        if (audioDeviceModule == null) {
            return true;
        }
        audioDeviceModule.setMicrophoneMute(mute);

        if (!mute) {
            audioDeviceModule.setRecordEnabled(true);
        }
        return true;
    }

    /**
     * true maps to 90 degrees. The layout ratio is swapped only at the next updateLayoutRatio,
     * which setVideoSize triggers.
     */
    @Override
    public void setRenderRotate(boolean mirror) {
        if (renderView != null) {
            renderView.setRenderRotateDegrees(mirror ? 90 : 0);
        }
    }

    /**
     * With speakerOn set, the device speaker stays on and focus is abandoned when on is true.
     * Otherwise on=true abandons audio focus and on=false requests it, and the speaker follows on.
     * handleRemoteOffer passes false before it queues initWebrtc, so focus is requested only if an
     * earlier initWebrtc left a module; hangUp passes true.
     */
    @Override
    public void setSpeakerOn(boolean on) {
        if (audioDeviceModule == null) {
            return;
        }
        if (speakerOn) {
            audioDeviceModule.setSpeakerOn(true);
            if (on) {
                audioFocusHelper.abandon();
            }
        } else {
            if (on) {
                audioFocusHelper.abandon();
            } else {
                //请求音频焦点
                AudioFocusHelper helper = audioFocusHelper;
                try {
                    if (helper.audioManager != null) {
                        int result;
                        // API 26 and later use an AudioFocusRequest that accepts a delayed gain
                        // and reports changes on the helper's handler; older versions use the
                        // listener form.
                        if (Build.VERSION.SDK_INT >= 26) {
                            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(1)
                                    .setContentType(2).build();
                            AudioFocusRequest request = new AudioFocusRequest.Builder(1)
                                    .setAudioAttributes(attributes)
                                    .setAcceptsDelayedFocusGain(true)
                                    .setOnAudioFocusChangeListener(helper.focusListener, helper.handler)
                                    .build();
                            result = helper.audioManager.requestAudioFocus(request);
                        } else {
                            result = helper.audioManager.requestAudioFocus(helper.focusListener, 3, 1);
                        }
                        Logging.log(Logging.Severity.LS_INFO, AudioFocusHelper.class.getSimpleName(),
                                "is granted:" + (result == 1));
                    }
                } catch (Throwable t) {
                    // A failed focus request is only logged; the speaker is still switched below.
                    Logging.e("AudioFocusHandler", "request", t);
                }
            }
            audioDeviceModule.setSpeakerOn(on);
        }
    }

    /**
     * Ignored before attachView or for an empty size; otherwise the size is stored and applied at
     * once.
     */
    @Override
    public void setVideoSize(String size) {
        if (renderView == null) return;
        if (TextUtils.isEmpty(size)) {
            return;
        }
        videoSize = size;
        updateLayoutRatio();
    }


    /**
     * Reads two features from the offer before anything is queued. dtls becomes true when SAVP is
     * absent. The support_rsfec_version attribute decides rsFec and is cut from the offer, and a
     * keyword found at index 0 counts as absent. Then sendRecv is set, audio focus is requested,
     * and the connect is queued with the edited offer.
     */
    @Override
    public void handleRemoteOffer(String offer, RtcApi.AnswerCallback callback) {
        SdpFeatures sdpFeatures = RenderManager.sdpFeatures();
        //remove interface extension,rsfec
        if (!TextUtils.isEmpty(offer)) {
            //for dtls
            sdpFeatures.dtls = !offer.contains("SAVP");
            String keyWord = ";support_rsfec_version=";
            int index = offer.indexOf(keyWord);
            if (index <= 0) {
                //no support rsfec
                sdpFeatures.rsFec = false;
            } else {
                //检测是否一致
                int start = index + keyWord.length();
                // The value ends at the first CRLF after it, or at an earlier ";" if one comes
                // before that CRLF. Without a CRLF, the first LF or the end of the offer is used.
                int end = offer.indexOf("\r\n", start);
                // In debug mode an offer with no CRLF after the value throws; otherwise the code
                // falls back to LF or to the end of the offer.
                if (end < 0 && RenderManager.instance().debug) {
                    throw new RuntimeException("sdp error:" + offer);
                }
                if (end < 0) {
                    end = offer.indexOf("\n", start);
                }
                if (end < 0) {
                    end = offer.length();
                }
                int semicolon = offer.indexOf(";", start);
                if (semicolon >= 0 && semicolon < end) {
                    end = semicolon;
                }
                // An empty value, as in support_rsfec_version=; , turns rsFec off.
                if (start == end) {
                    sdpFeatures.rsFec = false;
                } else {
                    // protocol stays 0 when the value is not a number; in debug mode that failure
                    // throws instead. For a value of 2, rsFec becomes true when rsfecVersion is 2.
                    int protocol = 0;
                    try {
                        protocol = Integer.parseInt(offer.substring(start, end));
                    } catch (NumberFormatException e) {
                        sdpFeatures.rsFec = false;
                        if (RenderManager.instance().debug) {
                            throw new RuntimeException(e);
                        }
                    }
                    sdpFeatures.rsFec = protocol == sdpFeatures.rsfecVersion;
                }
                // Only the keyword and its value are removed: where the offer has
                // ;support_rsfec_version=3;x=1 followed by CRLF, ;x=1 and the CRLF remain.
                offer = offer.substring(0, index) + offer.substring(end);
            }
        }

        // A sendrecv anywhere in the offer makes this connect send local audio and camera video.
        sendRecv = offer.contains("sendrecv");
        setSpeakerOn(false);
        this.answerCallback = callback;
        String remote = offer;
        //offer到来,创建连接,收到streamAdd,渲染
        executor.execute(() -> actionWebrtcCreateConnect(remote));
        RenderManager.instance().log("RTCClient", "offer" + offer);
    }

    /** Starts the stream from an offer that a page brings; the answer goes to callback, as for the gateway's. */
    public void start(String offer, RtcApi.Callback callback) {
        handleRemoteOffer(offer, callback);
    }

    /**
     * Always releases audio focus through setSpeakerOn(true). The connected flag makes repeated
     * hang-ups queue only one close.
     */
    @Override
    public void hangUp() {
        setSpeakerOn(true);

        if (!connected) {
            return;
        }
        connected = false;
        executor.execute(this::actionWebrtcClose);
    }

    /**
     * Answers with the string null when there is no live connection. Otherwise the stats text
     * arrives on the UI thread, or not at all if runOnUi drops it.
     */
    @Override
    public void getStats(RtcApi.StatsCallback callback) {
        if (peerConnection == null || !connected) {
            callback.onStats("null");
            return;
        }
        peerConnection.getStats(report -> {
            String data = ActivityUtils.statsToString(report);
            runOnUi(() -> callback.onStats(data));
        });
    }

    /**
     * Same as getStats but uses the legacy observer form, where the null argument selects no
     * single track.
     */
    @Override
    public void getStatsReports(RtcApi.StatsCallback callback) {
        if (peerConnection == null || !connected) {
            callback.onStats("null");
            return;
        }
        peerConnection.getStats(reports -> {
            String data = ActivityUtils.statsReportsToString(reports);
            runOnUi(() -> callback.onStats(data));
        }, null);
    }

    /**
     * The result is null without a live connection; otherwise OfferObserver delivers the offer.
     */
    @Override
    public void createOffer(RtcApi.OfferCallback callback) {
        if (peerConnection == null || !connected) {
            callback.onResult(null);
            return;
        }
        peerConnection.createOffer(new OfferObserver(callback), null);
    }

    /**
     * Bridges connection events to the client. It keeps hasRemoteOffer and the render view in step
     * and forwards state names to statusListener on the UI thread. It also stores the remote
     * tracks and, once gathering finishes, builds and sends the answer SDP.
     */
    public class PeerObserver extends PeerObserverBase {

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
            RenderManager.instance().log("RTCClient", "onSignalingChange：" + signalingState);
            // hasRemoteOffer is updated on the UI thread, so it changes only after this callback
            // has returned.
            runOnUi(() -> {
                if (signalingState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
                    hasRemoteOffer = true;
                } else if (signalingState == PeerConnection.SignalingState.CLOSED) {
                    hasRemoteOffer = false;
                    // Clears the last frame once the connection closes, so a stale picture is not
                    // left on screen.
                    if (renderView instanceof org.webrtcncg.SurfaceViewRenderer) {
                        ((org.webrtcncg.SurfaceViewRenderer) renderView).clearImage();
                    }
                }
                if (statusListener == null) return;
                switch (signalingState) {
                    case CLOSED:
                        statusListener.onStatus("SignalingState", "CLOSED");
                        break;
                    case HAVE_LOCAL_OFFER:
                        statusListener.onStatus("SignalingState", "HAVE_LOCAL_OFFER");
                        break;
                    case HAVE_LOCAL_PRANSWER:
                        statusListener.onStatus("SignalingState", "HAVE_LOCAL_PRANSWER");
                        break;
                    case HAVE_REMOTE_OFFER:
                        statusListener.onStatus("SignalingState", "HAVE_REMOTE_OFFER");
                        break;
                    case HAVE_REMOTE_PRANSWER:
                        statusListener.onStatus("SignalingState", "HAVE_REMOTE_PRANSWER");
                        break;
                    case STABLE:
                        statusListener.onStatus("SignalingState", "STABLE");
                        break;
                    default:
                        break;
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection
                                                  .IceConnectionState iceConnectionState) {
            RenderManager.instance().log("RTCClient", "onIceConnectionChange：" + iceConnectionState);
            runOnUi(() -> {
                if (statusListener == null) return;

                // States not listed here are not reported.
                switch (iceConnectionState) {
                    case CLOSED:
                        statusListener.onStatus("IceConnectionState", "CLOSED");
                        break;
                    case NEW:
                        statusListener.onStatus("IceConnectionState", "NEW");
                        break;

                    case CHECKING:
                        statusListener.onStatus("IceConnectionState", "CHECKING");
                        break;
                    case CONNECTED:
                        statusListener.onStatus("IceConnectionState", "CONNECTED");
                        break;
                    case COMPLETED:
                        statusListener.onStatus("IceConnectionState", "COMPLETED");
                        break;
                    case FAILED:
                        statusListener.onStatus("IceConnectionState", "FAILED");
                        break;
                    case DISCONNECTED:
                        statusListener.onStatus("IceConnectionState", "DISCONNECTED");
                        break;
                }
            });
        }

        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            RenderManager.instance().log("RTCClient", "onIceCandidate:" + iceCandidate.sdp);
            //把candidate写到本地sdp的ice-ufrag之前
            localSdp = localSdp.replace("a=ice-ufrag", "a=" + iceCandidate.sdp + "\na=ice-ufrag");

        }


        @Override
        public void onAddStream(MediaStream mediaStream) {
            RenderManager.instance().log("RTCClient", "onAddStream" + mediaStream.videoTracks);
            // Replaces the tracks of any earlier stream and applies the current volume to them at
            // once.
            remoteAudioTracks = mediaStream.audioTracks;
            applyVolume();
            //视频为空,没有收视频流
            if (mediaStream.videoTracks.isEmpty()) return;
            VideoTrack track = mediaStream.videoTracks.get(0);
            VideoSink sink = videoSink;
            if (sink == null) {
                throw new IllegalArgumentException("The VideoSink is not allowed to be null");
            }
            // The sink is attached at most once per track.
            track.addSink(sink);
            // For a SurfaceViewRenderer the sink draws straight into the view. The assignment
            // holds the sink's lock, which release also takes to clear it.
            if (renderView instanceof SurfaceViewRenderer) {
                VideoSink.SurfaceSink surfaceSink = (VideoSink.SurfaceSink) videoSink;
                org.webrtcncg.SurfaceViewRenderer view = (SurfaceViewRenderer) renderView;
                synchronized (surfaceSink) {
                    surfaceSink.renderer = view;
                }
            }
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            RenderManager.instance().log("RTCClient", "onRemoveStream" + mediaStream.videoTracks);
            // Streams without video need no cleanup here, and remoteAudioTracks is left as it was.
            if (mediaStream.videoTracks.isEmpty()) return;
            if (renderView instanceof org.webrtcncg.SurfaceViewRenderer) {
                ((org.webrtcncg.SurfaceViewRenderer) renderView).clearImage();
            }
            VideoTrack track = mediaStream.videoTracks.get(0);
            track.removeSink(videoSink);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
            RenderManager.instance().log("RTCClient", "onIceGatheringChange：" + iceGatheringState.name());
            // Only COMPLETE produces an answer, so the answer carries every gathered candidate in
            // localSdp rather than sending them one by one.
            if (iceGatheringState == PeerConnection.IceGatheringState.COMPLETE) {
                String sdp = localSdp;
                //只支持一种编码时,去掉另一种编码的行
                String codec = RenderManager.instance().codec;
                boolean h265 = codec.contains("hevc");
                boolean h264 = codec.contains("h264");
                // Filtering runs only when exactly one of hevc and h264 is named. For example,
                // codec h264 drops every line containing H265 or 100 nack and keeps the H264
                // lines; a codec naming both, or neither, leaves the SDP unchanged.
                if (h265 ^ h264) {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Splitting on LF keeps each CR, and every kept line gets an LF back,
                    // including the last one.
                    for (String line : sdp.split("\n")) {
                        if (!h264) {
                            if (line.contains("H264") || line.contains("96 nack")) {
                                continue;
                            }
                        }
                        if (!h265) {
                            if (line.contains("H265") || line.contains("100 nack")) {
                                continue;
                            }
                        }
                        stringBuilder.append(line);
                        stringBuilder.append("\n");
                    }
                    sdp = stringBuilder.toString();
                }
                localSdp = sdp;
                // Sent from the UI thread, and dropped if runOnUi finds no running activity.
                runOnUi(this::notifyAnswer);
            }
        }

        /**
         * Logged at error severity so the answer shows even when only errors are logged. Without a
         * callback nothing is sent.
         */
        public void notifyAnswer() {
            Logging.log(Logging.Severity.LS_ERROR, "RTCClient", "answer:" + localSdp);
            if (answerCallback != null) {
                answerCallback.send(localSdp);
            }
        }
    }

    /**
     * Reapplies the video ratio to the render view inside its ConstraintLayout parent; any other
     * parent is left alone. With 90 degrees of rotation the W:H parts are swapped, so 16:9 becomes
     * 9:16. A value without exactly one colon is passed on unchanged.
     */
    public void updateLayoutRatio() {
        if (renderView == null) return;
        View view = (View) renderView;
        ViewParent parent = view.getParent();
        if (!(parent instanceof ConstraintLayout)) return;
        ConstraintLayout layout = (ConstraintLayout) parent;
        ConstraintSet set = new ConstraintSet();
        set.clone(layout);
        int id = view.getId();
        //必须是宽高比例模式
        String ratio = this.videoSize;
        if (!TextUtils.isEmpty(ratio) && renderView != null && renderView.getRenderRotateDegrees() == 90) {
            String[] parts = ratio.split(":");
            if (parts.length == 2) {
                ratio = parts[1] + ":" + parts[0];
            }
        }
        set.setDimensionRatio(id, ratio);
        set.applyTo(layout);
        layout.setConstraintSet(null);
        layout.requestLayout();
    }
}

/*
 * Holds the cloud-delivered configuration as seven references to separate settings objects, each
 * exposed through a plain getter and setter with no validation, so any of them can be null. Three
 * of the fields are deprecated but can still be read and written.
 */
package com.telderex.entity;

/**
 * 云端配置
 */
public class CloudConfig {

    /**
     * 运行限制
     */
    @Deprecated
    private RunningLimit RunningLimit;

    /**
     * 弱网条件
     */
    @Deprecated
    private WeakNetCondition WeakNetCondition;

    /**
     * 游戏流参数
     */
    @Deprecated
    private StreamParams StreamParams;
    /**
     * These four fields carry no deprecation mark and have no initial value, so they stay null
     * until their setters are called.
     */
    private DownloadInfo DownloadInfo;
    private DownloadStrategy DownloadStrategy;
    private VideoQuality VideoQuality;
    private BadGameParams BadGameParams;

    public BadGameParams getBadGameParams() {
        return BadGameParams;
    }

    public DownloadInfo getDownloadInfo() {
        return DownloadInfo;
    }

    public DownloadStrategy getDownloadStrategy() {
        return DownloadStrategy;
    }

    public RunningLimit getRunningLimit() {
        return RunningLimit;
    }

    public StreamParams getStreamParams() {
        return StreamParams;
    }

    public VideoQuality getVideoQuality() {
        return VideoQuality;
    }

    public WeakNetCondition getWeakNetCondition() {
        return WeakNetCondition;
    }

    public void setBadGameParams(BadGameParams BadGameParams) {
        this.BadGameParams = BadGameParams;
    }

    public void setDownloadInfo(DownloadInfo DownloadInfo) {
        this.DownloadInfo = DownloadInfo;
    }

    public void setDownloadStrategy(DownloadStrategy DownloadStrategy) {
        this.DownloadStrategy = DownloadStrategy;
    }

    public void setRunningLimit(RunningLimit RunningLimit) {
        this.RunningLimit = RunningLimit;
    }

    public void setStreamParams(StreamParams StreamParams) {
        this.StreamParams = StreamParams;
    }

    public void setVideoQuality(VideoQuality VideoQuality) {
        this.VideoQuality = VideoQuality;
    }

    public void setWeakNetCondition(WeakNetCondition WeakNetCondition) {
        this.WeakNetCondition = WeakNetCondition;
    }

    @Override
    public String toString() {
        // Concatenates every field, including the deprecated ones; an unset field prints as "null"
        // rather than failing.
        return "CloudConfig{" +
                "RunningLimit=" + RunningLimit +
                ", WeakNetCondition=" + WeakNetCondition +
                ", StreamParams=" + StreamParams +
                ", DownloadInfo=" + DownloadInfo +
                ", DownloadStrategy=" + DownloadStrategy +
                ", VideoQuality=" + VideoQuality +
                ", BadGameParams=" + BadGameParams +
                '}';
    }
}

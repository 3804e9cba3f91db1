/*
 * Measures frame pacing for each reporting period and hands the results to the RTC reporter.
 * onFrameStart times the gap since the previous frame start, sorts it into jank buckets and, after
 * the first frame of a period, into little or big lags with score penalties. onFrameRendered adds
 * the time from frame start to render for the average render time. flush() snapshots the counters
 * into a LagStatsReport, posts it through CGApp to be written into the reporter's rtcProps, and
 * then starts a new period. Nothing is reported while renderReporter is null.
 */
package app.gaming;

import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;

import app.lifecycle.ActivityTracker;
import app.log.LogUtil;
import app.settings.MiniConfig2;
import app.webrtc.client.render.FrameStats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Monitors render statistics: frame time, jank counts, lag detection.
 */
public class LagStatsMonitor extends FrameStats {

    /**
     * Null disables reporting, but flush() still resets the period counters.
     */
    public volatile IRtcReporter renderReporter = null;
    public volatile LagConfig config = new LagConfig();
    /**
     * True at construction and after each flush; the next onFrameStart zeroes the lag counters
     * instead of scoring its gap.
     */
    public volatile boolean firstFrame = true;
    /**
     * Holds the nanoTime of the last frame start and is never reset; flush treats 0 as "no frame
     * seen yet".
     */
    public long lastFrameTime = 0;
    public long totalFrameTime = 0;
    public int frameCount = 0;
    public int littleLagsCount = 0;
    public int bigLagsCount = 0;
    public int littleLagsTime = 0;
    public int bigLagsTime = 0;
    /**
     * Starts each period at 100, drops by the penalties and can go below zero; flush clamps it to
     * 0.
     */
    public int score = 100;
    public int fpsCount = 0;

    /**
     * These jank counters are cleared only by a flush while the app is in the foreground, so
     * background periods add into the next foreground report.
     */
    public int jankCount = 0;
    public int jank1Count = 0;
    public int jank2Count = 0;
    public int jank3Count = 0;
    public int jank4Count = 0;

    /**
     * Holds an immutable snapshot of one period, built in flush() and run later. The jank fields
     * and isSeriousLags are filled in after construction. The reporter must be a RtcReporter
     * because of the casts.
     */
    public static class LagStatsReport implements Runnable {
        public final IRtcReporter rtcReporter;
        public final long renderMs;
        public final long littleLagsCountValue;
        public final long bigLagsCountValue;
        public final long littleLagsTimeValue;
        public final long bigLagsTimeValue;
        public final long currentLagsScore;
        public final long fpsDisplayed;
        public boolean isSeriousLags = false;

        public int jankCount = 0;
        public int jank1Count = 0;
        public int jank2Count = 0;
        public int jank3Count = 0;
        public int jank4Count = 0;

        public LagStatsReport(IRtcReporter reporter, long renderMs, long littleLagsCount,
                               long bigLagsCount, long littleLagsTime, long bigLagsTime,
                               long score, long fps) {
            this.rtcReporter = reporter;
            this.renderMs = renderMs;
            this.littleLagsCountValue = littleLagsCount;
            this.bigLagsCountValue = bigLagsCount;
            this.littleLagsTimeValue = littleLagsTime;
            this.bigLagsTimeValue = bigLagsTime;
            this.currentLagsScore = score;
            this.fpsDisplayed = fps;
        }

        @Override
        public void run() {
            if (rtcReporter == null) {
                return;
            }
            ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.render_ms, renderMs);
            ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.little_lags_count, littleLagsCountValue);
            ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.big_lags_count, bigLagsCountValue);
            ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.little_lags_time, littleLagsTimeValue);
            ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.big_lags_time, bigLagsTimeValue);
            ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.current_lags_score, currentLagsScore);
            ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.is_serious_lags, isSeriousLags);
            ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.fps_displayed, fpsDisplayed);

            int capturedJankCount = jankCount;
            int capturedJank1Count = jank1Count;
            int capturedJank2Count = jank2Count;
            int capturedJank3Count = jank3Count;
            int capturedJank4Count = jank4Count;

            // If serialisation fails, the string stays empty and the jank_count prop is not
            // written.
            String jankCountStr = "";
            try {
                JSONObject jankObj = new JSONObject();
                jankObj.put("jankCount", capturedJankCount);
                jankObj.put("jank1Count", capturedJank1Count);
                jankObj.put("jank2Count", capturedJank2Count);
                jankObj.put("jank3Count", capturedJank3Count);
                jankObj.put("jank4Count", capturedJank4Count);
                jankCountStr = jankObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(jankCountStr)) {
                ((RtcReporter) rtcReporter).rtcProps.put(IRtcReporter.RtcProp.jank_count, jankCountStr);
            }
        }
    }

    /**
     * All times are in nanoseconds. continueTimeNs reads a count of seconds, default 5, giving 5 *
     * 1000 * 1000000 = 5,000,000,000 ns. The 1000L keeps the product in long, because an int would
     * overflow.
     */
    public static class LagConfig {
        public int littleLagsPenalty = -10;
        public int bigLagsPenalty = -50;
        public int littleLagsThresholdNs = 120000000;
        public int bigLagsThresholdNs = 400000000;
        public long continueTimeNs = MiniConfig2.INSTANCE.getInt("mini", "weak_net_senior_continue_time", 5) * 1000L * 1000000L;
        /**
         * A gap longer than this counts as jank, and the buckets below split it further.
         */
        public int fpsFrameTimeNs = 83000000;
        // Jank bucket bounds in ns: 120, 200 and 500 ms
        public int littleLagsMaxNs = 120000000;
        public int bigLagsMaxNs = 200000000;
        public int criticalLagNs = 500000000;

        public LagConfig() {}

        /**
         * Only the two penalties and the two lag thresholds can be overridden. Thresholds are
         * given in ms, so "little_lags_threshold_ms": 150 becomes 150000000 ns. Missing keys keep
         * the defaults, and a null, empty or unparsable string leaves every default in place.
         */
        public LagConfig(String jsonConfig) {
            if (TextUtils.isEmpty(jsonConfig)) {
                return;
            }
            try {
                JSONObject config = new JSONObject(jsonConfig);
                littleLagsPenalty = config.optInt("little_lags_penalty", littleLagsPenalty);
                bigLagsPenalty = config.optInt("big_lags_penalty", bigLagsPenalty);
                littleLagsThresholdNs = config.optInt("little_lags_threshold_ms", 120) * 1000000;
                bigLagsThresholdNs = config.optInt("big_lags_threshold_ms", 400) * 1000000;
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Implements {@link FrameStats#release()}.
     */
    @Override
    public void release() {
        // The counters are left unchanged; only future reports are disabled.
        renderReporter = null;
    }

    /**
     * Implements {@link FrameStats#onFrameRendered()}.
     */
    @Override
    public void onFrameRendered() {
        // lastFrameTime was set by onFrameStart, so this adds the start-to-render time. A frame
        // started at t and rendered at t + 8 ms adds 8 ms.
        long now = System.nanoTime();
        long frameDelta = now - lastFrameTime;
        totalFrameTime = totalFrameTime + frameDelta;
        frameCount++;
    }

    /**
     * Implements {@link FrameStats#onFrameStart()}.
     */
    @Override
    public void onFrameStart() {
        fpsCount++;

        long now = System.nanoTime();
        long frameTime = now - lastFrameTime;
        lastFrameTime = now;

        // With the defaults, a 150 ms gap adds to jankCount and jank2Count, because 120 < 150 <=
        // 200. It also counts as a little lag, because 150 ms >= 120 ms and < 400 ms, costing 10
        // points.
        if (frameTime > config.fpsFrameTimeNs) {
            jankCount++;
        }
        if (frameTime > config.fpsFrameTimeNs && frameTime <= config.littleLagsMaxNs) {
            jank1Count++;
        } else if (frameTime > config.littleLagsMaxNs && frameTime <= config.bigLagsMaxNs) {
            jank2Count++;
        } else if (frameTime > config.bigLagsMaxNs && frameTime <= config.criticalLagNs) {
            jank3Count++;
        } else if (frameTime > config.criticalLagNs) {
            jank4Count++;
        }

        // The gap leading into the first frame of a period still counts toward fps and jank, but
        // never toward the lag counters or the score.
        if (firstFrame) {
            firstFrame = false;
            totalFrameTime = 0;
            frameCount = 0;
            littleLagsCount = 0;
            bigLagsCount = 0;
            littleLagsTime = 0;
            bigLagsTime = 0;
            score = 100;
            return;
        }

        // The big threshold is checked first so each frame counts as one kind of lag at most. A
        // 450 ms gap costs 50 points, while a 200 ms gap costs 10.
        if (frameTime >= config.bigLagsThresholdNs) {
            bigLagsCount++;
            bigLagsTime += frameTime;
            score += config.bigLagsPenalty;
        } else if (frameTime >= config.littleLagsThresholdNs) {
            littleLagsCount++;
            littleLagsTime += frameTime;
            score += config.littleLagsPenalty;
        }
    }

    /**
     * Implements {@link FrameStats#flush()}.
     */
    @Override
    public void flush() {
        IRtcReporter reporter = renderReporter;
        if (reporter != null) {
            LagStatsReport report;
            if (firstFrame) {
                // No frame this period: report one big lag of a full second with score 0.
                report = new LagStatsReport(
                        renderReporter, -1, 0,
                        1, 0, 1000L, 0, fpsCount);
            } else {
                // render_ms is the average in whole milliseconds: 160,000,000 ns over 20 frames
                // gives 160 / 20 = 8. With no rendered frames it is -1.
                report = new LagStatsReport(
                        renderReporter,
                        frameCount <= 0 ? -1 : (totalFrameTime / 1000000) / frameCount,
                        littleLagsCount, bigLagsCount,
                        littleLagsTime / 1000000, bigLagsTime / 1000000,
                        Math.max(score, 0), fpsCount);
                // A log is written only when at least one lag penalty was applied this period.
                if (score < 100) {
                    LogUtil.log("RenderStatistics :low score occur",
                            frameCount, littleLagsCount, littleLagsTime / 1000000,
                            bigLagsCount, bigLagsTime / 1000000, score);
                }
            }

            // isSeriousLags is set only in the foreground and only after at least one frame ever.
            // It needs no frame start for continueTimeNs; with the default, a last frame 6 s ago
            // gives true.
            long idleTime = System.nanoTime() - lastFrameTime;
            if (ActivityTracker.INSTANCE.isForeground()) {
                report.isSeriousLags = (lastFrameTime > 0 && idleTime >= config.continueTimeNs);
                report.jankCount = jankCount;
                report.jank1Count = jank1Count;
                report.jank2Count = jank2Count;
                report.jank3Count = jank3Count;
                report.jank4Count = jank4Count;
                jankCount = 0;
                jank1Count = 0;
                jank2Count = 0;
                jank3Count = 0;
                jank4Count = 0;
            } else {
                // The jank counters are not copied or cleared here and keep adding up.
                report.isSeriousLags = false;
            }

            CGApp.post(report);
        }

        // These are reset even when no reporter is set, so each period's fps count and first-frame
        // reset start fresh.
        fpsCount = 0;
        firstFrame = true;
    }
}

/*
 * Polls WebRTC statistics from the player, wraps each poll in an RtcSample and batches per-second
 * JSON reports for upload. start() resets state, registers the playing-game observer, lag monitor
 * and network observer, then calls run(). run() fetches stats on RtcClient.executor, and the
 * callback posts reportSample onto the main-looper handler while running is true. reportSample
 * runs the one-shot pending task or decoder callback, builds a report against the previous sample,
 * checks for weak network, notifies listeners, flushes at 60 reports and schedules the next run()
 * after 100 or 1000 ms. stop() clears running, cancels the schedule and flushes what is left.
 */
package app.gaming;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.Observer;

import com.netease.android.cloud.push.data.DataGamesPlaying;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.analysis.ReporterImpl;
import com.netease.android.cloudgame.gaming.R;
import com.netease.android.cloudgame.gaming.core.IRtcReporter;
import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.android.cloudgame.gaming.view.notify.NetPoorHandler;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.MiniUtils;

import app.EnhanceSdk;
import app.permission.report.RealGamingRequest;
import app.permission.report.ReportSink;
import app.event.EventBusHolder;
import app.gaming.event.PendingTaskDone;
import app.cloud.client.base.gaming.service.GamingDataStore;
import app.api.ApiPaths;
import gaming.touch.ActivityUtils;
import com.netease.android.cloudgame.gaming.view.notify.CenterToastHandler;
import app.lifecycle.ActivityTracker;
import app.log.Logger;
import com.netease.android.cloud.push.data.DataGamesPlaying.PlayParams;
import app.server.CGService;
import app.push.PushSettings;
import app.core.ServiceLocator;
import app.settings.ConfigFlags;
import app.settings.MiniConfig2;
import app.util.ConnectivityUtils;
import app.util.VersionUtils;
import app.util.CustomizeConfig;
import app.webrtc.client.RenderManager;
import app.webrtc.client.RtcApi;
import app.webrtc.client.RtcClient;
import app.webrtc.client.net.NetStat;
import app.webrtc.client.net.NetworkListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtcncg.NetworkMonitor;

public final class RtcReporter implements Runnable, IRtcReporter {
  /**
   * Built once at class load and sent as "navtive_type" in every report.
   */
  public static final String DEVICE_INFO = Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL;
  public static final Range DEFAULT_RANGE = new Range(41, 66);

  public interface SampleInfo {
  }

  public interface SampleListener {
    void onSample(SampleInfo sample);
  }

  public interface DecoderInfoListener {
    void onDecoderInfo(int decodedWidth, int decodedHeight, String codecName, String decoderName);
  }

  public static final class Range {
    public final int low;
    public final int high;

    public Range(int low, int high) {
      this.low = low;
      this.high = high;
    }
  }

  /**
   * Inner class, so it posts through the outer handler. Its counters carry state across calls, and
   * reportSample calls it at most once per throttled second.
   */
  public final class NetPoorMonitor {

    /**
     * Counts consecutive checks where latency was above the weak_toast_delay threshold. Any check
     * at or below that threshold resets it to 0.
     */
    public int lossCount;
    public int wifiLossCount;
    /**
     * Counts consecutive checks where packet loss was above the weak_toast_loss threshold.
     */
    public int delayCount;
    public int wifiDelayCount;
    /**
     * Wall-clock time of the last play-time accrual. A value of 0 means it has not been set yet.
     */
    public long lastWeakCheckMs = 0;
    /**
     * Once set to true it is not cleared, so play-time accrual stops and the WiFi checks run on
     * every later call.
     */
    public boolean fullSpeedEnabled = false;

    // 连续弱网达到该次数才提示满速下载
    public final int fullSpeedDuration = MiniConfig2.INSTANCE.getInt(
            "mini", "full_speed_download_weak_net_duration", 5);

    // 满速下载提示的延时阈值
    public final int fullSpeedDelayTime = MiniConfig2.INSTANCE.getInt(
            "mini","full_speed_download_weak_net_delay_time", 65);

    // 满速下载提示的丢包阈值
    public final int fullSpeedLossSize = MiniConfig2.INSTANCE.getInt(
            "mini","full_speed_download_weak_net_loss_size", 5);

    /**
     * Invalid samples leave every counter unchanged. The poor-network toast logic runs first, then
     * either play-time accrual (until full speed is enabled) or the WiFi full-speed tip logic.
     */
    public final void checkWeakNet(RtcSample sample) {
      if (!sample.stats.valid) {
        return;
      }

      // These thresholds are reread on every call, so config changes apply to the next check.
      int delayTime = MiniConfig2.INSTANCE.getInt("mini", "weak_toast_delay_time", 3);
      int delay = MiniConfig2.INSTANCE.getInt("mini", "weak_toast_delay", 100);
      int losstime = MiniConfig2.INSTANCE.getInt("mini", "weak_toast_loss_time", 3);
      int loss = MiniConfig2.INSTANCE.getInt("mini", "weak_toast_loss", 1);

      // With defaults, a latency of 120 on three checks in a row takes lossCount to 3 >= delayTime
      // 3 and triggers the event. A latency of 100 or less resets the count to 0.
      lossCount = (sample.stats.latency > delay) ? (lossCount + 1) : 0;
      delayCount = (sample.stats.packetLoss > loss) ? (delayCount + 1) : 0;

      // Both counters are reset before posting, so the event is not reposted on the next check.
      // The event's callback resets them again.
      if (lossCount >= delayTime || delayCount >= losstime) {
        delayCount = 0;
        lossCount = 0;
        handler.post(() -> EventBusHolder.bus.post(new NetPoorHandler.PoorNetEvent(
                () -> {
                  delayCount = 0;
                  lossCount = 0;
                })));
      }

      if (!fullSpeedEnabled) {
        int openDelayTime = MiniConfig2.INSTANCE.getInt("mini", "full_speed_download_weak_net_open_time", 600);
        int timeCount = ConfigFlags.getInt("total_play_time_sec", 0);

        // The first call only records the time, so the first 30 s accrual happens on a later call.
        if (lastWeakCheckMs <= 0) {
          lastWeakCheckMs = System.currentTimeMillis();
        }

        // timeCount is compared before it is incremented, so the flag turns on during the call
        // after the stored total reaches the threshold. With the default of 600, that takes 20
        // accruals of 30.
        if (timeCount >= openDelayTime) {
          fullSpeedEnabled = true;
        } else {
          long curTime = System.currentTimeMillis();
          // A fixed 30 s is added, however long the gap was, and at most one accrual happens per
          // call.
          if (curTime - lastWeakCheckMs > 30 * 1000) {
            timeCount += 30;
            // When ConfigFlags has no preferences yet, the code opens "cg_mini_local" and
            // registers it before writing the total.
            SharedPreferences prefs = ConfigFlags.getPrefs();
            if (prefs == null) {
              prefs = CGApp.getContext().getSharedPreferences("cg_mini_local", 0);
              ConfigFlags.setPrefs(prefs);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("total_play_time_sec", timeCount);
            editor.apply();

            lastWeakCheckMs = curTime;
          }
        }

        // Returns even on the call that enables the flag, so the WiFi checks start on the next
        // call.
        return;
      }

      // Only counts while the network type is "WIFI". Any other type resets the count.
      wifiDelayCount = (sample.stats.latency > fullSpeedDelayTime && "WIFI".equals(ActivityUtils.getNetworkType()))
              ? (wifiDelayCount + 1) : 0;

      wifiLossCount = (sample.stats.packetLoss > fullSpeedLossSize && "WIFI".equals(ActivityUtils.getNetworkType()))
              ? (wifiLossCount + 1) : 0;

      // With defaults, this needs 5 consecutive WiFi checks with latency above 65 or loss above 5.
      // Each guard below returns without resetting the counters, so the condition stays met and
      // the guards are checked again on later calls.
      if (wifiDelayCount >= fullSpeedDuration
              || wifiLossCount >= fullSpeedDuration) {
        if (!MiniConfig2.INSTANCE.getBoolean("mini", "download_office_switch", false)) {
          return;
        }
        if (!ConnectivityUtils.isConnected(CGApp.getContext())) {
          return;
        }
        if (!MiniConfig2.INSTANCE.isFullSpeedDownloadAllowed()) {
          return;
        }
        if (MiniConfig2.INSTANCE.getBoolean("mini_store", "is_download_complete", false)) {
          return;
        }
        if (MiniConfig2.getApkPackage().isEmpty()) {
          return;
        }
        if (MiniUtils.INSTANCE.isPackageAvailable(CGApp.getContext(), MiniConfig2.getApkPackage())) {
          return;
        }
        if (ConfigFlags.isSet("has_show_full_speed_download_tip")) {
          return;
        }

        if (ConfigFlags.isSet("has_enter_full_speed_download_mode")) {
          return;
        }

        // The flag is set before posting, so the guard at 207 stops the tip from being shown again
        // while the flag stays set.
        ConfigFlags.INSTANCE.setFlag("has_show_full_speed_download_tip", true);
        EventBusHolder.bus.post(new CenterToastHandler.CenterToastEvent(
                ExtFunctionsKt.getStringRes(R.string.general_full_speed_info_when_bad_network), 5000L));

        wifiDelayCount = 0;
        wifiLossCount = 0;
      }
    }
  }

  /**
   * Holds one stats snapshot. stats starts as an empty NetStat, so it is not null even if setStats
   * gets null.
   */
  public static final class RtcSample implements SampleInfo {
    public final RtcReporter owner;
    public NetStat stats = new NetStat();
    public Range range;

    public RtcSample(RtcReporter owner) {
      this.owner = owner;
    }

    public void setStats(NetStat info) {
      if (info == null) {
        return;
      }
      stats = info;
    }

    /**
     * State 1 picks the medium colour for "delay" or "lost", and any other state picks the high
     * colour. Any other type returns the normal colour whatever the state is.
     */
    public final int getNetStateColor(String type, int state) {
      if ("delay".equals(type)) {
        return state == 1 ?
                CGApp.getApp().getColor(R.color.gaming_net_state_delay_medium_color)
                :
                CGApp.getApp().getColor(R.color.gaming_net_state_delay_high_color);
      } else if ("lost".equals(type)) {
        return state == 1 ?
                CGApp.getApp().getColor(R.color.gaming_net_state_lost_medium_color)
                :
                CGApp.getApp().getColor(R.color.gaming_net_state_lost_high_color);
      } else {
        return CGApp.getApp().getColor(R.color.gaming_net_state_delay_normal_color);
      }
    }

    /**
     * 根据上一个 RtcSample 计算丢包率和码率，并生成可以提交到服务器的数据
     *
     * @param r    request 数据
     * @param last 上一个 RtcSample
     * @return 可以提交到服务器的数据
     */
    public JSONObject buildReport(RuntimeRequest r, RtcSample last) {
      // The first sample after start has no lastSample, so it yields no report.
      if (last == null || !last.stats.valid || !stats.valid || r == null) {
        return null;
      }

      if (last.stats.valid && stats.valid) {
        // Deltas are clamped at 0. Example: lost goes 10→15 and total goes 1000→1095, so pktsLost
        // is 5, pktsReceived is 100 and packetLoss is 5 (an integer percent).
        long pktsLost = Math.max(stats.packetsLost - last.stats.packetsLost, 0L);
        long pktsReceived = Math.max(stats.packetsTotal - last.stats.packetsTotal, 0L) + pktsLost;
        stats.packetLoss = pktsReceived == 0 ? 0 : (pktsLost * 100L) / pktsReceived;

        // The elapsed time is truncated to whole seconds. Under one second it becomes 0 and
        // stats.bitrate is left as parsed.
        long timeMs = (stats.timeMs - last.stats.timeMs) / 1000L;
        if (timeMs != 0) {
          // Gives Mbit/s truncated to two decimals. Example: 2,621,440 bytes over 2 s gives
          // 2,097,152,000/2/1024/1024 = 1000, then /100.0 = 10.0.
          stats.bitrate = (((stats.bytesReceived - last.stats.bytesReceived) * 8 * 100L) / timeMs) / 1024 / 1024 / 100.0;
        }
      }

      Map<String, Object> reportData = new HashMap<>(20);
      long ts = System.currentTimeMillis();
      reportData.put("create_time", ts / 1000L);
      reportData.put("latency", stats.latency);
      reportData.put("quality", r.quality);
      reportData.put("bandwidth", r.bandwidth);
      reportData.put("region", r.region);
      reportData.put("fps_received", stats.fpsReceived);
      reportData.put("fps_decoded", stats.fpsDecoded);
      reportData.put("fps_output", stats.fpsOutput);
      reportData.put("nackCount", stats.nackCount);
      reportData.put("navtive_network", ActivityUtils.getNetworkType());
      reportData.put("navtive_type", DEVICE_INFO);
      reportData.put("navtive_decoder", stats.decoder);
      reportData.put("game_code", r.gameCode);
      reportData.put("bitrate", stats.bitrate);
      // Uses the monotonic clock for download rate, so wall-clock changes do not affect it.
      long curTimeMs = SystemClock.elapsedRealtime();
      Long downloadProgress = owner.getProp(RtcProp.download_progress);
      Long lastDownloadProgress = owner.getProp(RtcProp.last_download_progress);
      Long lastDownloadTimeMs = owner.getProp(RtcProp.last_download_time);
      // Stores the current progress and time for the next call. The previous values were already
      // read into locals.
      owner.rtcProps.put(RtcProp.last_download_progress, downloadProgress);
      owner.rtcProps.put(RtcProp.last_download_time, curTimeMs);
      double downloadBitrate = 0.0d;
      // Skipped when no earlier progress is recorded or time has not advanced. Example: progress
      // up by 10,485,760 over 2000 ms gives 5 after /1024/1024, ×8 = 40, rounded to two decimals
      // as 40.0.
      if (lastDownloadProgress > 0 && curTimeMs > lastDownloadTimeMs) {
        downloadBitrate = Math.round(
                (downloadProgress - lastDownloadProgress) / ((curTimeMs - lastDownloadTimeMs) / 1000.0)
                        / 1024.0 / 1024.0 * 8.0 * 100.0) / 100.0;
      }
      reportData.put("d_bitrate", downloadBitrate);
      reportData.put("packet_loss", stats.packetLoss);
      reportData.put("user_id", owner.userId);

      // A positive RTT is reported once and then replaced with -1. That value is an Integer, so
      // getProp reads it back as 0, and -1 is reported until a new Long arrives.
      long airLatency = owner.getProp(RtcProp.air_rtt);
      if (airLatency > 0) {
        owner.rtcProps.put(RtcProp.air_rtt, -1);
      } else {
        airLatency = -1;
      }
      reportData.put("air_rtt", airLatency);
      reportData.put("cur_delay", stats.curDelay);
      reportData.put("decode_ms", stats.decodeMs);
      reportData.put("jitter_ms", stats.jitterMs);
      reportData.put("render_ms", owner.getProp(RtcProp.render_ms));
      // 卡顿相关统计
      reportData.put("ll_count", owner.getProp(RtcProp.little_lags_count));
      reportData.put("bl_count", owner.getProp(RtcProp.big_lags_count));
      reportData.put("ll_ms", owner.getProp(RtcProp.little_lags_time));
      reportData.put("bl_ms", owner.getProp(RtcProp.big_lags_time));
      reportData.put("cl_score", owner.getProp(RtcProp.current_lags_score));
      reportData.put("offer_ip", owner.offerIp);
      reportData.put("play_id", owner.playId);
      reportData.put("platform", "android-mobile-apk");
      reportData.put("play_time", (ts - startTimeMillis) / 1000L);
      reportData.put("fps_displayed", owner.getProp(RtcProp.fps_displayed));
      reportData.put("rtc_session", owner.rtcSession);
      // Bytes are converted to MiB by dividing by 1048576 and truncating to int.
      reportData.put("app_memory", (int) (DevicesUtils.getAppMemory() * 1.0 / 1048576));
      long sysMem = 0;
      try {
        ActivityManager activityManager = (ActivityManager) CGApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        // Used memory is total minus available. It stays 0 if the query throws.
        sysMem = outInfo.totalMem - outInfo.availMem;
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      reportData.put("sys_memory", (int) (sysMem * 1.0 / 1048576));
      // The target is 60 on high-refresh displays and 30 otherwise.
      int targetFps = ActivityUtils.isHighRefreshRate(CGApp.getContext()) ? 60 : 30;
      reportData.put("target_fps", targetFps);
      int battery = 0;
      try {
        Intent intent;
        try {
          // A null receiver returns the sticky battery broadcast without registering anything. The
          // battery value stays 0 if no intent comes back.
          intent = CGApp.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception exception) {
          Logger.logThrowable(exception);
          intent = null;
        }
        if (intent != null) {
          battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
      } catch (Exception exception) {
        Logger.logError(exception);
      }
      reportData.put("battery", battery);
      reportData.put("app_ver", VersionUtils.getVersionName());
      // remote_encoder is added only when a playing game with params exists. A null encoder is
      // sent as "".
      DataGamesPlaying playing = ServiceLocator.getService(
              "gaming", GamingDataStore.class).getPlayingGame().getValue();
      if (playing != null) {
        PlayParams playParams = playing.params;
        if (playParams != null) {
          reportData.put("remote_encoder", playParams.encoder == null ? "" : playParams.encoder);
        }
      }
      // Expects the prop to be a JSON string. Other types are skipped, and a malformed string adds
      // none of the jank fields.
      Object jankJson = owner.rtcProps.get(IRtcReporter.RtcProp.jank_count);
      if (jankJson instanceof String) {
        try {
          JSONObject jankCount = new JSONObject((String) jankJson);
          reportData.put("jank", jankCount.optInt("jankCount"));
          reportData.put("jank1", jankCount.optInt("jank1Count"));
          reportData.put("jank2", jankCount.optInt("jank2Count"));
          reportData.put("jank3", jankCount.optInt("jank3Count"));
          reportData.put("jank4", jankCount.optInt("jank4Count"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      reportData.put("video_res", stats.width + "x" + stats.height);
      return new JSONObject(reportData);
    }
  }


  public final NetPoorMonitor netPoorMonitor = new NetPoorMonitor();
  /**
   * Shared property bag read through getProp and buildReport. buildReport also writes the download
   * and air_rtt entries back into it.
   */
  public final ArrayMap<RtcProp, Object> rtcProps = new ArrayMap<>();

  /**
   * Volatile because it can be set from other threads. It runs once, on the first sample that has
   * received frames.
   */
  public volatile Runnable pendingTask;
  /**
   * One-shot: it is cleared after the first sample with a positive decoded width.
   */
  public volatile DecoderInfoListener statsListener;
  /**
   * Gates both posting from the stats callback and processing in reportSample.
   */
  public volatile boolean running = false;
  /**
   * The video size last applied, kept as strings and compared with incoming stats to detect a
   * change.
   */
  public String videoWidth = "0";
  public String videoHeight = "0";
  /**
   * The stats time of the last built report, which throttles reports to one per 1000 ms of sample
   * time.
   */
  public double lastSampleTime;
  public String userId;
  public RuntimeRequest request;
  /**
   * The immediately preceding sample is the baseline for the next report, and it can be only 100
   * ms older.
   */
  public RtcReporter.RtcSample lastSample = null;
  public Observer<DataGamesPlaying> playingObserver;
  public String traceId = "";
  public String lockId = "";
  public String offerIp = "";
  public String playId = "";
  public String rtcSession = "";
  public RtcApi player;
  public final NetworkListener networkListener = new NetworkListener();
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Replaced by a new array after each flush.
   */
  public JSONArray pendingReports = new JSONArray();

  /**
   * A HashSet, so adding the same listener twice keeps one entry and the call order is
   * unspecified.
   */
  public final HashSet<SampleListener> listeners = new HashSet<>(2);

  @Deprecated
  public final void setTraceId(String traceId) {
    // A null argument leaves the current traceId unchanged.
    if (traceId != null) {
      this.traceId = traceId;
    }
  }

  public final void setPendingTask(Runnable pendingTask) {
    this.pendingTask = pendingTask;
  }

  public final void setStatsListener(DecoderInfoListener statsListener) {
    this.statsListener = statsListener;
  }

  /**
   * running is cleared first, so an in-flight stats callback does not post and an already-posted
   * reportSample returns early. removeCallbacks then cancels the next scheduled poll, and the
   * remaining batch is flushed.
   */
  public final void stop() {
    running = false;
    handler.removeCallbacks(this);
    statsListener = null;
    pendingTask = null;
    unsubscribePlaying();
    if (RenderManager.instance().getMonitor() != null) {
      RenderManager.instance().getMonitor().release();
    }
    RenderManager.instance().setMonitor(null);
    flushReports();
    NetworkMonitor.getInstance().removeObserver(networkListener);
  }

  public final void start(RuntimeRequest r, RtcApi rtcApi) {
    // Returns without changing state unless both arguments are present and the request is ready.
    if (rtcApi == null || r == null || !r.isReady()) {
      return;
    }

    // Clearing the baseline means the first report after a restart needs two fresh samples.
    lastSample = null;
    running = true;
    this.request = r;
    this.player = rtcApi;
    userId = PushSettings.getInstance().getUid();

    // Removes any earlier registration before observing again. The observer is created once and
    // reused across restarts.
    unsubscribePlaying();
    if (playingObserver == null) {
      playingObserver = new Observer<DataGamesPlaying>() {
        @Override
        public void onChanged(DataGamesPlaying dataGamesPlaying) {
          // lockId becomes the lock's external IP, or "" when the game, lock detail or IP is
          // missing or empty.
          lockId = dataGamesPlaying == null || dataGamesPlaying.lockDetail == null ? ""
                  : ExtFunctionsKt.orDefaultIfEmpty(dataGamesPlaying.lockDetail.externalIp, "");
        }
      };
    }

    ServiceLocator.getService("gaming", GamingDataStore.class).getPlayingGame().observeForever(playingObserver);

    String configStr = CustomizeConfig.INSTANCE.getCustomConfig("generic_config", "benchmark_config", "");
    Logger.log("RenderStatistics", configStr);
    // The lag monitor gets its config from the "benchmark_config" string and this reporter, then
    // replaces any monitor in RenderManager.
    final LagStatsMonitor monitor = new LagStatsMonitor();
    LagStatsMonitor.LagConfig config = new LagStatsMonitor.LagConfig(configStr);
    monitor.renderReporter = this;
    monitor.config = config;
    RenderManager.instance().setMonitor(monitor);

    // 监听网络状态改变的情况
    NetworkMonitor.getInstance().removeObserver(networkListener);
    // Removing first keeps a repeated start from adding the listener twice.
    NetworkMonitor.getInstance().addObserver(networkListener);

    ActivityUtils.deviceInfo = DevicesUtils.getDeviceInfo();

    // Polls immediately instead of waiting for the first delay.
    run();
  }

  /**
   * Runs on the main-looper handler. Invalid or background samples are not processed, but polling
   * is still rescheduled after 1000 ms.
   */
  public void reportSample(RtcReporter.RtcSample sample) {
    if (!running) {
      return;
    }
    boolean hasDecoder = false;
    if (sample.stats.valid && ActivityTracker.INSTANCE.isForeground()) {
      hasDecoder = handleSample(sample);
      // report per second
      if (sample.stats.timeMs - lastSampleTime >= 1000) {
        lastSampleTime = sample.stats.timeMs;
        // The report compares against lastSample before that field is replaced below.
        JSONObject report = sample.buildReport(request, lastSample);
        if (report != null) {
          pendingReports.put(report);
          CGApp.runBlock(() -> {
            Logger.logFormat("RtcReporter", "fps_received:%d, fps_decoded:%d, fps_output:%d, fps_displayed:%d",
                    report.optInt("fps_received"),
                    report.optInt("fps_decoded"),
                    report.optInt("fps_output"),
                    report.optInt("fps_displayed"));
          });
        }
        // Runs once per throttled second, even when no report could be built.
        netPoorMonitor.checkWeakNet(sample);
      }
      lastSample = sample;
      notifyListeners(sample);

      // At one report per second, 60 entries is roughly one minute of data.
      if (pendingReports.length() >= 60) {
        // upload every min
        flushReports();
      }
    }
    // Removing first keeps only one poll scheduled at a time.
    handler.removeCallbacks(this);
    handler.postDelayed(this, hasDecoder ? 100 : 1000);
  }

  // 返回 true 时以更短的间隔再次采样
  public final boolean handleSample(RtcReporter.RtcSample sample) {
    // The pending task comes first. Until frames are received it returns true to keep fast
    // polling. Then it runs once, posts PendingTaskDone and sets GameStateFlags.enabled.
    if (pendingTask != null) {
      if (sample.stats.fpsReceived <= 0) {
        return true;
      }
      // The volatile is read once into a local because stop() may clear it between the check and
      // the read, which is why the null check follows.
      Runnable task = pendingTask;
      pendingTask = null;
      if (task != null) {
        task.run();
      }
      EventBusHolder.bus.post(new PendingTaskDone());
      GameStateFlags.enabled = true;
      return true;
    }

    // The decoder callback waits until the width parses as positive. It then fires once, with
    // H264, H265 and VP8 mapped to lowercase names and any other codec sent as "".
    if (statsListener != null) {
      NetStat stats = sample.stats;
      int width = stats.parseSize(stats.width);
      if (width <= 0) {
        return true;
      }

      DecoderInfoListener listener = statsListener;
      statsListener = null;
      if (listener != null) {
        int height = stats.parseSize(stats.height);
        String codec = stats.codec;
        String remoteEncoder = "";
        if (!TextUtils.isEmpty(codec)) {
          switch (codec) {
            case "H264":
              remoteEncoder = "avc";
              break;
            case "H265":
              remoteEncoder = "hevc";
              break;
            case "VP8":
              remoteEncoder = "vp8";
              break;
          }
        }

        listener.onDecoderInfo(width, height, remoteEncoder, stats.decoder);
        // Returning false sends polling back to the 1000 ms interval.
        return false;
      }
    }

    return false;
  }

  /**
   * Called only for pc requests. A change is sent as "W:H" on the SimpleHttp main handler, and
   * player is read when that post runs.
   */
  public final void applyVideoSize(NetStat info) {
    if (info == null || !info.valid) {
      return;
    }

    boolean change = !videoWidth.equals(info.width) || !videoHeight.equals(info.height);
    if (change) {
      videoWidth = info.width;
      videoHeight = info.height;
      String resolution = videoWidth + ":" + videoHeight;
      SimpleHttp.instance.mainHandler.post(() -> {
        RtcApi player = this.player;
        if (player != null) {
          ((RtcClient) player).setVideoSize(resolution);
          Logger.logValue("apply video change", resolution);
        }
      });
    }
  }

  public final void addListener(SampleListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  public final void removeListener(SampleListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  public final void notifyListeners(RtcSample sample) {
    if (listeners.isEmpty()) {
      return;
    }
    for (SampleListener listener : listeners) {
      if (listener != null) {
        listener.onSample(sample);
      }
    }
  }

  /**
   * Does nothing when empty. Otherwise it sends the whole batch as one POST to the test or
   * production stats URL. The array is replaced whether or not a request was posted.
   */
  public final void flushReports() {
    if (!(pendingReports.length() > 0)) {
      return;
    }

    // report to server
    ReportSink reporter = EnhanceSdk.getReporter();
    String jsonArr = pendingReports.toString();
    ReporterImpl reporterImpl = (ReporterImpl) reporter;
    String host = CGService.select.isTest
            ? ApiPaths.instance.statsTestUrl
            : ApiPaths.instance.statsUrl;
    Handler reportHandler = reporterImpl.handler;
    if (reportHandler != null) {
      reportHandler.post(new RealGamingRequest(reporterImpl, host, "POST", jsonArr));
    }
    pendingReports = new JSONArray();
  }

  public final void unsubscribePlaying() {
    if (playingObserver != null) {
      GamingDataStore store = ServiceLocator.getService("gaming", GamingDataStore.class);
      store.getPlayingGame().removeObserver(playingObserver);
    }
  }

  /**
   * Does not return null. A missing or non-Long value, including an Integer, reads as 0.
   */
  public Long getProp(RtcProp prop) {
    Object value = rtcProps.get(prop);
    if (value instanceof Long) {
      return (Long) value;
    }
    return 0l;
  }

  @Override
  public final void run() {
    // With no player nothing is fetched or posted, so the polling chain ends here.
    RtcApi player = this.player;
    if (player == null) {
      return;
    }

    RtcClient client = (RtcClient) player;
    // Stats are fetched on RtcClient.executor. The callback parses them into a new sample and may
    // apply the video size right there.
    RtcClient.executor.execute(() -> client.getStats(data -> {
      NetStat netStat = NetStat.parse(data);
      RtcReporter.RtcSample rtcSample = new RtcSample(RtcReporter.this);
      rtcSample.setStats(netStat);
      Runnable task = () -> RtcReporter.this.reportSample(rtcSample);

      RuntimeRequest runtimeRequest = request;
      if (runtimeRequest != null && runtimeRequest.pc) {
        applyVideoSize(netStat);
      }

      // Posts only while running, so after stop() the callback schedules nothing more.
      if (running) {
        handler.post(task);
      }
    }));
  }
}

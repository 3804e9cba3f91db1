/*
 * Samples a downloader's speed once a second into a buffer and, every minute and once more on
 * release, turns the buffered samples into a compact JSON object sent as a DOWNLOADING event under
 * speed_kbps. start creates one Timer that runs both the sampling and reporting tasks, and release
 * cancels it and hands a final report to the disk IO executor. mSpeeds is the state shared by
 * update and report, and each report empties it.
 */
package com.telderex.statistics;

import android.os.Bundle;

import com.telderex.interfaces.IDownloader;
import com.telderex.sdk.EventTrack;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.LogUtil;

public class DownloadSpeedMonitor {
    private static final String TAG = "YIKE.DownloadSpeedMonitor";
    private final IDownloader mDownloader;
    /**
     * One entry per second since the last report; report copies and clears it.
     */
    private final ArrayList<Integer> mSpeeds = new ArrayList();
    /**
     * Null before start and after release, so start after release builds a new Timer.
     */
    private Timer mTimer;

    public DownloadSpeedMonitor(IDownloader downloader) {
        this.mDownloader = downloader;
    }

    private void report() {
        if (!this.mSpeeds.isEmpty()) {
            // The copy is reported while the live list starts a new batch.
            ArrayList speeds = new ArrayList(this.mSpeeds);
            this.mSpeeds.clear();
            try {
                // Consecutive equal samples are merged under one "start-end" index key.
                JSONObject result = new JSONObject();
                // runEnd is never reset, but when a new run begins it is at most index minus one,
                // below the new runStart, so a one-sample run gets a single-index key; e.g.
                // [8,8,16,8] gives {"0-1":8,"2":16,"3":8}.
                int runStart = 0;
                int runEnd = 0;
                int current = (Integer) speeds.get(0);
                int index = 1;
                while (index < speeds.size()) {
                    int next = (Integer) speeds.get(index);
                    if (current == next) {
                        runEnd = index;
                    } else {
                        String key = runStart < runEnd ? runStart + "-" + runEnd : String.valueOf(runStart);
                        runStart = index;
                        result.put(key, current);
                    }
                    index++;
                    current = next;
                }
                String lastKey = runStart < runEnd ? runStart + "-" + runEnd : String.valueOf(runStart);
                result.put(lastKey, current);
                String json = result.toString();
                LogUtil.d(TAG, json);
                Bundle bundle = new Bundle();
                bundle.putString("speed_kbps", json);
                EventTrack.event(EventBuilder.DOWNLOADING, bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void update() {
        IDownloader downloader = this.mDownloader;
        if (downloader != null) {
            // The reading is multiplied by 8 before storing, e.g. 125 becomes 1000; this is the
            // number reported.
            this.mSpeeds.add(Integer.valueOf(downloader.getRealSpeedKBps() * 8));
        }
    }

    public void release() {
        LogUtil.d(TAG, "release");
        Timer timer = this.mTimer;
        if (timer != null) {
            timer.cancel();
            this.mTimer = null;
        }
        // Cancelling stops further sampling, and this flushes the samples gathered since the last
        // minute report.
        AppExecutors.diskIO().execute(() -> report());
    }

    public void start() {
        LogUtil.d(TAG, "start");
        // Repeated start calls are no-ops until release clears mTimer.
        if (this.mTimer == null) {
            this.mTimer = new Timer();
            // Sampling begins at once and repeats every 1000 ms; reporting first fires after 60 s
            // and then every 60 s, so a full report covers about 60 samples keyed 0 to 59.
            this.mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    DownloadSpeedMonitor.this.update();
                }
            }, 0, 1000);
            this.mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    DownloadSpeedMonitor.this.report();
                }
            }, 60000, 60000);
        }
    }
}

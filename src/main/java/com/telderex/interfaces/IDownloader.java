/*
 * Contract for a downloader. initDownloadInfo takes the game package, cloud configuration and test
 * flag; start, pause, resume, stop and release control the transfer; the getters report speed,
 * sizes and elapsed time; the report methods take network measurements.
 */
package com.telderex.interfaces;

import com.telderex.entity.CloudConfig;
import com.telderex.entity.GameApk;

public interface IDownloader {
    void initDownloadInfo(GameApk gameApk, CloudConfig cloudConfig, boolean isTest);

    void fullDownload();

    void start();

    void stop();

    void pause();

    void resume();

    void release();

    boolean isDownloading();

    void onActivityOnPause();

    void onActivityOnResume();

    void setSpeed(int speed);

    int getAverageSpeedKBps();

    int getRealSpeedKBps();

    long getCurrentSize();

    long getTotalSize();

    long getTakeTimeMs();

    void reportLossRate(int lossRate);

    void reportRtcRtt(int rtt, int sRtt);

}

/*
 * Names the analytics events as string constants and builds the parameter Bundles that go with
 * them. Each factory returns a new Bundle holding fixed key names, so the keys here are what the
 * analytics backend receives. The constant values, not the constant names, are what is sent, and a
 * few differ from their names.
 */
package com.telderex.statistics;

import android.os.Bundle;

public class EventBuilder {
    public static final String APP_ERROR = "app_error";
    public static final String APP_HEARTBEATS = "app_heartbeats";
    public static final String CONVERT_FAIL = "convert_fail";
    public static final String CONVERT_READY = "convert_ready";
    /**
     * Sent by DownloadSpeedMonitor with its per-minute speed JSON.
     */
    public static final String DOWNLOADING = "downloading";
    public static final String DOWNLOAD_EIGHTY = "download_eighty";
    public static final String DOWNLOAD_FAIL = "download_fail";
    public static final String DOWNLOAD_FORTY = "download_forty";
    public static final String DOWNLOAD_PAUSE = "download_pause";
    public static final String DOWNLOAD_RESUME = "download_resume";
    public static final String DOWNLOAD_SIXTY = "download_sixty";
    public static final String DOWNLOAD_START = "download_start";
    public static final String DOWNLOAD_START_FAIL = "download_start_fail";
    public static final String DOWNLOAD_START_SUCCESS = "download_start_success";
    /**
     * The value differs from the constant name; changing a value changes the event name the
     * backend sees.
     */
    public static final String DOWNLOAD_SUCCESS = "download_completed";
    public static final String DOWNLOAD_TWENTY = "download_twenty";
    public static final String GAME_ERROR = "game_error";
    public static final String GAME_EXIT = "game_exit";
    public static final String GAME_PLAY = "game_play";
    public static final String GAME_QUEUE_FINISHED = "game_queue_finished";
    public static final String GAME_QUEUE_START = "game_queue_start";
    public static final String GAME_START = "game_start";
    /**
     * Values such as this one, networktype and uesrgroup are sent exactly as written.
     */
    public static final String INSTALL_START = "installstart";
    public static final String INSTALL_SUCCESS = "install_completed";
    public static final String NETWORK_TYPE = "networktype";
    public static final String NET_NONWIFI = "net_nonwifi";
    public static final String NET_OUTAGE = "net_outage";
    public static final String NET_RECOVERY = "net_recovery";
    public static final String NET_WIFI = "net_wifi";
    public static final String RECEIVE_MESSAGE = "message_receive";
    public static final String SDK_INIT = "sdk_init";
    public static final String SEND_MESSAGE = "message_send";
    public static final String TINKER_FLOW = "tinker_flow";
    public static final String TOGGLE_BACKGROUND = "toggle_background";
    public static final String TOGGLE_FOREGROUND = "toggle_foreground";
    public static final String UNZIP_FAIL = "unzip_fail";
    public static final String USER_GROUP = "uesrgroup";

    /**
     * Here the caller supplies reason_string, unlike the other reason factories, which derive it
     * from the int.
     */
    public static Bundle createDownloadFail(int reason, String reasonString) {
        Bundle bundle = new Bundle();
        bundle.putInt("reason_int", reason);
        bundle.putString("reason_string", reasonString);
        return bundle;
    }

    public static Bundle createDownloadPause(int reason, int percent, int timeMin, int speedKbps) {
        Bundle bundle = new Bundle();
        bundle.putInt("reason_int", reason);
        // reason_string is just the int as text, e.g. reason 3 gives "3"; createGameExit and
        // createGameLoginFail do the same.
        bundle.putString("reason_string", String.valueOf(reason));
        bundle.putInt("percent", percent);
        bundle.putInt("time_min", timeMin);
        // An int under speed_kbps here, while the DOWNLOADING event puts a JSON string under the
        // same key.
        bundle.putInt("speed_kbps", speedKbps);
        return bundle;
    }

    public static Bundle createDownloadProgress(int speedKbps, int timeMin) {
        Bundle bundle = new Bundle();
        bundle.putInt("speed_kbps", speedKbps);
        bundle.putInt("time_min", timeMin);
        return bundle;
    }

    public static Bundle createDownloadSuccess(int timeMin, int speedKbps, int downloadedLength) {
        Bundle bundle = new Bundle();
        bundle.putInt("time_min", timeMin);
        bundle.putInt("speed_kbps", speedKbps);
        // The downloaded length goes under the key count.
        bundle.putInt("count", downloadedLength);
        return bundle;
    }

    public static Bundle createErrorReport(int code, int reason, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        // A zero reason leaves the report key out entirely, so a reader must treat a missing
        // report as zero.
        if (reason != 0) {
            bundle.putInt("report", reason);
        }
        bundle.putString("message", message);
        return bundle;
    }

    public static Bundle createGameError(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        return bundle;
    }

    public static Bundle createGameExit(int reason, int timeMin) {
        Bundle bundle = new Bundle();
        bundle.putInt("reason_int", reason);
        bundle.putString("reason_string", String.valueOf(reason));
        bundle.putInt("time_min", timeMin);
        return bundle;
    }

    public static Bundle createGameLoginFail(int reason) {
        Bundle bundle = new Bundle();
        bundle.putInt("reason_int", reason);
        bundle.putString("reason_string", String.valueOf(reason));
        return bundle;
    }

    public static Bundle createGameLoginSuccess(int timeSec) {
        Bundle bundle = new Bundle();
        // Seconds here, where the other timing factories use minutes.
        bundle.putInt("time_sec", timeSec);
        return bundle;
    }

    public static Bundle createNetworkType(String networkType) {
        Bundle bundle = new Bundle();
        bundle.putString("networkType", networkType);
        return bundle;
    }

    public static Bundle createQueueTakeTime(long millis) {
        Bundle bundle = new Bundle();
        // Integer division truncates to whole minutes: 179999 ms gives 179 s, then 2 min.
        bundle.putInt("time_min", (int) ((millis / 1000) / 60));
        return bundle;
    }

    public static Bundle createReceiveMessage(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("receiveMessage", message);
        return bundle;
    }

    public static Bundle createSendMessage(String message, boolean result) {
        Bundle bundle = new Bundle();
        bundle.putString("sendMessage", message);
        bundle.putBoolean("success", result);
        return bundle;
    }

    public static Bundle createUserGroup(int groupId) {
        Bundle bundle = new Bundle();
        // The group id is sent as text, e.g. 7 becomes "7".
        bundle.putString("groupid", String.valueOf(groupId));
        return bundle;
    }
}

package com.netease.android.cloudgame.gaming.net;

import com.google.gson.annotations.SerializedName;

/** The cloud-PC lock value from /api/v2/user_values. */
public class HighGamePowerResponse {

    @SerializedName("user_cloud_pc_lock_status")
    public int lockStatus;

    /** A locked status (1) means the user lacks the power for high-end PC games. */
    public boolean isInsufficient() {
        return lockStatus == 1;
    }
}

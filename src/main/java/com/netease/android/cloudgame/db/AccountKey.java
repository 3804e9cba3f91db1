/*
 * Lists the fixed set of per-account values that can be read or written by key.
 */
package com.netease.android.cloudgame.db;

/**
 * Keys of the per-account values read and written through MiniAccountManager.
 */
public enum AccountKey {
    ACCOUNT_NAME,
    IS_VIP,
    IS_MINI_VIP,
    VIP_EXPIRE_DATE,
    MOBILE_FREE_TIME_LEFT,
    UNLOCK_CLOUD_PC_HIGH_YUAN
}

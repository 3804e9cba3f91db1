/*
 * Plain record of one account, which AppUserProfile stores in prefs as Gson JSON.
 */
package com.telderex.micro.account;

/** One cloud-game account of the multi-account list; status 0 new, 1 playing, 2 failed. */
public class AccountInfo {
    public String uuid;
    public String flowId;
    public boolean active;
    public int status;
    /** Time (ms) after which the server no longer keeps this account's session; 0 = none. */
    public long expireAt;
    /**
     * SaveCaptureTask sets this only after the PNG has been written.
     */
    public String capturePath;
}

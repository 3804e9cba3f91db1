// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.data.config;

public class UserInfo {
    public static final int TYPE_GUEST = 2;
    public String uid;
    public String account;
    public String displayName;
    public int loginType;
    public int type;
    public String token;
    public String session;
}

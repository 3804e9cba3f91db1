// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.data.config;

public class ClientInfo {
    public String deviceId;
}

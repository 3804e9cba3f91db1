// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay;

import java.io.Serializable;

public class SdkSettings implements Serializable {
    public final String channel;

    public SdkSettings(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}

/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.quicklogin.utils;

/** Mobile network generation. */
public enum NetworkType {
    NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_5G, NETWORK_UNKNOWN
}

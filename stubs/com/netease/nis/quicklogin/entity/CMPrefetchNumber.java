/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.quicklogin.entity;

/** China Mobile prefetch answer, read from its JSON with Gson. */
public class CMPrefetchNumber {
    private String resultCode;
    private String desc;
    private String securityphone;

    public String getResultCode() {
        return resultCode;
    }

    public String getDesc() {
        return desc;
    }

    public String getSecurityphone() {
        return securityphone;
    }
}

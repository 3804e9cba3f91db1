// Stand-in for the Douyin (ByteDance) open SDK, which no registry serves: the members the app calls.
package com.bytedance.sdk.open.aweme.base;

public class MicroAppInfo {
    public String appTitle, description, appId, appUrl;

    public void setAppTitle(String v) { appTitle = v; }

    public void setDescription(String v) { description = v; }

    public void setAppId(String v) { appId = v; }

    public void setAppUrl(String v) { appUrl = v; }
}

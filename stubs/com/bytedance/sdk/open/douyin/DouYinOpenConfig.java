// Stand-in for the Douyin (ByteDance) open SDK, which no registry serves: the members the app calls.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}

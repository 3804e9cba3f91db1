// Stand-in for the Douyin (ByteDance) open SDK, which no registry serves: the members the app calls.
package com.bytedance.sdk.open.aweme.common.model;

public class BaseReq {
    public String callerLocalEntry;
}

// Stand-in for the Douyin (ByteDance) open SDK, which no registry serves: the members the app calls.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static class Request extends BaseReq {
        public ArrayList<String> mHashTagList;
        public MicroAppInfo mMicroAppInfo;
        public MediaContent mMediaContent;
    }

    /** A share answer; its type is 4. */
    public static class Response extends BaseResp {
        public int subErrorCode;
        public String state;

        @Override
        public int getType() {
            return 4;
        }
    }
}

/*
 * Receives a prepared video file and posts it to Weibo as a video source message through the
 * WeiboShareImpl api, labelling the share "WBTimeline".
 */
package app.enhance.share;

import android.app.Activity;

import com.netease.android.cloudgame.enhance.share.ShareStruct;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;

public class WeiboVideoCallback implements ShareStruct.ResultCallback {

    public final WeiboShareImpl impl;
    public final Activity activity;

    public WeiboVideoCallback(WeiboShareImpl impl, Activity activity) {
        this.impl = impl;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // Unlike the image callback, there is no try block here. A result that is not a File, or a
        // failure inside shareMessage, propagates to the caller instead of reaching reportError.
        File file = (File) result;
        VideoSourceObject videoSourceObject = new VideoSourceObject();
        videoSourceObject.videoPath = WeiboShareImpl.toShareUri(impl, file);
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.videoSourceObject = videoSourceObject;

        if (impl.api != null) {
            impl.api.shareMessage(activity, weiboMultiMessage, true);
        }

        impl.channel = "WBTimeline";
    }

    @Override
    public void onError(int code, String message) {
        impl.reportError(message);
    }
}

/*
 * Receives a prepared image file and posts it to Weibo through the WeiboShareImpl api. It uses a
 * multi-image message when the Weibo app supports one, and a single image path otherwise.
 */
package app.enhance.share;

import android.app.Activity;
import android.net.Uri;

import com.netease.android.cloudgame.enhance.share.ShareStruct;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import app.log.Logger2;

import java.io.File;
import java.util.ArrayList;

public class WeiboImageCallback implements ShareStruct.ResultCallback {

    public final WeiboShareImpl impl;
    public final Activity activity;

    public WeiboImageCallback(WeiboShareImpl impl, Activity activity) {
        this.impl = impl;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        File file = (File) result;
        try {
            Logger2.debug("ShareImpl-WB", "share SHARE_TO_WB_IMAGE_LOCAL_URL", file.getAbsolutePath());

            WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
            // The multi-image form needs a Uri from toShareUri. The single-image fallback, which
            // is also taken when api is null, sets the plain absolute path.
            if (impl.api != null && impl.api.isWBAppSupportMultipleImage()) {
                MultiImageObject imageObject1 = new MultiImageObject();
                ArrayList<Uri> imageUri = new ArrayList<>();
                imageUri.add(WeiboShareImpl.toShareUri(impl, file));
                imageObject1.imageList = imageUri;
                weiboMultiMessage.multiImageObject = imageObject1;
            } else {
                ImageObject imageObject2 = new ImageObject();
                imageObject2.setImagePath(file.getAbsolutePath());
                weiboMultiMessage.imageObject = imageObject2;
            }

            // With a null api nothing is sent, yet channel is still set and no result reaches the
            // listener.
            if (impl.api != null) {
                impl.api.shareMessage(activity, weiboMultiMessage, true);
            }

            impl.channel = "CGPosterWBTimeline";
        } catch (Exception e) {
            // Any exception, including one from toShareUri or shareMessage, goes to reportError,
            // which notifies the listener once with status "error".
            impl.reportError(e.getMessage());
            Logger2.error("ShareImpl-WB", e);
        }
    }

    @Override
    public void onError(int code, String message) {
        impl.reportError(message);
    }

}

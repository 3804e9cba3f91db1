/*
 * Receives a prepared image file and shares it to Douyin as a single-image post. It reuses
 * DouyinShareImpl to build the request, convert the file URI and report errors.
 */
package app.enhance.share;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.android.cloudgame.enhance.share.ShareStruct;

import app.log.Logger2;

import java.io.File;
import java.util.ArrayList;

public class DouyinImageCallback implements ShareStruct.ResultCallback {

    public final DouyinShareImpl share;
    public final DouYinOpenApi api;

    public DouyinImageCallback(DouyinShareImpl share, DouYinOpenApi api) {
        this.share = share;
        this.api = api;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to File before the try block, so a result that is not a File throws
        // ClassCastException uncaught.
        File file = (File) result;
        try {
            Logger2.debug("ShareImpl-DY", "share SHARE_TO_DY_IMAGE_LOCAL_URL", file.getAbsolutePath());

            Share.Request request = share.buildRequest();
            ArrayList<String> pathList = new ArrayList<>();
            pathList.add(share.toShareUri(api, file));
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = pathList;

            MediaContent content = new MediaContent();
            content.mMediaObject = imageObject;
            request.mMediaContent = content;

            api.share(request);

            // Set only after api.share returns. If share throws, the error report carries whatever
            // channel was set before.
            share.channel = "CGPosterDouYin";
        } catch (Exception e) {
            share.reportError("error", e.getMessage());
            Logger2.error("ShareImpl-DY", e);
        }
    }

    @Override
    public void onError(int code, String message) {
        // Forwards only the message; the code is dropped.
        share.reportError("error", message);
    }

}

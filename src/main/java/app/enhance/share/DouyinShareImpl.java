/*
 * Holds the state of one Douyin share: the pending request, its listener and the channel label. It
 * also builds the Share.Request that both image and video shares send. A video source that is a
 * URL, or a file that does not exist, is first downloaded through ShareImpl.downloadVideo and then
 * shared from the cache. reportError is the single completion path: it notifies the listener at
 * most once and then clears it.
 */
package app.enhance.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.share.ShareStruct;

import app.log.Logger2;
import app.EnhanceSdk;
import app.util.PackageUtils;

import java.io.File;
import java.util.ArrayList;

public class DouyinShareImpl {
    public ShareStruct.ShareListener callback;
    public ShareStruct.ShareRequest request;

    public boolean busy = false;
    public String channel;

    /**
     * request must be set before this is called. Its tag, when non-empty, becomes a one-item
     * hashtag list.
     */
    public final Share.Request buildRequest() {
        Share.Request shareRequest = new Share.Request();

        if (!TextUtils.isEmpty(request.tag)) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add(request.tag);
            shareRequest.mHashTagList = tags;
        }

        // Attach micro app info when the share url carries app_id and start_page
        if (!TextUtils.isEmpty(request.url)) {
            Uri url = Uri.parse(request.url);
            String id = url.getQueryParameter("app_id");
            String page = url.getQueryParameter("start_page");
            // Both app_id and start_page must be present. For example, a url whose query has
            // app_id=a and start_page=p but no app_title gets request.title as the micro app
            // title.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(page)) {
                String title = url.getQueryParameter("app_title");
                String desc = url.getQueryParameter("description");

                MicroAppInfo gameInfo = new MicroAppInfo();
                gameInfo.setAppTitle(TextUtils.isEmpty(title) ? request.title : title);
                gameInfo.setDescription(TextUtils.isEmpty(desc) ? request.description : desc);
                gameInfo.setAppId(id);
                gameInfo.setAppUrl(page);
                shareRequest.mMicroAppInfo = gameInfo;
                Logger2.info("ShareImpl-DY", "has micro info");
            }
        }
        shareRequest.callerLocalEntry = "com.netease.android.cloudgame.douyinapi.DouYinEntryActivity";
        return shareRequest;
    }

    public final String toShareUri(DouYinOpenApi api, File file) {
        // A FileProvider content URI is used only when Douyin accepts it and the device runs API
        // 24 or later, and read permission is then granted to the Douyin package. Otherwise the
        // raw absolute path is sent.
        if (api.isShareSupportFileProvider() && Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileProvider.getUriForFile(EnhanceSdk.getContext(), PackageUtils.getPackageName(), file);
            EnhanceSdk.getContext().grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }
        return file.getAbsolutePath();
    }

    /**
     * The first argument becomes the result status, for example "error" or "OK". After the first
     * call callback is null, so any later call notifies no one.
     */
    public final void reportError(String loading, String message) {
        if (callback != null) {
            callback.onResult(new ShareStruct.ShareResult(loading, channel, message));
        }
        callback = null;
    }

    public final void shareVideo(DouYinOpenApi api) {
        String path = request.video;
        if (TextUtils.isEmpty(path)) {
            reportError("error", "share param error");
        } else if (path != null && (path.startsWith("http") || !new File(path).exists())) {
            ShareStruct.ResultCallback callback = new ShareStruct.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    File file = (File) result;
                    shareFile(file, api);
                }

                @Override
                public void onError(int code, String message) {
                    reportError("error", message);
                }
            };
            // Downloads go to an "enhance" subfolder of the external cache, or of the internal
            // cache when no external cache is available.
            File saveDir = CGApp.getAppContext().getExternalCacheDir();
            if (saveDir == null) {
                saveDir = CGApp.getAppContext().getCacheDir();
            }
            saveDir = new File(saveDir.getAbsolutePath(), "enhance");
            ShareImpl.downloadVideo(path, saveDir.getAbsolutePath(), callback);
        } else {
            shareFile(new File(path), api);
        }
    }

    public final void shareFile(File file, DouYinOpenApi api) {
        Share.Request shareRequest = buildRequest();
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(toShareUri(api, file));
        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = pathList;

        MediaContent content = new MediaContent();
        content.mMediaObject = videoObject;
        shareRequest.mMediaContent = content;

        api.share(shareRequest);

        // channel is set after api.share, so only a share that did not throw is labelled "DouYin".
        channel = "DouYin";
    }

    public class StayInDouyinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.info("ShareImpl-DY", "stay in dy:" + intent);
            // Sends the OK status through reportError, so the listener receives success with the
            // current channel and the message "stay in dy", and is then cleared.
            reportError("OK","stay in dy");
        }
    }
}

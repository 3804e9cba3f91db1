/*
 * Holds the state of one Weibo share: its listener, request, api handle and channel label. Its
 * helpers convert a file to a shareable URI, post a web page and report failures. reportError
 * notifies the listener at most once and then clears it.
 */
package app.enhance.share;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.netease.android.cloudgame.enhance.share.ShareStruct;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;

import app.log.Logger2;
import app.EnhanceSdk;
import app.util.PackageUtils;

import java.io.File;

public class WeiboShareImpl {
    public ShareStruct.ShareListener callback;
    public ShareStruct.ShareRequest request;

    public boolean busy = false;
    public IWBAPI api;
    public String channel;
    public AsyncTask<Object, Boolean, byte[]> thumbTask;

    // Content URI through the file provider on API 24+, plain file URI otherwise.
    public static Uri toShareUri(WeiboShareImpl impl, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                return FileProvider.getUriForFile(EnhanceSdk.getContext(), PackageUtils.getPackageName(), file);
            } catch (Exception e) {
                Logger2.error("ShareImpl-WB", e);
            }
        }
        return Uri.fromFile(file);
    }

    public void shareWebpage(WebpageObject webpageObject, Activity activity, byte[] thumb) {
        Logger2.debug("share async");
        // A thumbnail is kept only when it is below 32 * 1024 = 32768 bytes. A 40000-byte
        // thumbnail is dropped, and the page is shared without one.
        if (thumb != null && thumb.length < (32 * 1024)) {
            webpageObject.thumbData = thumb;
        }

        Logger2.debug("share send");
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.mediaObject = webpageObject;

        if (api != null) {
            api.shareMessage(activity, weiboMultiMessage, true);
        }
    }

    public final void reportError(String message) {
        if (callback != null) {
            callback.onResult(new ShareStruct.ShareResult("error", channel, message));
        }
        callback = null;
    }

}

/*
 * Builds the list of share channels for a request and then sends the chosen channel's content to
 * WeChat, QQ, Weibo or Douyin, or handles the copy, poster and save-image actions locally.
 * prepareChannels must run before shareToChannel. It stores the request in the outer field that
 * the WeChat, QQ and save-image helpers read, copies it into the Weibo and Douyin helpers, and
 * registers each SDK once behind a guard flag. Most share paths first fetch media asynchronously,
 * through Glide, a DownloadTask or an AsyncTask thumbnail job. They then hand a message to the SDK
 * and report through a ShareListener, usually after posting back to the main thread through
 * SimpleHttp.mainHandler.
 */
package app.enhance.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.enhance.R;
import com.netease.android.cloudgame.enhance.share.ShareStruct;
import com.netease.android.cloudgame.enhance.share.WB$1;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import app.core.ServiceLocator;
import app.core.common.base.result.ActivityResultHelper;
import app.mini.MiniResourceManager;
import app.mini.PermissionResult;
import app.download.DownloadBase;
import app.cloud.game.core.net.DownloadListener;
import app.cloud.game.core.net.DownloadListenerDefaults;
import app.cloud.game.core.net.DownloadRequest;
import app.download.DownloadTask;
import app.EnhanceSdk;
import app.log.Logger2;
import app.ui.dialog.DialogFactory;
import app.util.BackgroundTask;
import app.util.PackageUtils;
import common.util.DensityUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.io.FilesKt;

/**
 * Concrete ShareStruct that owns one helper object per external app; the inner helper classes are
 * non-static so they read the outer request field directly.
 */
public final class ShareImpl extends ShareStruct {

    // 微信分享类
    public final WeChatShareHelper wechatHelper = new WeChatShareHelper();

    // qq分享类
    public final QqShareHelper qqHelper = new QqShareHelper();

    // 保存图片类
    public final SaveImageHelper saveImageHelper = new SaveImageHelper();

    // 微博分享类
    public final WeiboShareImpl weiboHelper = new WeiboShareImpl();

    // 抖音分享类
    public final DouyinShareImpl douyinHelper = new DouyinShareImpl();

    // 分享的渠道信息
    public List<ShareConfig> shareItems;
    // 分享时的请求数据
    public ShareRequest request;

    /**
     * Writes the bitmap as a quality-100 JPEG under the external cache directory, or the internal
     * cache when external storage is unavailable, and returns the file, or null if writing throws.
     * The name comes only from the URL hash, so the same URL always maps to the same file, and
     * that file is overwritten on each call.
     */
    public static File saveBitmapToCache(Bitmap bmp, String url) {
        String path = CGApp.INSTANCE.getApplicationContext().getExternalCacheDir() != null ?
                CGApp.INSTANCE.getApplicationContext().getExternalCacheDir().getAbsolutePath() : CGApp.INSTANCE.getApplicationContext().getCacheDir().getAbsolutePath();
        // The hash can be negative; a hash of -42 gives the relative path enhance/share-42.jpg,
        // which is the same file downloadImage produces for that URL.
        String fileName = "enhance" + File.separator + "share" + url.hashCode() + ".jpg";
        File shareFile = new File(path, fileName);
        // Creates the enhance subdirectory first; without it the FileOutputStream below would fail
        // to open.
        shareFile.getParentFile().mkdirs();
        // The stream below opens in append mode, so the old file must be removed or the new JPEG
        // would be appended after its bytes.
        if (shareFile.exists()) {
            shareFile.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(shareFile, true);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Closed before the permission changes so the data is flushed; the second close in
            // finally has no further effect on an already closed stream.
            out.close();
            // ownerOnly is false, so other apps can read a plain file path handed to them, which
            // the WeChat path fallback relies on.
            shareFile.setExecutable(true, false);
            shareFile.setReadable(true, false);
            return shareFile;
        } catch (Exception e) {
            Logger2.error("ShareImpl", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Picks the same cache root as saveBitmapToCache and fetches into its enhance subdirectory,
     * delivering the copied file to the callback.
     */
    public static void downloadImage(String url, final ResultCallback<File> callback) {
        String path = CGApp.INSTANCE.getApplicationContext().getExternalCacheDir() != null ?
                CGApp.INSTANCE.getApplicationContext().getExternalCacheDir().getAbsolutePath() : CGApp.INSTANCE.getApplicationContext().getCacheDir().getAbsolutePath();
        fetchImage(url, new File(path, "enhance").getAbsolutePath(), callback);
    }

    /**
     * Glide downloads the URL into its own cache and hands over that file. The copy to
     * path/share<hash>.jpg then runs on the SimpleHttp executor, and success or failure is posted
     * back to the main handler. A load failure is reported directly from Glide's callback instead.
     */
    public static void fetchImage(final String url, final String path, final ResultCallback<File> callback) {
        RequestManager manager = Glide.with(EnhanceSdk.getContext());
        manager.downloadOnly().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(final File resource, Transition<? super File> transition) {
                // Copying off the callback thread keeps disk I/O away from the thread that
                // delivered the resource.
                SimpleHttp.INSTANCE.execute(() -> {
                    File dest = new File(path, "share" + url.hashCode() + ".jpg");
                    dest.getParentFile().mkdirs();
                    if (dest.exists()) {
                        dest.delete();
                    }
                    try {
                        // Copies out of Glide's cache so the receiving SDK gets a stable file at a
                        // known path; overwrite is true and the buffer is 8192 bytes.
                        FilesKt.copyTo(resource, dest, true, 8192);
                        SimpleHttp.INSTANCE.mainHandler.post(() -> {
                            Logger2.info("ShareImpl", "download success, share image:" + dest.getAbsolutePath());
                            callback.onSuccess(dest);
                        });
                    } catch (Exception e) {
                        Logger2.error("ShareImpl", e, "download image failed");
                        SimpleHttp.INSTANCE.mainHandler.post(() -> callback.onError(-1, e.getMessage()));
                    }
                });
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                Logger2.info("ShareImpl", "download image failed.");
                // Code -1 is used for both the load-failure and copy-failure cases, so callers
                // cannot tell them apart by code.
                callback.onError(-1, "image load failed.");
            }

            // Nothing to release, because the result is a separate copied file rather than Glide's
            // held resource.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Starts a DownloadTask into path/share_video_<millis>.mp4, so every call writes a new file.
     * The listener forwards completion or error to the callback and then cancels and releases the
     * task.
     */
    public static void downloadVideo(String url, String path, final ResultCallback<File> callback) {
        final DownloadTask task = new DownloadTask();
        final DownloadBase base = task;
        task.listener = new DownloadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSpeed(long bytesPerSecond) {
            }

            @Override
            public void onDownloadComplete(File file) {
                Logger2.info("ShareImpl", "download success, share file:" + file.getAbsolutePath());
                callback.onSuccess(file);

                // Runs after the callback, so the callback sees the finished file before the
                // task's resources are released.
                base.cancel();
                base.release();
            }

            @Override
            public boolean verify(String file_md5, long fileLength) {
                return DownloadListenerDefaults.verify(this, file_md5, fileLength);
            }

            @Override
            public boolean isApkValid(File file) {
                // Any downloaded file is accepted; only the default MD5 and length check in verify
                // applies.
                return true;
            }

            @Override
            public void onError(int code, long currentSize) {
                Logger2.info("ShareImpl", "download failed, code:" + code);
                callback.onError(code, "download failed.");

                base.cancel();
                base.release();
            }
        };
        // The millisecond timestamp keeps two downloads from sharing a name unless they start in
        // the same millisecond.
        File dest = new File(path, "share_video_" + System.currentTimeMillis() + ".mp4");
        task.start(new DownloadRequest(url, dest.getAbsolutePath()));
    }

    /**
     * Fills shareItems in the order of the request's channel names and registers the SDK each one
     * needs. Unknown names are skipped. A repeated name adds a repeated item, but registration
     * still happens only once because of the helpers' guard flags.
     */
    @Override
    public void prepareChannels(ShareRequest request) {
        // Stored first, because the helpers and registerWeibo/registerDouyin read it.
        this.request = request;
        // The capacity comes from request.channel even for a direct share; it only sizes the list,
        // and shareItems is never left null here.
        shareItems = new ArrayList<>(request.channel == null ? 0 : request.channel.length);
        // A direct share sets up its own channel's SDK.
        String[] channel = request.isDirectShare() ? new String[]{request.directChannel} : request.channel;
        // With no channel names the list stays empty and the save-image entry below is not added
        // either.
        if (channel == null || channel.length == 0) {
            return;
        }
        for (String c : channel) {
            switch (c) {
                case "WXSession":
                    addChannel(c, R.string.enhance_share_wx_session, R.drawable.enhance_share_wechat);
                    // Guarded by the registered flag, so listing both WeChat channels creates only
                    // one IWXAPI.
                    wechatHelper.registerWeChat();
                    break;
                case "WXTimeline":
                    addChannel(c, R.string.enhance_share_wx_timeline, R.drawable.enhance_share_wechat_momemt);
                    wechatHelper.registerWeChat();
                    break;
                case "QQSession":
                    addChannel(c, R.string.enhance_share_qq_session, R.drawable.enhance_share_qq);
                    qqHelper.registerTencent();
                    break;
                case "QQZone":
                    addChannel(c, R.string.enhance_share_qq_zone, R.drawable.enhance_share_qqzone);
                    qqHelper.registerTencent();
                    break;
                case "CGCopy":
                    // Copy is offered only for HTML requests, whose title, description and url
                    // shareCopy assembles.
                    if (request.isHtml()) {
                        addChannel(c, R.string.enhance_share_cg_copy, R.drawable.enhance_share_copy);
                    }
                    break;
                case "CGPoster":
                    // The poster channel needs both a poster value and an HTML request;
                    // shareCGPoster re-shares the request as an image.
                    if (!TextUtils.isEmpty(request.poster) && request.isHtml()) {
                        addChannel(c, R.string.enhance_share_cg_poster, R.drawable.enhance_share_poster);
                    }
                    break;
                case "CGGroup":
                    addChannel(c, R.string.enhance_share_cg_group, R.drawable.enhance_share_group);
                    break;
                case "WBTimeline":
                    addChannel(c, R.string.enhance_share_wb_timeline, R.drawable.enhance_share_group);
                    registerWeibo();
                    break;
                case "DouYin":
                    addChannel(c, R.string.enhance_share_douyin, R.drawable.enhance_share_group);
                    registerDouyin();
                    break;
                default:
                    break;
            }
        }
        // Added after the loop, so for image requests save-image is the last item, and it appears
        // even if it was not among the requested names.
        if (request.isImage()) {
            addChannel("CGSaveImage", R.string.enhance_share_cg_poster_save, R.drawable.enhance_share_save_image);
        }
    }

    /**
     * Copies the current request into the Weibo helper on every call, but creates the API and adds
     * the result listener only the first time. busy is set before the try, so a failed setup is
     * not retried, and api stays null so shareWeibo returns false.
     */
    private void registerWeibo() {
        weiboHelper.request = request;
        if (weiboHelper.busy) {
            return;
        }
        weiboHelper.busy = true;
        try {
            AuthInfo info = new AuthInfo(EnhanceSdk.getContext(), "", null, null);
            weiboHelper.api = WBAPIFactory.createWBAPI(EnhanceSdk.getContext());
            weiboHelper.api.registerApp(EnhanceSdk.getContext(), info);
            weiboHelper.api.setLoggerEnable(false);
            // Weibo answers a share through the sharing screen's activity result.
            ActivityResultHelper.INSTANCE.addListener((requestCode, resultCode, data) -> weiboHelper.api.doResultIntent(data, new WB$1(weiboHelper)));
        } catch (Exception e) {
            // Cleared so a half-initialized API is never used by shareWeibo.
            weiboHelper.api = null;
            Logger2.error("ShareImpl-WB", e);
        }
    }

    /**
     * Like registerWeibo, it refreshes the helper's request on every call and performs setup once.
     * The SDK init and the broadcast receiver sit in separate try blocks, so a failing init does
     * not stop the receiver from being registered.
     */
    private void registerDouyin() {
        douyinHelper.request = request;
        if (douyinHelper.busy) {
            return;
        }
        douyinHelper.busy = true;
        try {
            DouYinOpenApiFactory.init(new DouYinOpenConfig(""));
        } catch (Exception e) {
            Logger2.error("ShareImpl-DY", e);
        }
        try {
            // 监听从抖音返回的广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.aweme.opensdk.action.stay.in.dy");
            // The receiver is registered on the SDK context and is not unregistered anywhere in
            // this class.
            EnhanceSdk.getContext().registerReceiver(douyinHelper.new StayInDouyinReceiver(), filter);
            Logger2.info("ShareImpl-DY", "register stay in dy");
        } catch (Exception e) {
            Logger2.error("ShareImpl-DY", e);
        }
    }

    /**
     * Resolves the title resource to a string at add time using the SDK context.
     */
    public final void addChannel(String channel, int title, int icon) {
        shareItems.add(new ShareConfig(channel, EnhanceSdk.getContext().getString(title), icon));
    }

    /**
     * True means the share was handed off and a result will arrive later through the listener.
     * False comes back when the app or SDK is unavailable, when the name is unknown, and also from
     * the copy, poster and save-image actions, which report or continue on their own. QQ channels
     * pass 2 or 1 through as the cflag parameter.
     */
    @Override
    public boolean shareToChannel(Activity activity, String channel, ShareListener callback) {
        switch (channel) {
            case "WXSession":
                return wechatHelper.shareWXSession(callback);
            case "WXTimeline":
                return wechatHelper.shareWXTimeline(callback);
            case "QQSession":
                return qqHelper.shareToQq(activity, 2, "QQSession", callback);
            case "QQZone":
                return qqHelper.shareToQq(activity, 1, "QQZone", callback);
            case "CGPoster":
                return saveImageHelper.shareCGPoster(activity, callback);
            case "CGCopy":
                return saveImageHelper.shareCopy(callback);
            case "CGSaveImage":
                return saveImageHelper.shareSaveImage(activity, callback);
            case "WBTimeline":
                return shareWeibo(activity, callback);
            case "DouYin":
                return shareDouyin(activity, callback);
            default:
                return false;
        }
    }

    /**
     * Returns false when the Weibo API failed to register or the app is missing. Otherwise it
     * handles each request type in a separate if, so a request matching several types triggers
     * several sends. It then stores the callback for the result listener and returns true.
     */
    private boolean shareWeibo(final Activity activity, ShareListener callback) {
        Logger2.log("share shareWBTimeline");
        IWBAPI api = weiboHelper.api;
        if (api == null) {
            return false;
        }
        if (!api.isWBAppInstalled()) {
            DensityUtil.showToast(R.string.enhance_share_weibo_not_support);
            return false;
        }
        // An empty text is reported as a parameter error, and no message is sent.
        if (weiboHelper.request.isText()) {
            String text = weiboHelper.request.text;
            if (TextUtils.isEmpty(text)) {
                weiboHelper.reportError("share param error");
                weiboHelper.callback = callback;
                return true;
            }
            TextObject textObject = new TextObject();
            textObject.text = text;
            WeiboMultiMessage message = new WeiboMultiMessage();
            message.textObject = textObject;
            if (weiboHelper.api != null) {
                weiboHelper.api.shareMessage(activity, message, true);
            }
        }
        if (weiboHelper.request.isHtml()) {
            final WebpageObject webpage = new WebpageObject();
            // A fresh random identifier is created for each webpage share.
            webpage.identify = UUID.randomUUID().toString();
            ShareRequest weiboRequest = weiboHelper.request;
            webpage.title = weiboRequest.title;
            webpage.description = weiboRequest.description;
            // An empty url falls back to a fixed page address so the webpage object always has an
            // action URL.
            webpage.actionUrl = TextUtils.isEmpty(weiboRequest.url) ? "https://share.example" : weiboHelper.request.url;
            webpage.defaultText = null;
            Logger2.log("ShareImpl-WB", "share", weiboRequest.title, weiboRequest.channel, weiboRequest.icon, weiboRequest.url);
            String icon = weiboHelper.request.icon;
            // The webpage is sent only once the thumbnail bytes arrive, or once the fallback icon
            // or null arrives.
            DataCallback thumbCallback = data -> weiboHelper.shareWebpage(webpage, activity, data);
            AsyncTask<Object, Boolean, byte[]> task = weiboHelper.thumbTask;
            // Cancels any earlier thumbnail load so its late result does not send a second
            // webpage.
            if (task != null) {
                task.cancel(true);
            }
            // 32 * 1024 = 32768 bytes is the largest thumbnail BitmapLoadTask will return.
            weiboHelper.thumbTask = new BitmapLoadTask(thumbCallback, 32 * 1024);
            weiboHelper.thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, icon);
            weiboHelper.channel = "WBTimeline";
        }
        if (weiboHelper.request.isImage()) {
            String posterUrl = weiboHelper.request.getPosterUrl();
            // getExternalFilesDir returns null when shared storage is unavailable, hence the
            // internal files fallback.
            File filesDir = CGApp.INSTANCE.getApplicationContext().getExternalFilesDir(null);
            if (filesDir == null) {
                filesDir = CGApp.INSTANCE.getApplicationContext().getFilesDir();
            }
            // Unlike downloadImage, this copies the poster into the files directory rather than
            // the cache.
            fetchImage(posterUrl, filesDir.getAbsolutePath(), new WeiboImageCallback(weiboHelper, activity));
        }
        if (weiboHelper.request.isVideo()) {
            String video = weiboHelper.request.video;
            // A missing video URL reports an error without downloading.
            if (TextUtils.isEmpty(video)) {
                weiboHelper.reportError("share param error");
            } else {
                File filesDir = CGApp.INSTANCE.getApplicationContext().getExternalFilesDir(null);
                if (filesDir == null) {
                    filesDir = CGApp.INSTANCE.getApplicationContext().getFilesDir();
                }
                downloadVideo(video, filesDir.getAbsolutePath(), new WeiboVideoCallback(weiboHelper, activity));
            }
        }
        weiboHelper.callback = callback;
        return true;
    }

    /**
     * Creates a Douyin API bound to the calling activity on each share. It returns false only when
     * creation fails or the app is not installed, and true otherwise, even when the request type
     * is rejected.
     */
    private boolean shareDouyin(Activity activity, ShareListener callback) {
        Logger2.debug("ShareImpl-DY", "shareDouYin");
        DouYinOpenApi api = DouYinOpenApiFactory.create(activity);
        if (api == null) {
            Logger2.error("ShareImpl-DY", "douYinOpenApi create fail");
            return false;
        }
        if (!api.isAppInstalled()) {
            DensityUtil.showToast(R.string.enhance_share_douyin_not_support);
            return false;
        }
        // Set before the type checks so the reportError call below reaches this callback.
        douyinHelper.callback = callback;
        // Text and HTML requests are rejected with a not-support error, and no share is attempted.
        if (douyinHelper.request.isText() || douyinHelper.request.isHtml()) {
            douyinHelper.reportError("error", "not support");
        }
        if (douyinHelper.request.isImage()) {
            downloadImage(douyinHelper.request.getPosterUrl(), new DouyinImageCallback(douyinHelper, api));
        }
        if (douyinHelper.request.isVideo()) {
            douyinHelper.shareVideo(api);
        }
        // A mini-program share uses the poster image when one exists and otherwise falls back to
        // the video path.
        if (douyinHelper.request.isMiniProgram()) {
            if (!TextUtils.isEmpty(douyinHelper.request.getPosterUrl())) {
                downloadImage(douyinHelper.request.getPosterUrl(), new DouyinImageCallback(douyinHelper, api));
            } else {
                douyinHelper.shareVideo(api);
            }
        }
        return true;
    }

    /**
     * Background job that turns an image URL into JPEG bytes no larger than maxBytes. It falls
     * back to the bundled app icon when the URL is empty or the download or decode throws. The
     * result goes to the callback on the main thread unless the task was cancelled.
     */
    public static class BitmapLoadTask extends AsyncTask<Object, Boolean, byte[]> {

        public final DataCallback thumbCallback;
        public final int maxBytes;

        public BitmapLoadTask(DataCallback callback, int maxSize) {
            this.thumbCallback = callback;
            this.maxBytes = maxSize;
        }

        /**
         * Crops to the top-left square whose side is the shorter edge; source and destination
         * rects are equal, so there is no scaling. A 400x300 bitmap becomes a 300x300 crop of its
         * left part. RGB_565 drops alpha before JPEG encoding. Only the temporary copy is
         * recycled, never the input.
         */
        public byte[] compressJpeg(Bitmap bitmap, int quality) {
            Bitmap newBitmap = null;
            ByteArrayOutputStream baos = null;

            try {
                int size = Math.min(bitmap.getHeight(), bitmap.getWidth());
                newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
                baos = new ByteArrayOutputStream();
                Canvas canvas = new Canvas(newBitmap);
                Rect oldRect = new Rect(0, 0, size, size);
                Rect newRect = new Rect(0, 0, size, size);
                canvas.drawBitmap(bitmap, oldRect, newRect, null);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                return baos.toByteArray();
            } finally {
                if (newBitmap != null) {
                    newBitmap.recycle();
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception ignored) {
                        //ignore
                    }
                }
            }
        }

        // 逐步降低质量，直到不超过 maxBytes
        public final byte[] compressToLimit(Bitmap bitmap) {
            // Quality drops by 10 from 100 down to 10, then by 1. The full sequence is 100, 90,
            // ..., 20, 10, 9, ..., 1, which allows at most 19 retries after the first try.
            int quality = 100;
            byte[] ret = compressJpeg(bitmap, quality);
            Logger2.trace("ShareImpl", "bmpToByteArray", ret.length);
            // Loops until the bytes fit; if even quality 1 is over the limit, quality reaches 0
            // and null is returned.
            while (ret.length > maxBytes) {
                if (quality > 10) {
                    quality -= 10;
                } else {
                    // At quality 10 the step becomes 1, so the next try is 9 rather than 0.
                    --quality;
                }
                if (quality > 0) {
                    ret = compressJpeg(bitmap, quality);
                    Logger2.trace("ShareImpl", "bmpToByteArray", ret.length);
                } else {
                    return null;
                }
            }
            return ret;
        }

        @Override
        public byte[] doInBackground(Object[] params) {
            // Anything other than a non-empty String in the first parameter skips the download and
            // uses the default icon.
            if (params != null && params.length >= 1) {
                if (params[0] instanceof String && !TextUtils.isEmpty((String) params[0])) {
                    String url = (String) params[0];
                    InputStream is = null;
                    BufferedInputStream bis = null;
                    Bitmap bitmap = null;
                    try {
                        URL u = new URL(url);
                        URLConnection conn = u.openConnection();
                        conn.connect();
                        is = conn.getInputStream();
                        bis = new BufferedInputStream(is, 8192);
                        // decodeStream returns null for data that is not an image; compressJpeg
                        // then throws, which is caught and leads to the default icon.
                        bitmap = BitmapFactory.decodeStream(bis);
                        // A null result from compressToLimit is returned as is, so an oversized
                        // image yields null rather than the default icon.
                        return compressToLimit(bitmap);
                    } catch (Exception e) {
                        //ignore
                    } finally {
                        if (bis != null) {
                            try {
                                bis.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                        // Safe to recycle here because compressJpeg already drew into its own
                        // copy.
                        if (null != bitmap) {
                            try {
                                bitmap.recycle();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                }
            }
            // 下载失败时使用默认图标
            ByteArrayOutputStream baos = null;
            Bitmap bitmap = null;

            byte[] icon = null;
            try {
                // The fallback icon is encoded at quality 100 with no size limit. OutOfMemoryError
                // is caught too, in which case null is returned.
                bitmap = BitmapFactory.decodeResource(EnhanceSdk.getContext().getResources(), R.drawable.enhance_icon);
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                icon = baos.toByteArray();
            } catch (OutOfMemoryError | Exception e) {
                // ignore
            } finally {
                if (bitmap != null) {
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception ignored) {
                        //ignore
                    }
                }
            }
            return icon;
        }

        @Override
        public void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            // Skips delivery for a task that a newer share has cancelled.
            if (!isCancelled()) {
                thumbCallback.onData(bytes);
            }
        }
    }

    /**
     * Holds one WeChat API plus the state of the share in flight. thumbTask is shared by loadThumb
     * and compressThumb, so starting one cancels the other. pendingChannel and shareCallback are
     * read once by notifyResult.
     */
    public class WeChatShareHelper {

        public IWXAPI api = null;

        public AsyncTask<Object, Boolean, byte[]> thumbTask;
        public String pendingChannel;
        public ShareListener shareCallback;
        public boolean registered = false;

        /**
         * Returns a FileProvider content URI when the installed WeChat reports a support level of
         * at least 0x27000D00 and the device runs Android 7.0 or later, and grants WeChat read
         * access to it. Otherwise it returns the absolute path below Android 11, and null from
         * Android 11 on, where the caller then embeds the bitmap itself.
         */
        public String fileUriOrPath(File sendFile) {
            // 微信版本支持时使用 fileUri
            // 还需要 android 7.0 才有 fileUri
            boolean useFileUri = api != null && api.getWXAppSupportAPI() >= 0x27000D00;
            if ((useFileUri) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Uri uri = FileProvider.getUriForFile(EnhanceSdk.getContext(), PackageUtils.getPackageName(), sendFile);
                    // 需要给 微信授权
                    EnhanceSdk.getContext().grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    return uri.toString();
                } catch (Exception e) {
                    Logger2.error("ShareImpl", e);
                }
            }
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? sendFile.getAbsolutePath() : null;
        }

        /**
         * Runs a ThumbCompressTask on the shared thread pool with the bitmap and the callback,
         * after cancelling any earlier thumbnail task held in thumbTask.
         */
        public void compressThumb(Bitmap bitmap, ShareStruct.DataCallback dataCallback) {
            if (thumbTask != null) {
                thumbTask.cancel(true);
            }
            thumbTask = new ThumbCompressTask(this, dataCallback);
            thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        }

        /**
         * Clears the listener after reporting, so a second result for the same share is dropped.
         */
        public void notifyResult(String code, String message) {
            if (shareCallback != null) {
                shareCallback.onResult(new ShareResult(code, pendingChannel, message));
                shareCallback = null;
            }
        }

        // 分享缩略图大小限制 32k
        @SuppressLint("StaticFieldLeak")
        public final void loadThumb(String url, final DataCallback callback) {
            // The 32 KB cap is enforced by BitmapLoadTask's quality loop; the previous load or
            // compress task is cancelled first.
            if (thumbTask != null) {
                thumbTask.cancel(true);
            }
            thumbTask = new BitmapLoadTask(callback, 32 * 1024);
            thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }

        /**
         * Runs setup once; registered is set before the try, so a failed creation leaves api null
         * and both WeChat share methods return false without retrying.
         */
        public void registerWeChat() {
            if (registered) {
                return;
            }
            registered = true;
            try {
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(EnhanceSdk.getContext(), "", true);
                iwxapi.registerApp("");
                api = iwxapi;
            } catch (Exception e) {
                api = null;
            }
        }

        /**
         * Starts the send before storing the callback. For text requests the send is synchronous,
         * and for the other types the result arrives after the asynchronous thumbnail or image
         * work.
         */
        boolean shareWXSession(ShareListener callback) {
            Logger2.log("share shareWXSession");
            if (api != null) {
                if (api.isWXAppInstalled()) {
                    // A null api returns false silently, while a missing app shows a toast first.
                    sendToWeChat(SendMessageToWX.Req.WXSceneSession, "WXSession");
                    shareCallback = callback;
                    return true;
                } else {
                    DensityUtil.showToast(R.string.enhance_share_wx_not_support);
                }
            }
            return false;
        }

        boolean shareWXTimeline(ShareListener callback) {
            Logger2.log("share shareWXTimeline");
            if (api != null) {
                if (api.isWXAppInstalled()) {
                    sendToWeChat(SendMessageToWX.Req.WXSceneTimeline, "WXTimeline");
                    shareCallback = callback;
                    return true;
                } else {
                    DensityUtil.showToast(R.string.enhance_share_wx_not_support);
                }
            }
            return false;
        }

        /**
         * @param flag 分享到
         *             SendMessageToWX.Req.WXSceneSession 好友或群
         *             SendMessageToWX.Req.WXSceneTimeline 朋友圈
         */
        public void sendToWeChat(final int flag, final String channel) {
            // Each request type is checked in its own if, so a request matching several types
            // sends several messages. Transactions are a type prefix plus the current millis.
            // Image and video shares record the channel as "CGPoster" plus the WeChat channel
            // name.
            if (request.isText()) {
                WXTextObject textObject = new WXTextObject();
                textObject.text = request.text;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObject;
                msg.description = request.description;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "text" + System.currentTimeMillis();
                req.message = msg;
                req.scene = flag;
                // 调用api接口发送数据到微信
                if (api != null) {
                    api.sendReq(req);
                }
                pendingChannel = channel;
            }
            if (request.isHtml()) {
                WXWebpageObject webPageObj = new WXWebpageObject();
                // An empty url falls back to a fixed host so the webpage object is never blank.
                if (request.url == null || TextUtils.isEmpty(request.url)) {
                    webPageObj.webpageUrl = "share.example";
                } else {
                    webPageObj.webpageUrl = request.url.replace("http://", "");
                }
                final WXMediaMessage msg = new WXMediaMessage(webPageObj);
                msg.title = request.title;
                msg.description = request.description;
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = flag;
                Logger2.log("ShareImpl", "share", request.title, request.channel, flag, request.icon, request.url);
                loadThumb(request.icon, new DataCallback() {
                    @Override
                    public void onData(byte[] data) {
                        Logger2.log("share async");
                        // The strict < drops a thumbnail of exactly 32768 bytes, which
                        // BitmapLoadTask allows, and sends without one. A null result also sends
                        // without a thumbnail.
                        if (data != null && data.length < 32 * 1024) {
                            msg.thumbData = data;
                        }
                        Logger2.log("share send");
                        if (api != null) {
                            api.sendReq(req);
                        }
                    }
                });
                // Set right away, while the actual send waits for the thumbnail.
                pendingChannel = channel;
            }
            if (request.isImage()) {
                // Glide decodes the poster to a Bitmap. The file is saved on the SimpleHttp
                // executor, and the message is built back on the main handler.
                RequestBuilder<Bitmap> requestBuilder = Glide.with(EnhanceSdk.getContext()).asBitmap().load(request.getPosterUrl());
                requestBuilder.into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        SimpleHttp.INSTANCE.execute(() -> {
                            final File output = saveBitmapToCache(resource, request.getPosterUrl());
                            SimpleHttp.INSTANCE.mainHandler.post(() -> {
                                // A failed save is reported as an error, and nothing is sent.
                                if (output == null || !output.exists()) {
                                    notifyResult("error", "bitmap save fail.");
                                    return;
                                }
                                final WXMediaMessage msg = new WXMediaMessage();
                                String filePathOrUri = fileUriOrPath(output);
                                Logger2.info("ShareImpl", "wx share path:" + filePathOrUri);
                                // An empty path or URI, as on Android 11 and later without
                                // file-URI support, makes the image object carry the bitmap data
                                // itself.
                                WXImageObject imgObj = TextUtils.isEmpty(filePathOrUri) ? new WXImageObject(resource) : new WXImageObject();
                                if (!TextUtils.isEmpty(filePathOrUri)) {
                                    imgObj.setImagePath(filePathOrUri);
                                }
                                msg.mediaObject = imgObj;
                                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = "img" + System.currentTimeMillis();
                                req.message = msg;
                                req.scene = flag;
                                // The thumbnail is compressed from the same bitmap, and the
                                // request is sent only when its bytes arrive.
                                compressThumb(resource, new DataCallback() {
                                    @Override
                                    public void onData(byte[] data) {
                                        Logger2.log("share async");
                                        if (data != null) {
                                            msg.thumbData = data;
                                        }
                                        Logger2.log("share send");
                                        // 调用api接口发送数据到微信
                                        if (api != null) {
                                            api.sendReq(req);
                                        }
                                    }
                                });
                                // Prefixing with CGPoster marks the result as a poster image share
                                // for the listener.
                                pendingChannel = "CGPoster" + channel;
                            });
                        });
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Logger2.info("ShareImpl", "wx share image load failed.");
                        pendingChannel = "CGPoster" + channel;
                        // Posted so the error reaches the listener from the main handler, as the
                        // success path does.
                        SimpleHttp.INSTANCE.mainHandler.post(() -> notifyResult("error", "image load failed."));
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
            if (request.isVideo()) {
                final WXMediaMessage msg = new WXMediaMessage();
                WXVideoObject video = new WXVideoObject();
                // WeChat receives the video URL itself; no file is downloaded for this channel.
                video.videoUrl = request.video;
                msg.mediaObject = video;
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "video" + System.currentTimeMillis();
                msg.title = request.title;
                msg.description = request.description;
                req.message = msg;
                req.scene = flag;
                loadThumb(request.icon, new DataCallback() {
                    @Override
                    public void onData(byte[] data) {
                        if (data != null) {
                            msg.thumbData = data;
                        }
                        if (api != null) {
                            api.sendReq(req);
                        }
                    }
                });
                pendingChannel = "CGPoster" + channel;
            }
        }
    }

    /**
     * Wraps the QQ SDK instance, created once. listener keeps the most recent QqListener
     * referenced while a share is in flight.
     */
    public class QqShareHelper {
        public Tencent tencent;
        public boolean registered = false;
        public IUiListener listener = null;

        public void registerTencent() {
            if (registered) {
                return;
            }
            registered = true;
            try {
                // createInstance may return null, which leaves tencent null so shareToQq returns
                // false.
                Tencent t = Tencent.createInstance("", EnhanceSdk.getContext(), PackageUtils.getPackageName());
                if (t != null) {
                    tencent = t;
                }
            } catch (Exception e) {
                //ignore
            }
        }

        /**
         * Needs QQ installed and QZone push support, otherwise it shows a toast and returns false.
         * HTML requests are shared directly with request type 1. Image requests download the
         * poster first and share the local file with request type 5. Other request types fall
         * through to false with no toast.
         */
        public final boolean shareToQq(final Activity activity, int qqShareFlag, final String qqChannel, final ShareListener shareCallback) {
            if (tencent != null) {
                if (tencent.isQQInstalled(EnhanceSdk.getContext()) && Tencent.isSupportPushToQZone(EnhanceSdk.getContext())) {
                    final Bundle params = new Bundle();
                    params.putString("appName", EnhanceSdk.getContext().getString(R.string.app_name));
                    params.putInt("cflag", qqShareFlag);
                    if (request.isHtml()) {
                        params.putInt("req_type", 1);
                        // Empty title and icon fall back to the app name and a fixed logo URL.
                        params.putString("title", TextUtils.isEmpty(request.title) ? EnhanceSdk.getContext().getString(R.string.app_name) : request.title);
                        params.putString("summary", request.description);
                        params.putString("targetUrl", request.url);
                        params.putString("imageUrl", TextUtils.isEmpty(request.icon) ? "https://share.example/logo.png" : request.icon);
                        try {
                            listener = new QqListener(this, shareCallback, qqChannel);
                            tencent.shareToQQ(activity, params, listener);
                            // An exception from shareToQQ is swallowed and the method ends with
                            // false.
                            return true;
                        } catch (Exception e) {
                            //ignore
                        }
                    } else if (request.isImage()) {
                        // Returns true before the download finishes; the result arrives through
                        // QqListener or through onError below.
                        downloadImage(request.getPosterUrl(), new ResultCallback<File>() {
                            @Override
                            public void onSuccess(File file) {
                                params.putInt("req_type", 5);
                                params.putString("imageLocalUrl", file.getAbsolutePath());
                                Logger2.log("ShareImpl", "share SHARE_TO_QQ_IMAGE_LOCAL_URL", file.getAbsolutePath());
                                try {
                                    // Success is reported under the CGPoster-prefixed channel,
                                    // while the download error below uses the plain QQ channel
                                    // name.
                                    listener = new QqListener(QqShareHelper.this, shareCallback, "CGPoster" + qqChannel);
                                    tencent.shareToQQ(activity, params, listener);
                                } catch (Exception e) {
                                    //ignore
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (shareCallback != null) {
                                    shareCallback.onResult(new ShareResult("error", qqChannel, message));
                                }
                            }
                        });
                        return true;
                    }
                } else {
                    DensityUtil.showToast(R.string.enhance_share_qq_not_support);
                }
            }
            return false;
        }
    }

    public class SaveImageHelper {

        /**
         * Starts a fresh share of a copy of the request switched to image type and reports OK at
         * once, without waiting for that share.
         */
        private boolean shareCGPoster(Activity activity, ShareListener callback) {
            EnhanceSdk.shareManager.share(activity, request.copy().setImage());
            if (callback != null) {
                callback.onResult(new ShareResult("OK", "CGPoster", ""));
            }
            return false;
        }

        /**
         * Puts a placeholder line plus the non-empty title, description and url on the clipboard,
         * each followed by a newline except the url. A title "A", no description and url "u" give
         * placeholder, "A", "u" on three lines. Returns false without a result when the clipboard
         * service is missing.
         */
        private boolean shareCopy(ShareListener callback) {
            Logger2.log("share shareCopy");
            Object service = EnhanceSdk.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (!(service instanceof ClipboardManager)) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(EnhanceSdk.getContext().getString(R.string.enhance_share_cg_copy_placeholder));
            sb.append("\n");
            if (!TextUtils.isEmpty(request.title)) {
                sb.append(request.title).append("\n");
            }
            if (!TextUtils.isEmpty(request.description)) {
                sb.append(request.description).append("\n");
            }
            if (!TextUtils.isEmpty(request.url)) {
                sb.append(request.url);
            }
            ((ClipboardManager) service).setPrimaryClip(ClipData.newPlainText("", sb.toString()));
            // The request's own copyToast wins when present; otherwise the default copied message
            // is shown.
            DensityUtil.showToast(TextUtils.isEmpty(request.copyToast) ? EnhanceSdk.getContext().getString(R.string.enhance_share_cg_copied) : request.copyToast);
            if (callback != null) {
                callback.onResult(new ShareResult("OK", "CGCopy", ""));
            }
            return false;
        }

        /**
         * Asks MiniResourceManager to load the storage-write permission. The first lambda shows
         * the permission dialog for the BackgroundTask it is given, and the second receives the
         * PermissionResult. Returns false at once; the result is reported later from saveImage.
         */
        private boolean shareSaveImage(final Activity activity, final ShareListener callback) {
            MiniResourceManager mrm = ServiceLocator.get(MiniResourceManager.class);
            mrm.loadResource(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    task -> showStoragePermissionDialog(activity, task),
                    hasPermission -> {
                        saveImage(callback, activity, hasPermission);
                    },
                    activity
            );
            return false;
        }

        /**
         * Builds a dialog from the storage permission title and tip; both buttons wrap the same
         * BackgroundTask in switch-on and switch-off listeners.
         */
        public void showStoragePermissionDialog(final Activity activity, final BackgroundTask task) {
            DialogFactory.create(
                    activity,
                    R.string.common_permission_storage_title,
                    R.string.common_permission_storage_request_tip,
                    new SwitchOnClickListener(task),
                    new SwitchOffClickListener(task)
            ).show();
        }

        public void saveImage(
                ShareStruct.ShareListener callback,
                final Activity activity,
                PermissionResult permission) {
            // A denied permission reports an error to the listener and shows a toast, and nothing
            // is loaded.
            if (!permission.isGranted()) {
                if (callback != null) {
                    callback.onResult(new ShareStruct.ShareResult("error", "CGSaveImage", "no permission"));
                }
                DensityUtil.showToast(R.string.enhance_share_no_permission);
                return;
            }

            final String url = request.getPosterUrl();
            // Loads the poster as a bitmap and hands it, with the URL, activity and listener, to a
            // SaveImageTarget, which receives Glide's result.
            Glide.with(EnhanceSdk.getContext()).asBitmap().load(url).into(new SaveImageTarget(this, url, activity, callback));
        }
    }

}

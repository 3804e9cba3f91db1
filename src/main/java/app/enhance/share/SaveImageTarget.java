/*
 * A Glide target for the poster bitmap. Once the bitmap is loaded it is written to the media store
 * with insertImage, a toast tells whether that worked, and the optional callback gets an "OK" or
 * "error" result for channel "CGSaveImage". A failed load reports an error without a toast, and
 * clearing does nothing because the bitmap is not kept.
 */
package app.enhance.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.android.cloudgame.enhance.R;
import com.netease.android.cloudgame.enhance.share.ShareStruct;

import common.util.DensityUtil;

/** Puts the loaded poster into the gallery and reports "CGSaveImage". */
public class SaveImageTarget extends CustomTarget<Bitmap> {
    public final ShareImpl.SaveImageHelper helper;
    public final String url;
    public final Activity activity;
    public final ShareStruct.ShareListener callback;

    public SaveImageTarget(ShareImpl.SaveImageHelper helper, String url, Activity activity, ShareStruct.ShareListener callback) {
        this.helper = helper;
        this.url = url;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The title is "share" plus the url's hash, e.g. a hash of 12345 gives "share12345";
        // insertImage returns the new content URI, or null when the insert failed.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), resource, "share" + url.hashCode(), null);
        boolean ok = uri != null;
        // The toast shows on both outcomes, whether or not a callback was given.
        DensityUtil.showToast(ok ? R.string.enhance_share_save_success : R.string.enhance_share_save_fail);
        if (callback != null) {
            callback.onResult(new ShareStruct.ShareResult(ok ? "OK" : "error", "CGSaveImage", ok ? "" : "save failed"));
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        if (callback != null) {
            callback.onResult(new ShareStruct.ShareResult("error", "CGSaveImage", "image load failed."));
        }
    }

    /**
     * Nothing to release: the bitmap is used only inside onResourceReady.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}

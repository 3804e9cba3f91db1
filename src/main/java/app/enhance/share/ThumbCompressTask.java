/*
 * A BitmapLoadTask with a 32 KB limit: a bitmap given as the first parameter is compressed
 * directly, and any other input takes the base task's own path.
 */
package app.enhance.share;

import android.graphics.Bitmap;

import com.netease.android.cloudgame.enhance.share.ShareStruct;

/** Compresses an already loaded bitmap to a WeChat thumbnail (32 KB at most). */
public class ThumbCompressTask extends ShareImpl.BitmapLoadTask {
    public final ShareImpl.WeChatShareHelper helper;

    public ThumbCompressTask(ShareImpl.WeChatShareHelper helper, ShareStruct.DataCallback callback) {
        // 32 * 1024 = 32768 bytes, the size limit handed to the base task.
        super(callback, 32 * 1024);
        this.helper = helper;
    }

    @Override
    public byte[] doInBackground(Object[] params) {
        // Null params, an empty array or a first argument that is not a Bitmap all fall back to
        // the base path.
        if (params != null && params.length > 0 && params[0] instanceof Bitmap) {
            return compressToLimit((Bitmap) params[0]);
        }
        return super.doInBackground(params);
    }
}

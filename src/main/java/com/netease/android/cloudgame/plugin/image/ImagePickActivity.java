/*
 * Runs an image pick as a short-lived trampoline activity. Service.pickImage starts it for a
 * result, and onCreate opens the system content chooser once. onActivityResult copies the chosen
 * stream into the cache directory, returns that path wrapped in ImageInfo, and then finishes. A
 * cancel, a missing uri or a failed copy finishes with the default cancelled result.
 */
package com.netease.android.cloudgame.plugin.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.android.cloudgame.plugin.export.data.ImageInfo;
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService;

import app.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image plugin's picker: opens the system's image chooser and hands the picked image back to
 * its caller as a local copy (extra SELECTED_IMAGE_ITEM). Nothing picked: RESULT_CANCELED.
 */
public final class ImagePickActivity extends Activity {

    /** The "image" plugin: the pick comes back to activity under requestCode. */
    public static final class Service implements IViewImageService {
        @Override
        public void pickImage(Activity activity, Intent extra, int requestCode) {
            // putExtras copies every key of extra onto the launch intent. The caller's own request
            // code is used, so the answer reaches the caller's onActivityResult under it.
            activity.startActivityForResult(new Intent(activity, ImagePickActivity.class).putExtras(extra), requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chooser opens only on a fresh start. After a recreation the chooser is already
        // running and its result still arrives here, so opening it again would stack a second
        // chooser.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, a reply without data, or data without a uri leaves uri null. Then
        // nothing is copied and the caller gets RESULT_CANCELED.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (uri != null) {
            // A chooser answers a content uri that only this activity may read, so the caller gets a copy.
            File copy = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // The loop copies in 8 KB chunks until read reports no more bytes. The millisecond
                // timestamp in the file name keeps repeated picks from overwriting each other.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The result is set only after the whole copy has succeeded. An exception while
                // opening or copying skips this line, so the caller still sees RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("SELECTED_IMAGE_ITEM", new ImageInfo(copy.getPath())));
            } catch (Exception e) {
                Logger2.error("ImagePickActivity", e);
            }
        }
        // Every path reaches finish, so this screen never stays over the caller.
        finish();
    }
}

/*
 * Invisible trampoline: it turns the path into a FileProvider content URI, starts the installer
 * with a read grant, and finishes whether or not a valid file was given.
 */
package com.telderex.micro.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/** Hands the APK of extra "apkPath" to the system package installer, then closes. */
public class InstallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String apkPath = getIntent().getStringExtra("apkPath");
        // A missing or empty path, or one that is not a file, skips the installer and the activity
        // just closes.
        if (!TextUtils.isEmpty(apkPath) && new File(apkPath).isFile()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // a content URI of the app's FileProvider (authority = package name): the installer may not read file:// URIs
            Uri uri = FileProvider.getUriForFile(this, getPackageName(), new File(apkPath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK starts the installer in its own task, and the read grant lets it open the
            // content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        finish();
    }
}

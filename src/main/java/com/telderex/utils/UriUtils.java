/*
 * Resolves a Uri to a path. No scheme or file gives the Uri's own path, content asks the provider
 * for the "_data" column, and any other scheme or any query failure gives null.
 */
package com.telderex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** File path behind a file:// or content:// Uri, or null. */
public class UriUtils {
    public static String getPathByUri(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        if (!"content".equals(uri.getScheme())) return null;
        // Try-with-resources closes the cursor even when no row comes back.
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception ignored) {
        }
        return null;
    }
}

/*
 * Fingerprints a named file for the web bridge's "hash" call. It reads the asset of that name if
 * one opens, and otherwise the same relative path under filesDir. It then hex-encodes the SHA-256
 * digest through ApkUtils.hex.
 */
package app.gaming.web;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** SHA-256 (lower-case hex) of a named app file: an asset, else a file under filesDir; "" when missing. */
public final class HashHelper {
    private HashHelper() {
    }

    public static String computeHash(Context context, String name) {
        if (name == null || name.isEmpty()) return "";
        InputStream in = null;
        try {
            // Any exception from opening the asset counts as "not an asset" and falls through to
            // filesDir.
            try {
                in = context.getAssets().open(name);
            } catch (Exception notAsset) {
                File file = new File(context.getFilesDir(), name);
                if (!file.isFile()) return "";
                in = new FileInputStream(file);
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            // Reads 8 KB at a time until the end of the stream; the finally closes whichever
            // stream was opened.
            for (int n; (n = in.read(buf)) > 0; ) digest.update(buf, 0, n);
            // The 32-byte digest becomes 64 hex characters with no separator.
            return ApkUtils.hex(digest.digest(), "");
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }
}

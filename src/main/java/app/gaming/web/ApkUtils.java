/*
 * Hashes the app's own signing certificate: the package manager supplies the signatures, only the
 * first is digested with SHA-1, and hex() formats the digest, a helper HashHelper reuses with no
 * separator.
 */
package app.gaming.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Locale;

/** The SHA-1 of the app's signing certificate, upper-case hex joined by ':'; "" when unknown. */
public final class ApkUtils {
    private ApkUtils() {
    }

    @SuppressWarnings("deprecation")
    public static String getSha1(Context context) {
        try {
            // Any failure from the lookup to the digest lands in the catch and yields an empty
            // string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) return "";
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            return hex(sha, ":").toUpperCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Two lower-case hex digits per byte, with the separator only between them: {0x0A, 0xFF} with
     * ':' gives "0a:ff", and an empty array gives "".
     */
    static String hex(byte[] bytes, String sep) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(sep);
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }
}

/*
 * Hashes the package name and the token together and writes the 32-byte digest as 64 lowercase hex
 * characters, so the same token gives a different value in another package.
 */
package app.base.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Binds a token to this app: hex SHA-256 of "<package>:<token>", sent as the push auth's "apk". */
public final class SignUtils {

    private SignUtils() {
    }

    public static String sign(Context context, String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a missing SHA-256 provider, gives an empty string instead of an
            // exception.
            return "";
        }
    }
}

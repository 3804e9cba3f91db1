/*
 * Formats a Bundle's entries as text for log output.
 */
package com.telderex.micro.tools;

import android.os.Bundle;

/** Bundle text for logs. */
public final class BundleUtil {
    private BundleUtil() {
    }

    /** "{key=value, ...}", or "null". */
    public static String toPrintBundle(Bundle bundle) {
        if (bundle == null) return "null";
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // The separator goes before every entry except the first: a length above 1 means
            // something already follows '{'.
            if (sb.length() > 1) sb.append(", ");
            // Values are appended as their string form, so a null value shows as null; e.g. {a=1,
            // b=null}.
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}

/*
 * Loads the launcher label through the package manager and turns a null label into an empty
 * string, so callers never get null.
 */
package apputils;

import android.content.Context;

/** The app's label as shown by the launcher. */
public class AppLabelUtils {
    public static String getAppLabel(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }
}

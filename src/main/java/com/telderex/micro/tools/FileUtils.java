/*
 * Checks whether a path names an existing file or directory; null counts as absent.
 */
package com.telderex.micro.tools;

import java.io.File;

/** File helpers. */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }
}

/*
 * Opens the APK as a zip and returns its trimmed archive comment when that comment starts with a
 * brace.
 */
package com.telderex.micro.channel;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/** Reads the channel JSON a packer wrote as the APK's zip comment. */
public class ApkMetaReader {
    /** The comment when it is a JSON object, else null. */
    public static String readChannelJson(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            // Only the leading brace is checked, not whether the JSON parses, and a missing
            // comment or unreadable file gives null.
            return comment != null && comment.trim().startsWith("{") ? comment.trim() : null;
        } catch (IOException e) {
            return null;
        }
    }
}

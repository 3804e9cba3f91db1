/*
 * Unpacks the downloaded resource pack zip into the game folder and records the finished install
 * in the shared prefs. Callers can size the pack with unpackedSize before installing, and later
 * starts ask isGameReady. install writes into a sibling .tmp folder and swaps it in only once
 * every entry is written, then sets the flag, so the flag and the folder change together.
 */
package com.telderex.micro.install;

import android.content.Context;

import com.telderex.micro.tools.SharePrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The real game's resource pack, installed (one-time install) under files/micro_game. assetsPath and
 * libPath are the sub-paths inside it that MicroManager.attach names.
 */
public class LocalGameInstaller {
    public static String assetsPath;
    public static String libPath;

    public static File getGameDir(Context context) {
        return new File(context.getFilesDir(), "micro_game");
    }

    /** True once the pack was installed (pref "install_finished") and its folder is present. */
    public static boolean isGameReady(Context context) {
        // Both checks are needed: the flag stays when the folder is removed, and a folder without
        // the flag does not count.
        return "true".equals(SharePrefsUtil.readValue(context, "install_finished")) && getGameDir(context).isDirectory();
    }

    /** Bytes the pack takes once unpacked. */
    public static long unpackedSize(File pack) throws IOException {
        long size = 0;
        try (ZipFile zip = new ZipFile(pack)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                // getSize returns -1 when an entry's size is unknown; clamping to 0 keeps such
                // entries from lowering the total.
                size += Math.max(0, e.nextElement().getSize());
            }
        }
        return size;
    }

    /** Unpacks the pack into the game folder (replacing an earlier one), then marks it installed. */
    public static void install(Context context, File pack) throws IOException {
        File dir = getGameDir(context);
        File tmp = new File(dir.getPath() + ".tmp");
        // Clears whatever an earlier interrupted install left in the staging folder.
        delete(tmp);
        try (ZipFile zip = new ZipFile(pack)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(tmp, entry.getName());
                // Rejects names such as ../x whose resolved path leaves tmp; the appended
                // separator also keeps a sibling like micro_game.tmp2 from passing the prefix
                // test.
                if (!out.getCanonicalPath().startsWith(tmp.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the pack: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
        }
        // The old folder is removed only after the whole pack is unpacked, so an unpack failure
        // leaves the earlier install as it was.
        delete(dir);
        if (!tmp.renameTo(dir)) throw new IOException("cannot move " + tmp + " to " + dir);
        // commit writes synchronously, so the flag is stored before install returns.
        SharePrefsUtil.getSharedPreferences(context).edit().putString("install_finished", "true").commit();
    }

    /**
     * Deletes depth-first; listFiles is null for a plain or missing file, so one call handles
     * files, folders and absent paths, and failed deletes are ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}

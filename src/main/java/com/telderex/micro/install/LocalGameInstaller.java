package com.telderex.micro.install;

import android.content.Context;

import com.telderex.micro.tools.SharePrefsUtil;

import java.io.File;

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
        return "true".equals(SharePrefsUtil.readValue(context, "install_finished")) && getGameDir(context).isDirectory();
    }
}

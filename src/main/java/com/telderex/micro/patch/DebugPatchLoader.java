/*
 * Passes the patch file at PATH to TinkerInstaller.onReceiveUpgradePatch, using the application
 * context rather than the caller's.
 */
package com.telderex.micro.patch;

import android.content.Context;

import com.tencent.tinker.lib.tinker.TinkerInstaller;

/** Debug builds: loads the patch left in the Download folder. */
public class DebugPatchLoader {
    /**
     * Fixed path on shared storage; the file has to be there before load is called.
     */
    public static final String PATH = "/storage/emulated/0/Download/yike_patch.apk";

    public static void load(Context context) {
        TinkerInstaller.onReceiveUpgradePatch(context.getApplicationContext(), PATH);
    }
}

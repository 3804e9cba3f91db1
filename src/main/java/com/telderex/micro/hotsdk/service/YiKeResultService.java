/*
 * Ends the Tinker patch service process after a patch attempt and removes the raw patch file once
 * it applied.
 */
package com.telderex.micro.hotsdk.service;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import java.io.File;

/**
 * Result service of the patch process. Unlike Tinker's default it never kills the app: the game
 * screen offers the restart itself when the PatchResult event arrives.
 */
public class YiKeResultService extends DefaultTinkerResultService {
    @Override
    public void onPatchResult(PatchResult result) {
        // A null result returns before anything else, so the patch process is left running.
        if (result == null) return;
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
        // A failed patch keeps its raw file on disk; only a successful one deletes it.
        if (result.isSuccess) deleteRawPatchFile(new File(result.rawPatchFilePath));
    }
}

/*
 * Passes each Tinker patch result to the default reporter and then to the listener held in
 * PatchReportHolder.
 */
package com.telderex.micro.hotsdk.reporter;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.telderex.micro.patch.PatchReportHolder;

import java.io.File;

/** Tinker patch reporter: the outcome of applying a patch goes to PatchReportHolder as 500 (applied) or 501 (failed). */
public class YiKePatchReporter extends DefaultPatchReporter {
    public YiKePatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        // The default reporting always runs first; the listener is a static field that may be
        // unset, and then only the default reporting happens.
        super.onPatchResult(patchFile, success, cost);
        if (PatchReportHolder.listener != null) {
            PatchReportHolder.listener.onPatchResult(success ? 500 : 501);
        }
    }
}

/*
 * Runnable that records when a left-running account's session ends, writes the given frame as a
 * PNG, then persists the whole account list. AccountPeriodCheck later deletes that account once
 * the time has passed while it is inactive.
 */
package com.telderex.micro.account;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/** Stores the last frame of an account left running (captureDir/uuid.png) and when its session ends. */
public class SaveCaptureTask implements Runnable {
    private final AppUserProfile profile;
    private final Bitmap bitmap;
    private final String uuid;
    private final int timeoutSeconds;
    private final long time;

    public SaveCaptureTask(AppUserProfile profile, Bitmap bitmap, String uuid, int timeoutSeconds, long time) {
        this.profile = profile;
        this.bitmap = bitmap;
        this.uuid = uuid;
        this.timeoutSeconds = timeoutSeconds;
        this.time = time;
    }

    @Override
    public void run() {
        AccountInfo account = profile.find(uuid);
        // An account that was deleted in the meantime gets nothing written.
        if (account == null) return;
        // The long multiply keeps large timeouts from int overflow. For example, time 1,000,000
        // and 300 s give 1,300,000.
        account.expireAt = time + timeoutSeconds * 1000L;
        if (bitmap != null) {
            File file = new File(profile.captureDir, uuid + ".png");
            file.getParentFile().mkdirs();
            // A failed write is swallowed and capturePath keeps its old value, while the expiry
            // below is still saved.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                account.capturePath = file.getPath();
            } catch (Exception ignored) {
            }
        }
        profile.saveAccounts();
    }
}

/*
 * Self-rescheduling sweep run by the profile's periodHandler: each message 1 scans a snapshot of
 * the accounts and deletes the expired inactive ones on the main thread.
 */
package com.telderex.micro.account;

import android.os.Handler;
import android.os.Message;

import com.telderex.micro.tools.AppExecutors;

/** Message 1, every minute: drops the inactive accounts whose kept session has expired. */
public class AccountPeriodCheck implements Handler.Callback {
    private final AppUserProfile profile;

    public AccountPeriodCheck(AppUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Other message codes are left to the handler itself.
        if (msg.what != 1) return false;
        long now = System.currentTimeMillis();
        for (AccountInfo a : profile.getAccounts()) {
            if (!a.active && a.expireAt > 0 && a.expireAt < now) {
                // Because the delete runs on the main thread, the code-3 observers run there too,
                // and the snapshot keeps the loop unaffected.
                AppExecutors.mainThread().execute(() -> profile.delete(a));
            }
        }
        // Queues the next run in 60 s, so the sweep goes on only as long as this line is reached.
        profile.periodHandler.sendEmptyMessageDelayed(1, 60 * 1000L);
        return true;
    }
}

/*
 * Singleton that remembers the uuid and flow id of the chosen account and marks exactly that
 * account active in AppUserProfile's shared list.
 */
package com.telderex.micro.multi;

import com.telderex.micro.account.AccountInfo;
import com.telderex.micro.account.AppUserProfile;

/** Which account the next session plays: marks it active, the others inactive. */
public class MultiClientManager {
    private static final MultiClientManager INSTANCE = new MultiClientManager();
    public String currentUuid;
    public String currentFlowId;

    public static MultiClientManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentAccount(String uuid, String flowId) {
        currentUuid = uuid;
        currentFlowId = flowId;
        AppUserProfile profile = AppUserProfile.getInstance();
        synchronized (profile.accounts) {
            // Runs under the list's lock; a null uuid or one absent from the list leaves every
            // account inactive.
            for (AccountInfo a : profile.accounts) a.active = uuid != null && uuid.equals(a.uuid);
        }
    }
}

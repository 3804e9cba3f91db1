/*
 * Gives a per-install id taken from ConfigTable. The first time none exists, it creates a random
 * UUID and stores it there.
 */
package com.netease.gpdd.flerken.util

import com.netease.gpdd.flerken.db.ConfigTable
import java.util.UUID

object DeviceId {
    val installId: String by lazy {
        var localId = ConfigTable.installId
        if (localId == null) {
            // Re-reading under the lock keeps two racing callers from storing different UUIDs.
            synchronized(this) {
                localId = ConfigTable.installId
                if (localId == null) {
                    localId = UUID.randomUUID().toString()
                    ConfigTable.installId = localId
                }
            }
        }
        localId!!
    }
}

/*
 * A final AccountDao subclass that is built from a Room database handle and adds no fields or
 * methods of its own.
 */
package app.account.db;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AccountDatabase extends AccountDao {

    public AccountDatabase(RoomDatabase database) {
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
    }
}

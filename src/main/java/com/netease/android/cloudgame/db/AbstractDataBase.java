package com.netease.android.cloudgame.db;

import androidx.room.RoomDatabase;

/**
 * A Room database whose open/close/table changes DataBaseManager hands to its listeners.
 */
public abstract class AbstractDataBase extends RoomDatabase {
}

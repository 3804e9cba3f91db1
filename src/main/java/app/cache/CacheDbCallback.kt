/*
 * Room database callback that overrides nothing, so every hook keeps its default.
 */
package app.cache

import androidx.room.RoomDatabase

class CacheDbCallback : RoomDatabase.Callback()

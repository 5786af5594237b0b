/*
 * Keeps one shared Room database named "db-wedding" per process, exposing its WeddingItem DAO.
 * Callers go through getDatabase, which hands off to Companion.invoke. The first call builds the
 * database under LOCK and stores it in the static instance field, and later calls return that
 * cached object.
 */
package com.priraren.matrimonio.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    /**
     * Volatile so that a thread reading this outside the lock sees a fully built database, not a
     * partly published reference.
     */
    private static volatile AppDatabase instance;
    public static final Companion Companion = new Companion();
    private static final Object LOCK = new Object();

    public abstract WeddingItemDao getWeddingItemDao();

    public static AppDatabase getDatabase(Context context) {
        return Companion.invoke(context);
    }

    public static final class Companion {

        private Companion() {
        }

        // Double-checked locking so only one database instance is built
        public final AppDatabase invoke(Context context) {
            AppDatabase database = instance;
            if (database == null) {
                synchronized (LOCK) {
                    // Re-read inside the lock because another thread may have built the database
                    // while this one waited.
                    database = instance;
                    if (database == null) {
                        database = buildDatabase(context);
                        instance = database;
                    }
                }
            }
            return database;
        }

        private AppDatabase buildDatabase(Context context) {
            return Room.databaseBuilder(
                    context,
                    AppDatabase.class,
                    "db-wedding"
            ).build();
        }

    }
}

package com.quaralia.ec.core.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * An applet's key-value database (one file per store name).
 */
@Database(entities = {ECDbEntity.class}, version = 1, exportSchema = false)
public abstract class ECDatabase extends RoomDatabase {
    public abstract ECDbDao getDao();
}

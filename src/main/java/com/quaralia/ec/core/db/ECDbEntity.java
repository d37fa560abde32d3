/*
 * Room entity for one row of the ec_kv table.
 */
package com.quaralia.ec.core.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One key-value pair of an applet's store.
 */
@Entity(tableName = "ec_kv")
public class ECDbEntity {
    /**
     * The key is the primary key, so each key has at most one row; both columns are non-null.
     */
    @PrimaryKey
    @NonNull
    public String key;

    @NonNull
    public String value;

    public ECDbEntity(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }
}

/*
 * Room DAO over the ec_kv table of ECDbEntity rows.
 */
package com.quaralia.ec.core.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Reads and writes an applet's key-value store (blocking: call it off the main thread).
 */
@Dao
public interface ECDbDao {
    /**
     * REPLACE makes insert an upsert: a row with an existing key is overwritten, so each key holds
     * one value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ECDbEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ECDbEntity> entities);

    /**
     * Returns the count of deleted rows, which is 0 or 1 because key is the primary key.
     */
    @Query("DELETE FROM ec_kv WHERE `key` = :key")
    int delete(String key);

    @Query("DELETE FROM ec_kv")
    int deleteAll();

    /**
     * Returns null when the key is absent.
     */
    @Query("SELECT * FROM ec_kv WHERE `key` = :key")
    ECDbEntity getEntity(String key);

    @Query("SELECT * FROM ec_kv")
    List<ECDbEntity> getAll();
}

/*
 * Data access for temp_cache_table rows described by TempCacheEntity, built on Room. The
 * constructor builds the statement adapters once over the given RoomDatabase. insert and delete
 * each run their adapter inside a transaction. findByKey runs a one-row select and rebuilds an
 * entity from the cursor columns. Writes replace a row whose key already exists, so the table
 * holds at most one row per key, in line with the entity's primary key.
 */
package com.lanvifen.ekwplugins.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanvifen.ekwplugins.db.entity.TempCacheEntity;

public class TempCacheDaoImpl implements TempCacheDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<TempCacheEntity> __insertionAdapterOfTempCacheEntity;
    private final EntityDeletionOrUpdateAdapter<TempCacheEntity> __deletionAdapterOfTempCacheEntity;

    public TempCacheDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means that inserting an entity whose key already exists deletes the
        // old row and writes the new one, so insert also serves as an update.
        this.__insertionAdapterOfTempCacheEntity = new EntityInsertionAdapter<TempCacheEntity>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `temp_cache_table`(`key`,`value`,`size`,`insertTime`,`lastModify`,`expireTime`) VALUES (?,?,?,?,?,?)";
            }

            // Bind order must match the column list in createQuery, so key, value, size,
            // insertTime, lastModify and expireTime fill placeholders 1 to 6. Null strings are
            // bound as SQL NULL rather than passed to bindString.
            public void bind(SupportSQLiteStatement statement, TempCacheEntity value) {
                if (value.getKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getKey());
                }
                if (value.getValue() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getValue());
                }
                // size is written exactly as it is held on the entity and is not recomputed here.
                statement.bindLong(3, value.getSize());
                statement.bindLong(4, value.getInsertTime());
                statement.bindLong(5, value.getLastModify());
                statement.bindLong(6, value.getExpireTime());
            }
        };

        // Rows are matched only by key, so the other fields of the entity passed in play no part
        // in the delete.
        this.__deletionAdapterOfTempCacheEntity = new EntityDeletionOrUpdateAdapter<TempCacheEntity>(__db) {
            public String createQuery() {
                return "DELETE FROM `temp_cache_table` WHERE `key` = ?";
            }

            public void bind(SupportSQLiteStatement statement, TempCacheEntity value) {
                if (value.getKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getKey());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<TempCacheEntity>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `temp_cache_table` SET `key` = ?,`value` = ?,`size` = ?,`insertTime` = ?,`lastModify` = ?,`expireTime` = ? WHERE `key` = ?";
            }

            public void bind(SupportSQLiteStatement statement, TempCacheEntity value) {
                if (value.getKey() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getKey());
                }
                if (value.getValue() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getValue());
                }
                statement.bindLong(3, value.getSize());
                statement.bindLong(4, value.getInsertTime());
                statement.bindLong(5, value.getLastModify());
                statement.bindLong(6, value.getExpireTime());
                if (value.getKey() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getKey());
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM TEMP_CACHE_TABLE WHERE `key` = ? ";
            }
        };
        new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "DELETE FROM TEMP_CACHE_TABLE";
            }
        };
    }

    public void insert(TempCacheEntity entity) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the insert back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfTempCacheEntity.insert(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void delete(TempCacheEntity entity) {
        this.__db.beginTransaction();
        try {
            // handle binds the entity's key and runs the DELETE; if no row has that key, nothing
            // is deleted and no error is raised.
            this.__deletionAdapterOfTempCacheEntity.handle(entity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public TempCacheEntity findByKey(String key) {
        // LIMIT 1 caps the result at one row, and the second argument declares that the query has
        // one bind argument.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM TEMP_CACHE_TABLE WHERE `key` = ? LIMIT 1", 1);
        if (key == null) {
            // A null key is bound as NULL, and `key = NULL` is never true in SQL, so this path
            // always yields a null result.
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }

        Cursor cursor = __db.query(query);
        try {
            // Columns are looked up by name, so the read does not depend on column order; a
            // missing column throws before any row is read.
            int keyIndex = cursor.getColumnIndexOrThrow("key");
            int valueIndex = cursor.getColumnIndexOrThrow("value");
            int sizeIndex = cursor.getColumnIndexOrThrow("size");
            int insertTimeIndex = cursor.getColumnIndexOrThrow("insertTime");
            int lastModifyIndex = cursor.getColumnIndexOrThrow("lastModify");
            int expireTimeIndex = cursor.getColumnIndexOrThrow("expireTime");
            TempCacheEntity entity;
            // moveToFirst is false when no row matched, which gives a null return rather than an
            // exception.
            if (cursor.moveToFirst()) {
                String entityKey = cursor.getString(keyIndex);
                String value = cursor.getString(valueIndex);
                long insertTime = cursor.getLong(insertTimeIndex);
                long lastModify = cursor.getLong(lastModifyIndex);
                long expireTime = cursor.getLong(expireTimeIndex);
                entity = new TempCacheEntity(entityKey, value, insertTime, lastModify, expireTime);
                // The constructor recomputes size from toString, so the stored size column is
                // applied afterwards to put back the persisted value.
                entity.setSize(cursor.getInt(sizeIndex));
            } else {
                entity = null;
            }

            return entity;
        } finally {
            // Both the cursor and the pooled query are released on every path, including when
            // reading a column throws.
            cursor.close();
            query.release();
        }
    }
}

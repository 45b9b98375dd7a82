/*
 * Implements FirmCacheDao over firm_cache_table. Prepared adapters turn FirmCacheEntity getters
 * into INSERT OR REPLACE and DELETE-by-key parameters. insert and delete run their adapter inside
 * a transaction. findByKey reads at most one row by key and rebuilds a FirmCacheEntity from the
 * cursor, or returns null when nothing matches.
 */
package com.lanvifen.ekwplugins.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;

public class FirmCacheDaoImpl implements FirmCacheDao {
  /**
   * The database that owns the transactions and queries; both stored adapters are created against
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FirmCacheEntity> __insertionAdapterOfFirmCacheEntity;

  private final EntityDeletionOrUpdateAdapter<FirmCacheEntity> __deletionAdapterOfFirmCacheEntity;

  public FirmCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirmCacheEntity = new EntityInsertionAdapter<FirmCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE resolves a primary-key clash by replacing the row, so storing an entry under
        // an existing key overwrites every column of the old one.
        return "INSERT OR REPLACE INTO `firm_cache_table`(`key`,`value`,`size`,`insertTime`,`lastModify`,`expireTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmCacheEntity value) {
        // Binds in column-list order: key at 1, value at 2, then size, insertTime, lastModify and
        // expireTime as longs at 3 to 6. A null key or value is bound as SQL NULL.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        stmt.bindLong(3, value.getSize());
        stmt.bindLong(4, value.getInsertTime());
        stmt.bindLong(5, value.getLastModify());
        stmt.bindLong(6, value.getExpireTime());
      }
    };
    this.__deletionAdapterOfFirmCacheEntity = new EntityDeletionOrUpdateAdapter<FirmCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the entity's key is bound, so two entities with the same key and different values
        // delete the same row. A missing key deletes nothing.
        return "DELETE FROM `firm_cache_table` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmCacheEntity value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    // 更新及按键删除、全部删除语句只创建，不保存
    new EntityDeletionOrUpdateAdapter<FirmCacheEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `firm_cache_table` SET `key` = ?,`value` = ?,`size` = ?,`insertTime` = ?,`lastModify` = ?,`expireTime` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmCacheEntity value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        stmt.bindLong(3, value.getSize());
        stmt.bindLong(4, value.getInsertTime());
        stmt.bindLong(5, value.getLastModify());
        stmt.bindLong(6, value.getExpireTime());
        if (value.getKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getKey());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FIRM_CACHE_TABLE WHERE `key` = ? ";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FIRM_CACHE_TABLE";
        return _query;
      }
    };
  }

  @Override
  public void insert(FirmCacheEntity entity) {
    // setTransactionSuccessful() runs only if the adapter call completes without throwing;
    // endTransaction() runs either way.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFirmCacheEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(FirmCacheEntity entity) {
    __db.beginTransaction();
    try {
      // handle executes the prepared DELETE with this entity's key bound.
      __deletionAdapterOfFirmCacheEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FirmCacheEntity findByKey(String key) {
    // `key` is the primary key, so LIMIT 1 only ends the scan early. FIRM_CACHE_TABLE resolves to
    // firm_cache_table because SQLite ignores case in table names.
    final String _sql = "SELECT * FROM FIRM_CACHE_TABLE WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL never matches, because `key` = NULL is not true in SQL, so a null key always
    // yields a null result.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indices are resolved from column names rather than positions, so a reordered SELECT *
      // still maps correctly. An absent column throws at once.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfInsertTime = _cursor.getColumnIndexOrThrow("insertTime");
      final int _cursorIndexOfLastModify = _cursor.getColumnIndexOrThrow("lastModify");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final FirmCacheEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final long _tmpInsert_time;
        _tmpInsert_time = _cursor.getLong(_cursorIndexOfInsertTime);
        final long _tmpLast_modify;
        _tmpLast_modify = _cursor.getLong(_cursorIndexOfLastModify);
        final long _tmpExpire_time;
        _tmpExpire_time = _cursor.getLong(_cursorIndexOfExpireTime);
        // Size is not a constructor argument, so it is read as an int and applied through setSize
        // after the entity is built.
        _result = new FirmCacheEntity(_tmpKey,_tmpValue,_tmpInsert_time,_tmpLast_modify,_tmpExpire_time);
        _result.setSize(_cursor.getInt(_cursorIndexOfSize));
      } else {
        // No matching row leaves the result null, so callers have to handle absence.
        _result = null;
      }
      return _result;
    } finally {
      // Always runs, including when reading fails; the cursor is closed first, then release() is called
      // on the statement.
      _cursor.close();
      _statement.release();
    }
  }
}

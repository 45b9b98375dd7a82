/*
 * Implements AnswerCacheDao over answer_cache_table. The constructor prepares an insert adapter
 * and a delete-by-key adapter that bind entity getters to SQL parameters. insert and delete wrap
 * their adapter call in a transaction. findByKey runs a one-row SELECT and maps the cursor back
 * into an AnswerCacheEntity. Every statement is keyed on the `key` primary-key column.
 */
package com.lanvifen.ekwplugins.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;

public class AnswerCacheDaoImpl implements AnswerCacheDao {
  /**
   * The database used for transactions and queries; both stored adapters are bound to it as well.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AnswerCacheEntity> __insertionAdapterOfAnswerCacheEntity;

  private final EntityDeletionOrUpdateAdapter<AnswerCacheEntity> __deletionAdapterOfAnswerCacheEntity;

  public AnswerCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnswerCacheEntity = new EntityInsertionAdapter<AnswerCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing key overwrite that row. Writing key "a"
        // twice leaves one row holding the second write's values, so insert also acts as update.
        return "INSERT OR REPLACE INTO `answer_cache_table`(`key`,`value`,`size`,`insertTime`,`lastModify`,`expireTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswerCacheEntity value) {
        // Parameter positions follow the column list: 1 key, 2 value, 3 size, 4 insertTime, 5
        // lastModify, 6 expireTime. Null strings are bound as SQL NULL, and the numeric getters
        // are bound as longs.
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
    this.__deletionAdapterOfAnswerCacheEntity = new EntityDeletionOrUpdateAdapter<AnswerCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on `key` alone, so the other fields of the passed entity are ignored. A key with
        // no row deletes nothing and does not fail.
        return "DELETE FROM `answer_cache_table` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswerCacheEntity value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    // 更新及按键删除、全部删除语句只创建，不保存
    new EntityDeletionOrUpdateAdapter<AnswerCacheEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `answer_cache_table` SET `key` = ?,`value` = ?,`size` = ?,`insertTime` = ?,`lastModify` = ?,`expireTime` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnswerCacheEntity value) {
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
        final String _query = "DELETE FROM ANSWER_CACHE_TABLE WHERE `key` = ? ";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ANSWER_CACHE_TABLE";
        return _query;
      }
    };
  }

  @Override
  public void insert(AnswerCacheEntity entity) {
    // setTransactionSuccessful() is reached only when the adapter call returns normally, while
    // endTransaction() runs on every path.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAnswerCacheEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AnswerCacheEntity entity) {
    __db.beginTransaction();
    try {
      // handle binds the entity's key into the prepared DELETE and executes it.
      __deletionAdapterOfAnswerCacheEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AnswerCacheEntity findByKey(String key) {
    // LIMIT 1 stops after the first match; `key` is the primary key, so there is at most one match
    // anyway. The upper-case table name still resolves because SQLite table names are
    // case-insensitive.
    final String _sql = "SELECT * FROM ANSWER_CACHE_TABLE WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL. Since `key` = NULL is never true in SQL, the query finds no row and
    // the method returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up by name so the mapping does not depend on the column order of
      // SELECT *. A missing column throws instead of reading the wrong one.
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfInsertTime = _cursor.getColumnIndexOrThrow("insertTime");
      final int _cursorIndexOfLastModify = _cursor.getColumnIndexOrThrow("lastModify");
      final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expireTime");
      final AnswerCacheEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        final long _tmpLastModify;
        _tmpLastModify = _cursor.getLong(_cursorIndexOfLastModify);
        final long _tmpExpireTime;
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        // The constructor takes five values but not size, so size is read as an int and set
        // afterwards with setSize.
        _result = new AnswerCacheEntity(_tmpKey,_tmpValue,_tmpInsertTime,_tmpLastModify,_tmpExpireTime);
        _result.setSize(_cursor.getInt(_cursorIndexOfSize));
      } else {
        // An empty result gives null, so callers have to check before using the entity.
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if reading the row throws; the cursor is closed before release() is called on the
      // statement.
      _cursor.close();
      _statement.release();
    }
  }
}

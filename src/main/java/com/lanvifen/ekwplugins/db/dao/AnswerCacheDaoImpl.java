package com.lanvifen.ekwplugins.db.dao;

import android.database.Cursor;

import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.f_2;
import androidx.room.i;
import androidx.room.j;

import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;

/**
 * Statements for answer_cache_table; only insert, delete and findByKey are exposed.
 */
public class AnswerCacheDaoImpl implements AnswerCacheDao {
  private final f_2 __db;

  private final c_2<AnswerCacheEntity> __insertionAdapterOfAnswerCacheEntity;

  private final b_2<AnswerCacheEntity> __deletionAdapterOfAnswerCacheEntity;

  public AnswerCacheDaoImpl(f_2 __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes insert an upsert: a second insert with the same key replaces the
    // whole row. A null key is bound as NULL and then fails the NOT NULL key column.
    this.__insertionAdapterOfAnswerCacheEntity = new c_2<AnswerCacheEntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `answer_cache_table`(`key`,`value`,`size`,`insertTime`,`lastModify`,`expireTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void g(b.o.a.f_2 stmt, AnswerCacheEntity value) {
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
        // size is bound as a long here but read back with getInt in findByKey.
        stmt.bindLong(3, value.getSize());
        stmt.bindLong(4, value.getInsertTime());
        stmt.bindLong(5, value.getLastModify());
        stmt.bindLong(6, value.getExpireTime());
      }
    };
    // Matches on key alone; an entity whose key is not stored deletes nothing.
    this.__deletionAdapterOfAnswerCacheEntity = new b_2<AnswerCacheEntity>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `answer_cache_table` WHERE `key` = ?";
      }

      @Override
      public void g(b.o.a.f_2 stmt, AnswerCacheEntity value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    // 更新及按键删除、全部删除语句只创建，不保存
    new b_2<AnswerCacheEntity>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `answer_cache_table` SET `key` = ?,`value` = ?,`size` = ?,`insertTime` = ?,`lastModify` = ?,`expireTime` = ? WHERE `key` = ?";
      }

      @Override
      public void g(b.o.a.f_2 stmt, AnswerCacheEntity value) {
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
    new j(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM ANSWER_CACHE_TABLE WHERE `key` = ? ";
        return _query;
      }
    };
    new j(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM ANSWER_CACHE_TABLE";
        return _query;
      }
    };
  }

  @Override
  public void insert(AnswerCacheEntity entity) {
    // q() is reached only when the adapter call returns normally, while f() runs on every path.
    __db.b();
    try {
      __insertionAdapterOfAnswerCacheEntity.h(entity);
      __db.q();
    } finally {
      __db.f();
    }
  }

  @Override
  public void delete(AnswerCacheEntity entity) {
    __db.b();
    try {
      __deletionAdapterOfAnswerCacheEntity.h(entity);
      __db.q();
    } finally {
      __db.f();
    }
  }

  /**
   * Returns null when no row matches. A null key binds NULL, and `key` = NULL never matches in
   * SQL, so that case also returns null.
   */
  @Override
  public AnswerCacheEntity findByKey(String key) {
    // SQLite table names are case-insensitive, so the upper-case name refers to
    // answer_cache_table.
    final String _sql = "SELECT * FROM ANSWER_CACHE_TABLE WHERE `key` = ? LIMIT 1";
    final i _statement = i.f(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    final Cursor _cursor = __db.o(_statement);
    try {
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
        _result = new AnswerCacheEntity(_tmpKey,_tmpValue,_tmpInsertTime,_tmpLastModify,_tmpExpireTime);
        // size is not a constructor argument, so it is set after construction.
        _result.setSize(_cursor.getInt(_cursorIndexOfSize));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs even if reading the row throws; the cursor is closed before i() is called on the
      // statement.
      _cursor.close();
      _statement.i();
    }
  }
}

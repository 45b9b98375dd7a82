package com.lanvifen.ekwplugins.db;

import androidx.room.f_2;
import androidx.room.h;

import com.lanvifen.ekwplugins.db.dao.AnswerCacheDao;
import com.lanvifen.ekwplugins.db.dao.AnswerCacheDaoImpl;
import com.lanvifen.ekwplugins.db.dao.FirmCacheDao;
import com.lanvifen.ekwplugins.db.dao.FirmCacheDaoImpl;
import com.lanvifen.ekwplugins.db.dao.TempCacheDao;
import com.lanvifen.ekwplugins.db.dao.TempCacheDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema creation, schema validation and DAO wiring for the three cache tables declared on
 * CacheDatabase.
 */
public class CacheDatabase_Impl extends CacheDatabase {
  private volatile AnswerCacheDao _answerCacheDao;

  private volatile FirmCacheDao _firmCacheDao;

  private volatile TempCacheDao _tempCacheDao;

  @Override
  protected b.o.a.c_2 e(androidx.room.a configuration) {
    // The 1 here matches version = 1 on the @Database annotation.
    final h _openHelper = new h(configuration, new h.a(1) {
      @Override
      public void a(b.o.a.b_2 _db) {
        // All three tables share the same six columns; key is the NOT NULL primary key, and only
        // value may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `answer_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `firm_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first string passed at the end of this helper; change both
        // together whenever the schema changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"39136500c7d87d913562c0f439c9877c\")");
      }

      @Override
      public void b(b.o.a.b_2 _db) {
        // Drops only the three cache tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `answer_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `firm_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `temp_cache_table`");
      }

      @Override
      protected void c(b.o.a.b_2 _db) {
        // Entries of g are notified in list order; a null g skips the loop.
        if (CacheDatabase_Impl.this.g != null) {
          int _size = CacheDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((f_2.b_2) CacheDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(b.o.a.b_2 _db) {
        // a_4 is assigned before l(_db) runs and before entries of g are notified, so anything
        // reading a_4 during those calls gets this _db.
        CacheDatabase_Impl.this.a_4 = _db;
        CacheDatabase_Impl.this.l(_db);
        if (CacheDatabase_Impl.this.g != null) {
          int _size = CacheDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            ((f_2.b_2) CacheDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void e(b.o.a.b_2 _db) {
        // Expected shape of answer_cache_table. Each entry must agree with its CREATE TABLE above,
        // and 6 is the column count.
        final HashMap<String, androidx.room.l.a.a_2> _columnsAnswerCacheTable = new HashMap<String, androidx.room.l.a.a_2>(6);
        _columnsAnswerCacheTable.put("key", new androidx.room.l.a.a_2("key", "TEXT", true, 1));
        _columnsAnswerCacheTable.put("value", new androidx.room.l.a.a_2("value", "TEXT", false, 0));
        _columnsAnswerCacheTable.put("size", new androidx.room.l.a.a_2("size", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("insertTime", new androidx.room.l.a.a_2("insertTime", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("lastModify", new androidx.room.l.a.a_2("lastModify", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("expireTime", new androidx.room.l.a.a_2("expireTime", "INTEGER", true, 0));
        final HashSet<androidx.room.l.a.b_2> _foreignKeysAnswerCacheTable = new HashSet<androidx.room.l.a.b_2>(0);
        final HashSet<androidx.room.l.a.d_2> _indicesAnswerCacheTable = new HashSet<androidx.room.l.a.d_2>(0);
        final androidx.room.l.a _infoAnswerCacheTable = new androidx.room.l.a("answer_cache_table", _columnsAnswerCacheTable, _foreignKeysAnswerCacheTable, _indicesAnswerCacheTable);
        final androidx.room.l.a _existingAnswerCacheTable = androidx.room.l.a.a(_db, "answer_cache_table");
        // Any difference between the expected and the existing table throws IllegalStateException,
        // with both descriptions in the message.
        if (! _infoAnswerCacheTable.equals(_existingAnswerCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle answer_cache_table(com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity).\n"
                  + " Expected:\n" + _infoAnswerCacheTable + "\n"
                  + " Found:\n" + _existingAnswerCacheTable);
        }
        // Same check for firm_cache_table; keep it in step with its CREATE TABLE.
        final HashMap<String, androidx.room.l.a.a_2> _columnsFirmCacheTable = new HashMap<String, androidx.room.l.a.a_2>(6);
        _columnsFirmCacheTable.put("key", new androidx.room.l.a.a_2("key", "TEXT", true, 1));
        _columnsFirmCacheTable.put("value", new androidx.room.l.a.a_2("value", "TEXT", false, 0));
        _columnsFirmCacheTable.put("size", new androidx.room.l.a.a_2("size", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("insertTime", new androidx.room.l.a.a_2("insertTime", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("lastModify", new androidx.room.l.a.a_2("lastModify", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("expireTime", new androidx.room.l.a.a_2("expireTime", "INTEGER", true, 0));
        final HashSet<androidx.room.l.a.b_2> _foreignKeysFirmCacheTable = new HashSet<androidx.room.l.a.b_2>(0);
        final HashSet<androidx.room.l.a.d_2> _indicesFirmCacheTable = new HashSet<androidx.room.l.a.d_2>(0);
        final androidx.room.l.a _infoFirmCacheTable = new androidx.room.l.a("firm_cache_table", _columnsFirmCacheTable, _foreignKeysFirmCacheTable, _indicesFirmCacheTable);
        final androidx.room.l.a _existingFirmCacheTable = androidx.room.l.a.a(_db, "firm_cache_table");
        if (! _infoFirmCacheTable.equals(_existingFirmCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle firm_cache_table(com.lanvifen.ekwplugins.db.entity.FirmCacheEntity).\n"
                  + " Expected:\n" + _infoFirmCacheTable + "\n"
                  + " Found:\n" + _existingFirmCacheTable);
        }
        // Same check for temp_cache_table; keep it in step with its CREATE TABLE.
        final HashMap<String, androidx.room.l.a.a_2> _columnsTempCacheTable = new HashMap<String, androidx.room.l.a.a_2>(6);
        _columnsTempCacheTable.put("key", new androidx.room.l.a.a_2("key", "TEXT", true, 1));
        _columnsTempCacheTable.put("value", new androidx.room.l.a.a_2("value", "TEXT", false, 0));
        _columnsTempCacheTable.put("size", new androidx.room.l.a.a_2("size", "INTEGER", true, 0));
        _columnsTempCacheTable.put("insertTime", new androidx.room.l.a.a_2("insertTime", "INTEGER", true, 0));
        _columnsTempCacheTable.put("lastModify", new androidx.room.l.a.a_2("lastModify", "INTEGER", true, 0));
        _columnsTempCacheTable.put("expireTime", new androidx.room.l.a.a_2("expireTime", "INTEGER", true, 0));
        final HashSet<androidx.room.l.a.b_2> _foreignKeysTempCacheTable = new HashSet<androidx.room.l.a.b_2>(0);
        final HashSet<androidx.room.l.a.d_2> _indicesTempCacheTable = new HashSet<androidx.room.l.a.d_2>(0);
        final androidx.room.l.a _infoTempCacheTable = new androidx.room.l.a("temp_cache_table", _columnsTempCacheTable, _foreignKeysTempCacheTable, _indicesTempCacheTable);
        final androidx.room.l.a _existingTempCacheTable = androidx.room.l.a.a(_db, "temp_cache_table");
        if (! _infoTempCacheTable.equals(_existingTempCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle temp_cache_table(com.lanvifen.ekwplugins.db.entity.TempCacheEntity).\n"
                  + " Expected:\n" + _infoTempCacheTable + "\n"
                  + " Found:\n" + _existingTempCacheTable);
        }
      }
    }, "39136500c7d87d913562c0f439c9877c", "13821f1f76393deb6234f79dc2206f5a");
    // Fields b and c of configuration are copied in, and the open helper above is attached before
    // a() builds the config.
    final b.o.a.c_2.b_2.a _sqliteConfigBuilder = b.o.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openHelper);
    final b.o.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.o.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.d_2 d() {
    // Lists the three tables; a new table must also be named here.
    return new androidx.room.d_2(this, "answer_cache_table","firm_cache_table","temp_cache_table");
  }

  /**
   * Double-checked creation gives at most one AnswerCacheDaoImpl per database, and the volatile
   * field keeps the unlocked read valid.
   */
  @Override
  public AnswerCacheDao getAnswerDao() {
    if (_answerCacheDao != null) {
      return _answerCacheDao;
    } else {
      synchronized(this) {
        if(_answerCacheDao == null) {
          _answerCacheDao = new AnswerCacheDaoImpl(this);
        }
        return _answerCacheDao;
      }
    }
  }

  /**
   * Same lazy single instance, here for the firm DAO.
   */
  @Override
  public FirmCacheDao getFirmDao() {
    if (_firmCacheDao != null) {
      return _firmCacheDao;
    } else {
      synchronized(this) {
        if(_firmCacheDao == null) {
          _firmCacheDao = new FirmCacheDaoImpl(this);
        }
        return _firmCacheDao;
      }
    }
  }

  /**
   * Same lazy single instance, here for the temp DAO.
   */
  @Override
  public TempCacheDao getTempDao() {
    if (_tempCacheDao != null) {
      return _tempCacheDao;
    } else {
      synchronized(this) {
        if(_tempCacheDao == null) {
          _tempCacheDao = new TempCacheDaoImpl(this);
        }
        return _tempCacheDao;
      }
    }
  }
}

/*
 * Supplies the concrete CacheDatabase. It creates the SQLite open helper whose RoomOpenHelper
 * delegate creates, drops, validates and opens the three cache tables. It registers those tables
 * with the invalidation tracker and lazily builds one DAO object per table. Room calls
 * createOpenHelper with its DatabaseConfiguration. The identity hash that createAllTables writes
 * into room_master_table is the same string passed to RoomOpenHelper, so later opens can detect a
 * schema that differs from this code. The DAO getters lock on the database object, so each
 * database instance hands out a single DAO per table.
 */
package com.lanvifen.ekwplugins.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanvifen.ekwplugins.db.dao.AnswerCacheDao;
import com.lanvifen.ekwplugins.db.dao.AnswerCacheDaoImpl;
import com.lanvifen.ekwplugins.db.dao.FirmCacheDao;
import com.lanvifen.ekwplugins.db.dao.FirmCacheDaoImpl;
import com.lanvifen.ekwplugins.db.dao.TempCacheDao;
import com.lanvifen.ekwplugins.db.dao.TempCacheDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class CacheDatabase_Impl extends CacheDatabase {
  /**
   * Each DAO field is volatile so the unlocked first read in its getter sees a completely
   * constructed DAO published by another thread.
   */
  private volatile AnswerCacheDao _answerCacheDao;

  private volatile FirmCacheDao _firmCacheDao;

  private volatile TempCacheDao _tempCacheDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must equal the @Database version on CacheDatabase. The first hash string
    // passed after the delegate must equal the one inserted into room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All three tables share the same six columns with `key` as the TEXT primary key. `value`
        // is the only nullable column, which matches the notNull flags that validateMigration
        // expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `answer_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `firm_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // Row 42 of room_master_table stores the identity hash. INSERT OR REPLACE means a new file
        // always records exactly the hash this code was built with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"39136500c7d87d913562c0f439c9877c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three cache tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `answer_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `firm_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `temp_cache_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Entries of mCallbacks are notified in list order; a null mCallbacks skips the loop.
        if (CacheDatabase_Impl.this.mCallbacks != null) {
          int _size = CacheDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            CacheDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker(_db) runs and before
        // entries of mCallbacks are notified, so anything reading mDatabase during those calls
        // gets this _db.
        CacheDatabase_Impl.this.mDatabase = _db;
        CacheDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (CacheDatabase_Impl.this.mCallbacks != null) {
          int _size = CacheDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            CacheDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each table's expected shape is a column map plus empty foreign-key and index sets. A
        // column entry holds its name, SQL type, a not-null flag and its position in the primary
        // key. That shape is compared with TableInfo.read of the live table. Any difference, such
        // as `size` being nullable, throws IllegalStateException listing both forms.
        final HashMap<String, TableInfo.Column> _columnsAnswerCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsAnswerCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsAnswerCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsAnswerCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0));
        _columnsAnswerCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswerCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswerCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnswerCacheTable = new TableInfo("answer_cache_table", _columnsAnswerCacheTable, _foreignKeysAnswerCacheTable, _indicesAnswerCacheTable);
        final TableInfo _existingAnswerCacheTable = TableInfo.read(_db, "answer_cache_table");
        if (! _infoAnswerCacheTable.equals(_existingAnswerCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle answer_cache_table(com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity).\n"
                  + " Expected:\n" + _infoAnswerCacheTable + "\n"
                  + " Found:\n" + _existingAnswerCacheTable);
        }
        // Runs the same check for firm_cache_table. A field change in an entity has to be mirrored
        // here, in its CREATE statement and in the identity hash, or this comparison fails.
        final HashMap<String, TableInfo.Column> _columnsFirmCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsFirmCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsFirmCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsFirmCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0));
        _columnsFirmCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirmCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirmCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirmCacheTable = new TableInfo("firm_cache_table", _columnsFirmCacheTable, _foreignKeysFirmCacheTable, _indicesFirmCacheTable);
        final TableInfo _existingFirmCacheTable = TableInfo.read(_db, "firm_cache_table");
        if (! _infoFirmCacheTable.equals(_existingFirmCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle firm_cache_table(com.lanvifen.ekwplugins.db.entity.FirmCacheEntity).\n"
                  + " Expected:\n" + _infoFirmCacheTable + "\n"
                  + " Found:\n" + _existingFirmCacheTable);
        }
        // Runs the same check for temp_cache_table, which has the same six columns.
        final HashMap<String, TableInfo.Column> _columnsTempCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsTempCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1));
        _columnsTempCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsTempCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsTempCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0));
        _columnsTempCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0));
        _columnsTempCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTempCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTempCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTempCacheTable = new TableInfo("temp_cache_table", _columnsTempCacheTable, _foreignKeysTempCacheTable, _indicesTempCacheTable);
        final TableInfo _existingTempCacheTable = TableInfo.read(_db, "temp_cache_table");
        if (! _infoTempCacheTable.equals(_existingTempCacheTable)) {
          throw new IllegalStateException("Migration didn't properly handle temp_cache_table(com.lanvifen.ekwplugins.db.entity.TempCacheEntity).\n"
                  + " Expected:\n" + _infoTempCacheTable + "\n"
                  + " Found:\n" + _existingTempCacheTable);
        }
      }
    }, "39136500c7d87d913562c0f439c9877c", "13821f1f76393deb6234f79dc2206f5a");
    // Fields context and name of configuration are copied in, and the open helper above is attached
    // before build() builds the config.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration builds the real helper. Because _openHelper is registered
    // as its callback, create, upgrade and open events reach the delegate above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties the three cache tables in one transaction (required by RoomDatabase).
   */
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, so clearing has to run on a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETE statements share one transaction. setTransactionSuccessful is reached
      // only if every one succeeds, so a failure leaves all three tables unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `answer_cache_table`");
      _db.execSQL("DELETE FROM `firm_cache_table`");
      _db.execSQL("DELETE FROM `temp_cache_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended on every path. It forces a full WAL checkpoint, then
      // runs VACUUM to shrink the file, but only when no enclosing transaction is still open,
      // since SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists the three tables so observers are notified when writes touch any of them.
    return new InvalidationTracker(this, "answer_cache_table","firm_cache_table","temp_cache_table");
  }

  /**
   * Takes a lock-free fast path once the DAO exists. Otherwise it locks on this database and
   * checks again, so two racing callers still share one AnswerCacheDaoImpl.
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
   * Uses the same lazy, locked creation as getAnswerDao, for the firm table's DAO.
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
   * Uses the same lazy, locked creation as getAnswerDao, for the temp table's DAO.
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

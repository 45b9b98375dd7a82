/*
 * Declares the Room database that holds the answer, firm and temp cache tables at schema version
 * 1, and hands out one shared instance per process. Each abstract getter yields the DAO for one
 * table. CacheDatabase_Impl supplies the concrete table creation and DAO objects.
 */
package com.lanvifen.ekwplugins.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lanvifen.ekwplugins.db.dao.AnswerCacheDao;
import com.lanvifen.ekwplugins.db.dao.FirmCacheDao;
import com.lanvifen.ekwplugins.db.dao.TempCacheDao;
import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;
import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;
import com.lanvifen.ekwplugins.db.entity.TempCacheEntity;

/**
 * JS缓存数据库，包含答案、固定及临时缓存三张表
 *
 */
@Database(entities = {AnswerCacheEntity.class, FirmCacheEntity.class, TempCacheEntity.class}, version = 1)
public abstract class CacheDatabase extends RoomDatabase {

    // Volatile, so a thread that sees it non-null without taking the lock also sees a fully built
    // database.
    private static volatile CacheDatabase instance;

    public abstract AnswerCacheDao getAnswerDao();
    public abstract FirmCacheDao getFirmDao();
    public abstract TempCacheDao getTempDao();

    // Uses double-checked locking. The first caller builds the "lanvifen_js_cache.db" database
    // from the application context, so the singleton keeps no reference to the caller's context.
    // Every later caller gets that same object, whatever context it passes.
    public static CacheDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), CacheDatabase.class, "lanvifen_js_cache.db")
                            .build();
                }
            }
        }
        return instance;
    }
}

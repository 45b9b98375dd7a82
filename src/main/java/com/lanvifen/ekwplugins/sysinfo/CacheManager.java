/*
 * Stores string values by key, either in a process-wide in-memory map or in one of three database
 * tables chosen by a type string, and reads or removes them memory first, then database. Memory
 * operations finish on the calling thread, while database work is queued on the single disk thread
 * from AppExecutors. Every result goes through notifyCallback, which posts to the main thread:
 * save and remove send a JSON status object, and get sends the raw value. One
 * ReentrantReadWriteLock guards both the caller's step and the queued task.
 */
package com.lanvifen.ekwplugins.sysinfo;

import android.content.Context;

import com.lanvifen.ekwplugins.data.CacheCallbackEntity;
import com.lanvifen.ekwplugins.db.CacheDatabase;
import com.lanvifen.ekwplugins.db.base.CacheDao;
import com.lanvifen.ekwplugins.db.base.CacheItem;
import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;
import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;
import com.lanvifen.ekwplugins.db.entity.TempCacheEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import common.utils.json.parser.JsonParser;

public class CacheManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile CacheManager instance = null;

    private Context context;

    private AppExecutors executors;

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Static, yet created in the constructor; since getInstance calls that constructor only once,
     * one map serves the whole process. It is a plain HashMap, so all access relies on lock.
     */
    private static Map<String, String> memoryCache;

    private CacheManager(Context appContext) {
        context = appContext;
        memoryCache = new HashMap<>();
        executors = new AppExecutors(false);
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold on to
                    // whichever Activity or Service first asked for it.
                    instance = new CacheManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 保存缓存，存入内存或数据库
     * @param type 缓存类型 answerCache答案缓存/tempCache临时缓存/其他为固定缓存
     * @param key 缓存的key
     * @param value 缓存内容
     * @param allowReplace key已存在时是否覆盖
     * @param inDisk 是否存入数据库
     * @param reportKey 回调时返回的key
     * @param callback 结果回调
     */
    public void save(final String type, final String key, final String value, final boolean allowReplace, final boolean inDisk, final String reportKey, final CacheCallback callback) {
        // The write lock makes the containsKey check and the put atomic on the memory path; on the
        // disk path it is held only while the task is queued.
        lock.writeLock().lock();
        try {
            if (!inDisk) {
                if (!allowReplace && memoryCache.containsKey(key)) {
                    notifyCallback(reportKey, false, "保存失败，key已经存在", callback);
                    return;
                }
                memoryCache.put(key, value);
                notifyCallback(reportKey, true, "保存成功", callback);
            } else {
                // The queued task takes the write lock again on the disk thread, so it waits until
                // the caller's finally block releases it and until any running get or remove task
                // finishes.
                executors.getDiskExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        lock.writeLock().lock();
                        try {
                            CacheItem item;
                            CacheDao dao;
                            if ("answerCache".equals(type)) {
                                item = new AnswerCacheEntity(key, value);
                                dao = CacheDatabase.getInstance(context).getAnswerDao();
                            } else if ("tempCache".equals(type)) {
                                item = new TempCacheEntity(key, value);
                                dao = CacheDatabase.getInstance(context).getTempDao();
                            } else {
                                item = new FirmCacheEntity(key, value);
                                dao = CacheDatabase.getInstance(context).getFirmDao();
                            }
                            // With allowReplace false, a row is written only when findByKey finds
                            // none; with true, insert is called even when the key exists, and what
                            // happens to the existing row is up to the DAO's insert.
                            if (allowReplace || dao.findByKey(key) == null) {
                                dao.insert(item);
                                //保存成功
                                notifyCallback(reportKey, true, "保存成功", callback);
                                EkwLogger.log("EkCacheManager", "run: --->> eSize=" + item.getSize());
                                return;
                            }
                            notifyCallback(reportKey, false, "保存失败，key已经存在", callback);
                        } finally {
                            lock.writeLock().unlock();
                        }
                    }
                });
            }
        } finally {
            lock.writeLock().unlock();
        }
    }


    public void remove(final String type, final String key, final String reportKey, final CacheCallback callback) {
        lock.writeLock().lock();
        try {
            // A key found in memory is removed only from the map; the database is not touched in
            // that case, so a disk entry under the same key stays.
            if (memoryCache.containsKey(key)) {
                memoryCache.remove(key);
                //移除完成
                notifyCallback(reportKey, true, "移除成功", callback);
            } else {
                executors.getDiskExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        lock.writeLock().lock();
                        try {
                            // type picks the table as in save, so a remove with a different type
                            // than the save used finds nothing and reports failure.
                            CacheDao dao = getDatabase(type);
                            CacheItem item = dao.findByKey(key);
                            if (item != null) {
                                dao.delete(item);
                                notifyCallback(reportKey, true, "移除成功", callback);
                            } else {
                                notifyCallback(reportKey, false, "移除失败，未匹配到对应的key", callback);
                            }
                        } finally {
                            lock.writeLock().unlock();
                        }

                    }
                });
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 获取缓存内容，先查内存再查数据库
     * @param type   缓存类型 answerCache答案缓存/tempCache临时缓存/其他为固定缓存
     * @param key 缓存的key
     * @param reportKey   回调时返回的key
     */
    public void get(final String type, final String key, final String reportKey, final CacheCallback callback) {
        lock.readLock().lock();
        try {
            if (memoryCache.containsKey(key)) {
                // Passing null as saveOrRemove makes notifyCallback send the stored string as it
                // is, without a JSON wrapper.
                notifyCallback(reportKey, null, memoryCache.get(key), callback);
            } else {
                executors.getDiskExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        lock.readLock().lock();
                        try {
                            CacheDao dao = getDatabase(type);
                            CacheItem item = dao.findByKey(key);
                            // A missing key is reported as an empty string, so a caller cannot
                            // tell it apart from an entry saved with an empty value.
                            String result = "";
                            if (item != null) {
                                result = item.getValue();
                            }
                            notifyCallback(reportKey, null, result, callback);
                        } finally {
                            lock.readLock().unlock();
                        }
                    }
                });
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public interface CacheCallback {
        /**
         * 返回结果回调，如：移除操作
         * @param key  返回结果关键字
         * @param value 实际返回内容
         */
        void onResult(final String key, final String value);
    }

    /**
     * saveOrRemove selects the payload: null sends value unchanged, while true or false wraps
     * value with status 1 or 0 in a CacheCallbackEntity serialized by JsonParser.toJson. The
     * network executor posts to the main thread, and a null callback is skipped there.
     */
    private void notifyCallback(final String key, final Boolean saveOrRemove, final String value,  final CacheCallback callback) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    String result = value;
                    if (saveOrRemove != null) {
                        result = JsonParser.toJson(new CacheCallbackEntity(saveOrRemove ? 1 : 0, value));
                    }
                    callback.onResult(key, result);
                }

            }
        });
    }

    /**
     * Maps type to a DAO: answerCache and tempCache have their own tables, and any other string,
     * null included, falls to the firm table.
     */
    private CacheDao getDatabase(String type) {
        if ("answerCache".equals(type)) {
            return CacheDatabase.getInstance(context).getAnswerDao();
        } else if ("tempCache".equals(type)) {
            return CacheDatabase.getInstance(context).getTempDao();
        } else {
            return CacheDatabase.getInstance(context).getFirmDao();
        }
    }
}

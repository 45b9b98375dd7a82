/*
 * Contract for saving, removing and looking up cache items by string key.
 */
package com.lanvifen.ekwplugins.db.base;

public interface CacheDao<T extends CacheItem> {
    void insert(T entity);

    void delete(T entity);

    T findByKey(String key);
}

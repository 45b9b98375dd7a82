/*
 * Minimal view of a cached entry, giving its stored value and its size.
 */
package com.lanvifen.ekwplugins.db.base;

public interface CacheItem {
    int getSize();

    String getValue();
}

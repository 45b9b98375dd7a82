package com.lanvifen.ekwplugins.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lanvifen.ekwplugins.db.base.CacheItem;

/**
 * Room row for temp_cache_table. TempCacheDaoImpl reads and writes it, and the stored size column
 * is restored through setSize after construction.
 */
@Entity(tableName = "temp_cache_table")
public class TempCacheEntity implements CacheItem {
    /**
     * key  缓存的key
     * value 缓存的值
     * insertTime  插入数据库的时间
     * size 缓存的值size
     * lastModify 最后修改时间  0代表永远没有修改过
     * expireTime 过期时间
     */
    @PrimaryKey
    @NonNull
    private String key;
    private String value;
    /**
     * Holds the computeSize result until TempCacheDaoImpl replaces it with the size column read
     * from the table.
     */
    private int size;
    private long insertTime;
    private long lastModify;
    private long expireTime;

    public TempCacheEntity(@NonNull String key, String value, long insertTime, long lastModify, long expireTime) {
        this.key = key;
        this.value = value;
        this.insertTime = insertTime;
        this.lastModify = lastModify;
        this.expireTime = expireTime;
        // Measured while size is still its default 0, so the result depends on every field,
        // including the text "size=0".
        this.size = computeSize();
    }

    @Ignore
    public TempCacheEntity(String key, String value) {
        // Not used by Room (@Ignore); it stamps insertTime with the current clock and sets
        // lastModify and expireTime to 0.
        this(key, value, System.currentTimeMillis(), 0, 0);
    }

    public int computeSize() {
        // Bytes of the entire toString text in the default charset; a non-ASCII character in key
        // or value counts as more than one byte.
        return this.toString().getBytes().length;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getInsertTime() {
        return insertTime;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TempCacheEntity{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", size=" + size +
                ", insertTime=" + insertTime +
                ", lastModify=" + lastModify +
                ", expireTime=" + expireTime +
                '}';
    }
}

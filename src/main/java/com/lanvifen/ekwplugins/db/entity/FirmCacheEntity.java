package com.lanvifen.ekwplugins.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lanvifen.ekwplugins.db.base.CacheItem;

/**
 * Room row for firm_cache_table with the same layout as the other cache entities: a string value
 * per key, its byte size, and its insert, modify and expiry times.
 */
@Entity(tableName = "firm_cache_table")
public class FirmCacheEntity implements CacheItem {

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
     * Either the computeSize result from construction or a stored value restored through setSize.
     */
    private int size;
    private long insertTime;
    private long lastModify;
    private long expireTime;

    public FirmCacheEntity(@NonNull String key, String value, long insertTime, long lastModify, long expireTime) {
        this.key = key;
        this.value = value;
        this.insertTime = insertTime;
        this.lastModify = lastModify;
        this.expireTime = expireTime;
        // size is still 0 here, so the text being measured includes "size=0" along with the key,
        // value and all three timestamps.
        this.size = computeSize();
    }

    @Ignore
    public FirmCacheEntity(String key, String value) {
        // Marked @Ignore so Room builds rows with the five-argument constructor; this one sets
        // insertTime to the current time and lastModify and expireTime to 0.
        this(key, value,  System.currentTimeMillis(),0,0);
    }

    public int computeSize() {
        // Uses the byte length of the full toString output in the default charset rather than the
        // length of the value alone, so multi-byte characters count as several.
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
        return "FirmCacheEntity{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", size=" + size +
                ", insertTime=" + insertTime +
                ", lastModify=" + lastModify +
                ", expireTime=" + expireTime +
                '}';
    }
}

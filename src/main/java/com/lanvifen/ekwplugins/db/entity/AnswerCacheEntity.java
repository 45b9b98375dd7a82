/*
 * Room row for answer_cache_table. It holds one cached string value per key, together with its
 * byte size and its insert, modify and expiry timestamps, and exposes the value and size through
 * CacheItem.
 */
package com.lanvifen.ekwplugins.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lanvifen.ekwplugins.db.base.CacheItem;

/**
 * 答案缓存表
 */
@Entity(tableName = "answer_cache_table")
public class AnswerCacheEntity implements CacheItem {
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
     * Byte length set by computeSize at construction, or overwritten through setSize with a value
     * read back from the table.
     */
    private int size;
    private long insertTime;
    private long lastModify;
    private long expireTime;

    public AnswerCacheEntity(@NonNull String key, String value, long insertTime, long lastModify, long expireTime) {
        this.key = key;
        this.value = value;
        this.insertTime = insertTime;
        this.lastModify = lastModify;
        this.expireTime = expireTime;
        // Runs after the other fields are set but while size is still 0, so the measured text
        // contains "size=0", and every field, not only the value, adds to the result.
        this.size = computeSize();
    }

    @Ignore
    public AnswerCacheEntity(String key, String value) {
        // Convenience constructor that Room skips because of @Ignore; it stamps insertTime with
        // the current clock and leaves lastModify and expireTime at 0.
        this(key, value,  System.currentTimeMillis(),0,0);
    }

    public int computeSize() {
        // Counts the bytes of the whole toString text in the platform default charset, so a
        // non-ASCII character in the key or value can add more than one byte.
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
        return "AnswerCacheEntity{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", size=" + size +
                ", insertTime=" + insertTime +
                ", lastModify=" + lastModify +
                ", expireTime=" + expireTime +
                '}';
    }
}

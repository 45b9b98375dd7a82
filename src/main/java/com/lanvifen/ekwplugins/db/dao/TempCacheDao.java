/*
 * Types the generic CacheDao operations to TempCacheEntity for the temp cache table.
 */
package com.lanvifen.ekwplugins.db.dao;

import androidx.room.Dao;

import com.lanvifen.ekwplugins.db.base.CacheDao;
import com.lanvifen.ekwplugins.db.entity.TempCacheEntity;

@Dao
public interface TempCacheDao extends CacheDao<TempCacheEntity> {

}

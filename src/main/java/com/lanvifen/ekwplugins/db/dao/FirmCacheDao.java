/*
 * Types the generic CacheDao operations to FirmCacheEntity for the firm cache table.
 */
package com.lanvifen.ekwplugins.db.dao;

import androidx.room.Dao;

import com.lanvifen.ekwplugins.db.base.CacheDao;
import com.lanvifen.ekwplugins.db.entity.FirmCacheEntity;

@Dao
public interface FirmCacheDao extends CacheDao<FirmCacheEntity> {
}

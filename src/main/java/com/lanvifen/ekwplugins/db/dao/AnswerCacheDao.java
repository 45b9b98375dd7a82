/*
 * Types the generic CacheDao operations to AnswerCacheEntity for the answer cache table.
 */
package com.lanvifen.ekwplugins.db.dao;

import androidx.room.Dao;

import com.lanvifen.ekwplugins.db.base.CacheDao;
import com.lanvifen.ekwplugins.db.entity.AnswerCacheEntity;

@Dao
public interface AnswerCacheDao extends CacheDao<AnswerCacheEntity> {
}

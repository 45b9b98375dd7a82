/*
 * Immutable record of a title and content string plus two boolean flags.
 */
package com.lanvifen.wisdomclassstu.models.beans

data class SettingItemBean(val title: String, val content: String, val isActive: Boolean, val isEvident: Boolean)

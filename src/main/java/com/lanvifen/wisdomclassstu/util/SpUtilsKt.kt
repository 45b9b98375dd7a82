package com.lanvifen.wisdomclassstu.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 获取SharePreferences的Int
 * @param default Int
 */
fun Context.spReadInt(key: String, default: Int = -4, path: String = key): Int =
        getSharedPreferences(path, Context.MODE_PRIVATE).getInt(key, default)

/**
 * 获取SharePreferences的String
 * @param defValue String
 */
fun Context.spReadString(key: String, defValue: String = "null", path: String = key): String =
        getSharedPreferences(path, Context.MODE_PRIVATE).getString(key, defValue)

/**
 * 获取SharePreferences的Boolean
 * @param default Boolean
 */
fun Context.spReadBoolean(key: String, default: Boolean = false, path: String = key): Boolean =
        getSharedPreferences(path, Context.MODE_PRIVATE).getBoolean(key, default)

/**
 * 存储SharePreferences的int值
 */
fun Context.spWriteInt(msg: Int, key: String, path: String = key) =
        getSharedPreferences(path, Context.MODE_PRIVATE).edit().putInt(key, msg).apply()

/**
 * 存储SharePreferences的String值
 */
fun Context.spWriteString(msg: String, key: String, path: String = key) =
        getSharedPreferences(path, Context.MODE_PRIVATE).edit().putString(key, msg).apply()

/**
 * 存储SharePreferences的Boolean值
 */
fun Context.spWriteBoolean(msg: Boolean, key: String, path: String = key) =
        getSharedPreferences(path, Context.MODE_PRIVATE).edit().putBoolean(key, msg).apply()

/**
 * 在同一个Editor中批量写入SharePreferences
 */
fun Context.spWrite(path: String, func: SharedPreferences.Editor.() -> Unit) {
    // All writes made in func share one editor and land together.
    val editor = getSharedPreferences(path, Context.MODE_PRIVATE).edit()
    editor.func()
    // apply updates memory at once and writes to disk in the background, reporting no failure.
    editor.apply()
}

/*
 * Reads and writes single SharedPreferences values, each in the private file named by path. The
 * path defaults to the key, so every key gets its own file unless a path is given. A null Context
 * throws NullPointerException through !!. Writes go through apply(), so reads see the new value at
 * once while the disk write happens later. Missing values read back as -4, the text "null" or
 * false, and as null for spReadStringOrNull.
 */
@file:JvmName("SpUtilsKt")

package com.lanvifen.wisdomclassstu.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 获取SharePreferences的Int
 * @param default Int
 */
fun Context?.spReadInt(key: String, default: Int = -4, path: String = key): Int =
        this!!.getSharedPreferences(path, Context.MODE_PRIVATE).getInt(key, default)

/**
 * 获取SharePreferences的String
 * @param defValue String
 */
fun Context?.spReadString(key: String, defValue: String = "null", path: String = key): String =
        this!!.getSharedPreferences(path, Context.MODE_PRIVATE).getString(key, defValue)!!

/**
 * 获取SharePreferences的Boolean
 * @param default Boolean
 */
fun Context?.spReadBoolean(key: String, default: Boolean = false, path: String = key): Boolean =
        this!!.getSharedPreferences(path, Context.MODE_PRIVATE).getBoolean(key, default)

/**
 * 存储SharePreferences的int值
 */
fun Context?.spWriteInt(value: Int, key: String, path: String = key) =
        this!!.getSharedPreferences(path, Context.MODE_PRIVATE).edit().putInt(key, value).apply()

/**
 * 存储SharePreferences的String值
 */
fun Context?.spWriteString(value: String, key: String, path: String = key) =
        this!!.getSharedPreferences(path, Context.MODE_PRIVATE).edit().putString(key, value).apply()

/**
 * 存储SharePreferences的Boolean值
 */
fun Context?.spWriteBoolean(value: Boolean, key: String, path: String = key) =
        this!!.getSharedPreferences(path, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()

/**
 * 在同一个Editor中批量写入SharePreferences
 */
fun Context?.spWrite(path: String, func: SharedPreferences.Editor.() -> Unit) {
    // All puts made in func share one editor and are applied together, e.g. spWrite("cfg") {
    // putInt("a", 1); putString("b", "x") }.
    val editor = this!!.getSharedPreferences(path, Context.MODE_PRIVATE).edit()
    editor.func()
    // Nothing is written if func throws, since apply() is never reached.
    editor.apply()
}

/** 读取可能不存在的 String，不存在时为 null（平台类型，调用处按需当作 String 使用） */
fun Context?.spReadStringOrNull(key: String, path: String = key) =
        this!!.getSharedPreferences(path, Context.MODE_PRIVATE).getString(key, null)

/**
 * Same as spWriteString, taking the value first, then the key and path.
 */
fun Context?.spSaveString(value: String, key: String, path: String = key) = spWriteString(value, key, path)

/** 批量写入，Editor 作为参数传给 func */
fun Context?.spEdit(path: String, func: (SharedPreferences.Editor) -> Unit) = spWrite(path) { func(this) }

// The same calls with the Context as first argument

@JvmName("spReadIntOf")
fun spReadInt(ctx: Context?, key: String, default: Int = -4, path: String = key): Int = ctx.spReadInt(key, default, path)

/**
 * Each wrapper needs its own JvmName because it would otherwise compile to the same static
 * signature, Context first, as its extension.
 */
@JvmName("spReadStringOf")
fun spReadString(ctx: Context?, key: String, defValue: String = "null", path: String = key): String =
        ctx.spReadString(key, defValue, path)

@JvmName("spReadBooleanOf")
fun spReadBoolean(ctx: Context?, key: String, default: Boolean = false, path: String = key): Boolean =
        ctx.spReadBoolean(key, default, path)

@JvmName("spWriteIntOf")
fun spWriteInt(ctx: Context?, value: Int, key: String, path: String = key) = ctx.spWriteInt(value, key, path)

@JvmName("spWriteStringOf")
fun spWriteString(ctx: Context?, value: String, key: String, path: String = key) = ctx.spWriteString(value, key, path)

@JvmName("spWriteBooleanOf")
fun spWriteBoolean(ctx: Context?, value: Boolean, key: String, path: String = key) = ctx.spWriteBoolean(value, key, path)

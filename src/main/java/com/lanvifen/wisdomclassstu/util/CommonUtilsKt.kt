/*
 * Kotlin helpers for dp/px conversion, time and size text, MD5 hex digests, query-string building
 * and reading XML element text. The second half re-exposes the same helpers as plain functions or
 * aliases. The @JvmName names keep their JVM signatures from clashing inside CommonUtilsKt,
 * because a Float extension and a top-level function taking a Float both compile to the same
 * static method shape. The density helpers read EkwWisdomStuApp.getInstance(), so they work only
 * once the application instance exists.
 */
@file:JvmName("CommonUtilsKt")

package com.lanvifen.wisdomclassstu.util

import android.util.Xml
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.UnsupportedEncodingException
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat

/**
 * Adding 0.5 before truncating rounds positive results to the nearest pixel: 11f at density 1.5
 * gives 16.5 + 0.5 = 17.
 */
inline fun Float.dpToPx(): Int =
    (this * EkwWisdomStuApp.getInstance().applicationContext.resources.displayMetrics.density + 0.5f).toInt()

/**
 * Rounds the same way: 25f at density 2 gives 12.5 + 0.5 = 13.
 */
inline fun Float.pxToDp(): Int =
    (this / EkwWisdomStuApp.getInstance().applicationContext.resources.displayMetrics.density + 0.5f).toInt()

// 格式化时间 mm:ss
fun Int.formatMinutesSeconds(): String {
    val seconds: Int = this % 60
    // Minutes are not capped at 59, so 125 gives "02:05" and 3725 gives "62:05".
    val minutes: Int = this / 60
    return StringBuilder().apply {
        if (minutes < 10) {
            append('0')
        }
        append(minutes)
        append(':')

        if (seconds < 10) {
            append('0')
        }
        append(seconds)
    }.toString()
}

// 格式化时间
fun Long.formatDate(): String {
    // The receiver is in seconds, hence the multiply by 1000. E prints the weekday name in the
    // default locale and time zone.
    return SimpleDateFormat("yyyy-MM-dd E").format(this * 1000)
}

// 格式化时间 yyyy-MM-dd kk:mm:ss
fun Long.formatDateTime(): String {
    // In SimpleDateFormat, kk counts hours 1–24, so midnight prints as 24.
    return SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(this * 1000)
}

// 安全转换 String -> Int
fun String.toIntOrDefault(default: Int): Int {
    return try {
        // Blank text, text with other characters, and values outside the Int range all give the
        // default; "12a" gives the default.
        Integer.parseInt(this)
    } catch (e: NumberFormatException) {
        default
    }
}

// 格式化文件大小
fun Long.formatKb(): String {
    val size: Double = this.toDouble()
    val kb = size / 1024.0
    // Uses the default locale, so the decimal separator may be a comma; 1536 gives "1.50 KB".
    return String.format("%.2f", kb) + " KB"
}

fun Long.formatMb(): String {
    val size: Double = this.toDouble()
    // 1572864 bytes gives "1.50 MB".
    val mb = size / (1024.0 * 1024.0)
    return String.format("%.2f", mb) + " MB"
}


// 计算 md5
fun File.toMD5(): String {
    if (!this.isFile && !this.exists()) {
        return "null"
    }
    try {
        val digest = MessageDigest.getInstance("MD5")
        val inputStream = FileInputStream(this)
        val buffer = ByteArray(1024)
        var len: Int
        do {
            len = inputStream.read(buffer, 0, 1024)
            if (len != -1) {
                digest.update(buffer, 0, len)
            } else {
                inputStream.close()
                // Signum 1 makes the digest a positive number, and %032x zero-pads it so leading
                // zero bytes still yield 32 hex digits.
                return String.format("%032x", BigInteger(1, digest.digest()))
            }
        } while (true)
    } catch (e: Exception) {
        return "null"
    }
}

fun String.toMd5(): String {
    var array: ByteArray
    try {
        val messageDigest: MessageDigest = MessageDigest.getInstance("MD5")
        array = messageDigest.digest(this.toByteArray(Charset.forName("UTF-8")))
    } catch (e: NoSuchAlgorithmException) {
        throw RuntimeException("Huh, MD5 should be supported?", e)
    } catch (e: UnsupportedEncodingException) {
        throw RuntimeException("Huh, UTF-8 should be supported?", e)
    }

    val sb = StringBuilder(array.size * 2)
    for (b in array) {
        // Masking maps a signed byte to 0..255, and the padding gives two digits each: -1 becomes
        // "ff", 10 becomes "0a".
        val v = b.toInt() and 0xFF
        if (v < 16) sb.append("0")
        sb.append(Integer.toHexString(v))
    }
    return sb.toString()
}

// 拼接 url and params
fun String.urlFormatWith(params: Map<String, String>?): String {
    if (params == null) {
        return this
    }

    val url = StringBuffer(this)
    // Each pair is added with a leading &, so "a.com" with {k=v} becomes "a.com?&k=v". A key is
    // skipped when "&key=" already appears. Values are appended as given.
    if (!url.contains('?')) {
        url.append("?")
    }
    for ((key, value) in params) {
        if (!url.contains("&$key=")) {
            url.append("&$key=$value")
        }
    }
    return url.toString()
}

// 提取 <Location></Location> 内容
fun String.xmlInfoByTag(tag: String): String {
    val byteArrayInputStream: ByteArrayInputStream =
        ByteArrayInputStream(this.toByteArray(Charsets.UTF_8))
    try {
        val newPullParser: XmlPullParser = Xml.newPullParser()
        newPullParser.setInput(byteArrayInputStream, "utf-8")
        var eventType: Int = newPullParser.eventType
        while (true) {
            // Only the first Location element is read, whatever tag is passed.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break
            }
            if (eventType == XmlPullParser.START_TAG && newPullParser.name == "Location") {
                // nextText returns the text inside the element. The result is "" when no Location
                // element is found or when parsing throws.
                return newPullParser.nextText()
            }
            eventType = newPullParser.next()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

// The same helpers in the call forms the screens use

@JvmName("dpToPxOf")
fun dpToPx(dp: Float): Int = dp.dpToPx()

fun dpToPx(dp: Int): Int = dp.toFloat().dpToPx()

fun dp2px(dp: Float): Int = dp.dpToPx()

@JvmName("pxToDpOf")
fun pxToDp(px: Float): Int = px.pxToDp()

@JvmName("formatMinutesSecondsOf")
fun formatMinutesSeconds(seconds: Int): String = seconds.formatMinutesSeconds()

@JvmName("formatDateOf")
fun formatDate(seconds: Long): String = seconds.formatDate()

@JvmName("formatDateTimeOf")
fun formatDateTime(seconds: Long): String = seconds.formatDateTime()

/**
 * A null receiver also yields the default.
 */
fun String?.parseIntOrDefault(default: Int): Int = this?.toIntOrDefault(default) ?: default

fun String.stringMd5(): String = toMd5()

@JvmName("stringMd5Of")
fun stringMd5(s: String): String = s.toMd5()

fun File.fileMd5(): String = toMD5()

@JvmName("fileMd5Of")
fun fileMd5(file: File): String = file.toMD5()

/**
 * The tag is passed on, but xmlInfoByTag still returns the first Location element's text.
 */
fun String.extractLocation(tag: String): String = xmlInfoByTag(tag)

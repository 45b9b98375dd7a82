package com.lanvifen.wisdomclassstu.provider

import android.content.Context
import android.net.Uri

fun Context.notifyLoginProviderChanged() {
    val uri = Uri.parse("content://${EkwContentProvider.authority}/${EkwContentProvider.path}")
    applicationContext.contentResolver.notifyChange(uri, null)
}

@JvmName("notifyLoginProviderChangedOf")
fun notifyLoginProviderChanged(context: Context) = context.notifyLoginProviderChanged()

/*
 * Input filter that rejects any inserted text containing a space or newline; other text is
 * accepted unchanged.
 */
package com.lanvifen.wisdomclassstu.act.login

import android.text.InputFilter
import android.text.Spanned

/**
 * description : 搜索控件Filter
 */
object SearchInputFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // An empty result drops the whole inserted chunk, so pasting "No 1" inserts nothing;
        // returning null keeps the source as typed.
        if (source.contains(" ")) return ""
        if (source.contains("\n")) return ""
        return null
    }
}

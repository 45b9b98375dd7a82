/*
 * Flags for a work type, each derived from its string biz and type codes.
 */
package com.lanvifen.wisdomclassstu.models.beans

import com.lanvifen.wisdomclassstu.homework.parse.WisdomResultParser

data class Worktype(
    val biz: String,
    val is_media: Boolean,
    val type: String
) {
    /**
     * True unless biz is "1", "6" or "9"; for example, biz "3" gives true.
     */
    fun localTitle() = biz != "1" && biz != "6" && biz != "9"

    val isVoteWork get() = type == "def" && biz == "3"

    // 是否是主观题作业
    val isSubjectiveWork get() = biz == "5" && type == "def"

    val hwType get() = WisdomResultParser.typeForCode(biz)

    /**
     * Maps biz to a type through the parser, then asks whether that type is supported.
     */
    val isAsWork get() = WisdomResultParser.isSupportedType(hwType)
}

package com.lanvifen.wisdomclassstu.api

/**
 * The URL names some screens reach through ApiEndpoints; they are the URLs of constants.ApiUrls.
 */
object ApiEndpoints {
    @JvmField
    val ApiUrls = com.lanvifen.wisdomclassstu.constants.ApiUrls.INSTANCE

    @JvmStatic fun searchSchoolUrl() = ApiUrls.searchSchoolUrl

    @JvmStatic fun allAreaUrl() = ApiUrls.areaListUrl

    /** The schools of a county (param countyId). */
    @JvmStatic fun locateSchoolUrl() = ApiUrls.schoolListUrl
}

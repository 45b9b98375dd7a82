package com.lanvifen.wisdomclassstu.constants

import com.lanvifen.wisdomclassstu.plugins.course.LanManager

/**
 * Every URL is a getter, so each read rebuilds it from the current BASE_URL instead of caching the
 * first value.
 */
class ApiUrls {
    companion object Endpoints {
        /**
         * Evaluated on every access, so any change in how LanManager rewrites the URL applies to
         * the next request.
         */
        private val BASE_URL
            get() = LanManager.instance.rewriteIfLan("https://api.school.example/wisestu/")

        val areaListUrl
            get() = "${BASE_URL}area/getarealist"

        val userInfoUrl
            get() = "${BASE_URL}user/getuserinfoall"

        val raceResUrl
            get() = "${BASE_URL}index/getraceres"

        val CHECK_PACKAGE_URL
            get() = "${BASE_URL}package/checkpackage"

        // The update check is served from the host root, outside the "wisestu/" path
        val CHECK_UPDATE_URL
            get() = BASE_URL.replace("wisestu/", "") + "comm/index/checkupdate"

        val endClassBagUrl
            get() = "${BASE_URL}index/endclassbag"

        val loginUrl
            get() = "${BASE_URL}user/login"

        val stuFlagsInfoUrl
            get() = "${BASE_URL}index/getstuflagsinfo"

        val classFlagsInfoUrl
            get() = "${BASE_URL}index/getclassflagsinfo"

        val schoolListUrl
            get() = "${BASE_URL}area/scgetschool"

        val statusUrl
            get() = "${BASE_URL}index/getstatus"

        val stuHisResUrl
            get() = "${BASE_URL}index/stuhisres"

        val cntUrl
            get() = "${BASE_URL}index/cnt"

        val onClassIdUrl
            get() = "${BASE_URL}index/onclassid"

        val jsResultUrl
            get() = "${BASE_URL}index/jsresult"

        val submitUrl
            get() = "${BASE_URL}index/submit"

        val localBoroughUrl
            get() = "${BASE_URL}area/getlocalborough"

        val logoutUrl
            get() = "${BASE_URL}user/logout"

        val tryToFirstUrl
            get() = "${BASE_URL}index/trytofirst"

        val lotteryResUrl
            get() = "${BASE_URL}index/getlotteryres"

        val locateSchoolUrl
            get() = "${BASE_URL}user/loginschool"

        val pushSourceUrl
            get() = "${BASE_URL}index/getpushsource"

        val onClassBagUrl
            get() = "${BASE_URL}index/onclassbag"

        val searchSchoolUrl
            get() = "${BASE_URL}area/searchschool"

        val apiConfUrl
            get() = "${BASE_URL}index/getapiconf"

    }
}

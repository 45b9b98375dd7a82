/*
 * Builds the URL of every server endpoint the app calls from one base address, and stores the
 * hand-entered LAN server address. Each URL is a getter, so the base passes through
 * LanManager.rewriteIfLan on every read and nothing is cached; a changed LAN setting shows up in
 * the next URL built. The raw endpoint properties come first, and the functions and properties
 * after them are aliases, several of which share one endpoint. The LAN setting lives in
 * SharedPreferences, so setLanIp and getLanIp need the application context from EkwWisdomStuApp.
 */
package com.lanvifen.wisdomclassstu.constants

import android.content.Context
import com.lanvifen.wisdomclassstu.EkwWisdomStuApp
import com.lanvifen.wisdomclassstu.plugins.course.LanManager

class ApiUrls {
    companion object {
        /** Java callers reach the URLs through ApiUrls.INSTANCE as well as ApiUrls.Companion. */
        @JvmField
        val INSTANCE = this

        /**
         * Recomputed on each access, and every URL below is this value plus a relative path, e.g.
         * the base followed by "user/login" for loginUrl.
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

        // The names the screens call the URLs by (judged from each caller's params and response)

        @JvmStatic fun loginUrl() = loginUrl
        @JvmStatic fun logoutUrl() = logoutUrl
        @JvmStatic fun submitUrl() = submitUrl
        @JvmStatic fun userInfoUrl() = userInfoUrl
        @JvmStatic fun schoolListUrl() = schoolListUrl
        @JvmStatic fun searchSchoolUrl() = searchSchoolUrl
        @JvmStatic fun allAreaUrl() = areaListUrl
        /**
         * countyByLocationUrl and locationUrl both resolve to the same getlocalborough endpoint.
         */
        @JvmStatic fun countyByLocationUrl() = localBoroughUrl
        @JvmStatic fun locationUrl() = localBoroughUrl
        @JvmStatic fun realNameLoginUrl() = locateSchoolUrl
        /**
         * checkUpdateUrl and verupdate both return the root-level update URL, not a path under
         * wisestu.
         */
        @JvmStatic fun checkUpdateUrl() = CHECK_UPDATE_URL
        @JvmStatic fun verupdate() = CHECK_UPDATE_URL
        @JvmStatic fun staticResUrl() = CHECK_PACKAGE_URL
        @JvmStatic fun beaconUrl() = statusUrl
        /**
         * Both sound-engine names read the same API configuration endpoint.
         */
        @JvmStatic fun getSoundEngineConfigUrl() = apiConfUrl
        @JvmStatic fun getSoundEngineUrl() = apiConfUrl
        @JvmStatic fun flagDetailUrl() = stuFlagsInfoUrl
        @JvmStatic fun getFlagDetailUrl() = stuFlagsInfoUrl
        @JvmStatic fun flagRankUrl() = classFlagsInfoUrl
        @JvmStatic fun getFlagRankUrl() = classFlagsInfoUrl
        @JvmStatic fun courseNowUrl() = onClassBagUrl
        val nowclazz
            get() = onClassBagUrl
        @JvmStatic fun workIdUrl() = onClassIdUrl
        @JvmStatic fun workDetailUrl() = cntUrl
        val homeWorkUrl
            get() = jsResultUrl
        @JvmStatic fun workResourceUrl() = pushSourceUrl
        @JvmStatic fun homeworkResultUrl() = jsResultUrl
        @JvmStatic fun answerRaceUrl() = raceResUrl
        @JvmStatic fun raceResultUrl() = raceResUrl
        @JvmStatic fun raceAnswerUrl() = tryToFirstUrl
        @JvmStatic fun randomPickUrl() = lotteryResUrl
        @JvmStatic fun getCourseHistoryUrl() = endClassBagUrl
        @JvmStatic fun getHistoryDetailUrl() = stuHisResUrl
        /**
         * Two more names for submitUrl, which is also reachable as submitUrl().
         */
        val oralSubmitUrl
            get() = submitUrl
        val submitAnswerUrl
            get() = submitUrl

        // The course server typed in by hand ("ip" or "ip:port"); LanManager.rewriteIfLan sends
        // every URL to it while it is set.
        private const val SP_LAN_IP = "sp_lan_ip"

        /** Stores the LAN server address; null or blank clears it. */
        @JvmStatic
        fun setLanIp(ip: String?) {
            EkwWisdomStuApp.getContext().getSharedPreferences(SP_LAN_IP, Context.MODE_PRIVATE).edit()
                .putString(SP_LAN_IP, ip?.trim()?.takeIf { it.isNotEmpty() }).apply()
        }

        /** The stored LAN server address, or null when none is set. */
        @JvmStatic
        fun getLanIp(): String? =
            EkwWisdomStuApp.getContext().getSharedPreferences(SP_LAN_IP, Context.MODE_PRIVATE).getString(SP_LAN_IP, null)

        /** The LAN server address as shown in the settings, or null when none is set. */
        @JvmStatic
        fun lanAddress(): String? = getLanIp()

    }
}

/*
 * Forwards tracking events to the shared StatAgent instance. Plain events pass straight through,
 * while JSON events are built from the caller's builder and logged before they are sent.
 */
package com.lanvifen.wisdomclassstu.plugins.analytics

import android.content.Context
import com.lanvifen.wisdomclassstu.util.logInfo
import org.json.JSONObject
import stat.sdk.agent.core.StatAgent

class EventTrackerImpl : EventTracker {
    override fun trackEvent(context: Context, eventName: String) {
        StatAgent.getInstance().onEvent(context, eventName)
    }

    override fun trackEventWithJson(
        context: Context,
        eventName: String,
        jsonBuilder: JSONObject.() -> Unit
    ) {
        val json = JSONObject()
        // The builder fills a fresh, empty object, so the logged string and the sent object carry
        // the same fields.
        jsonBuilder(json)
        val jsonStr = json.toString()
        logInfo(jsonStr)
        StatAgent.getInstance().onJsonEvent(context, eventName, json)
    }

}

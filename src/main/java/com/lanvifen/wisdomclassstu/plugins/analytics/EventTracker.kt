package com.lanvifen.wisdomclassstu.plugins.analytics

import android.content.Context
import org.json.JSONObject

interface EventTracker {
    fun trackEvent(context: Context, eventName: String)
    fun trackEventWithJson(context: Context, eventName: String, jsonBuilder: JSONObject.() -> Unit)

    // The other forms callers use. A null context (a fragment no longer attached) records nothing.
    fun trackEvent(context: Context?, eventName: String, jsonBuilder: JSONObject.() -> Unit) {
        if (context != null) trackEventWithJson(context, eventName, jsonBuilder)
    }

    fun track(context: Context?, eventName: String, jsonBuilder: (JSONObject.() -> Unit)? = null) {
        if (context == null) return
        if (jsonBuilder == null) trackEvent(context, eventName) else trackEventWithJson(context, eventName, jsonBuilder)
    }

    /** A page view, recorded as an event named after the page. */
    fun trackPage(context: Context?, pageName: String) {
        if (context != null) trackEvent(context, pageName)
    }
}

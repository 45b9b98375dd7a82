package com.lanvifen.wisdomclassstu.plugins.analytics

import android.content.Context
import org.json.JSONObject

interface EventTracker {
    fun trackEvent(context: Context, eventName: String)
    fun trackEventWithJson(context: Context, eventName: String, jsonBuilder: (JSONObject) -> Unit)
}

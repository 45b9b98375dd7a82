package com.lanvifen.wisdomclassstu.plugins.analytics

object EventTrackerFactory {
    fun create(): EventTracker {
        return EventTrackerImpl()
    }
}
